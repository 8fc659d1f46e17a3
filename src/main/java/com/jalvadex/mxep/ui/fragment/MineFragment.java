/*
 * Shows the signed-in user's account screen: name, avatar, balance, points and coupon count, read
 * from the cached data that LoginHelper holds. loadData redraws these views from that cache on
 * every onResume, with no network call. Taps go to one of two handlers: message, settings and
 * customer-service dialing work for anyone, while every other entry first checks the login state
 * and opens LoginActivity instead when there is no session. A LogoutEvent on the EventBus triggers
 * refreshData, which fetches user info from AccountApi on an io thread, stores it back in
 * LoginHelper, posts a UserInfoEvent and redraws on the main thread. The bus subscription lasts
 * only while the views are bound, from onCreateView to onDestroyView.
 */
package com.jalvadex.mxep.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.event.LogoutEvent;
import com.jalvadex.mxep.event.UserInfoEvent;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.address.AddressListActivity;
import com.jalvadex.mxep.ui.mine.DreamCurrencyActivity;
import com.jalvadex.mxep.ui.mine.IntegralActivity;
import com.jalvadex.mxep.ui.mine.InviteActivity;
import com.jalvadex.mxep.ui.mine.RechargeActivity;
import com.jalvadex.mxep.ui.mine.RechargeListActivity;
import com.jalvadex.mxep.ui.mine.RedPacketActivity;
import com.jalvadex.mxep.ui.mine.SnatchActivity;
import com.jalvadex.mxep.ui.order.OrderListActivity;
import com.jalvadex.mxep.ui.profile.MessageActivity;
import com.jalvadex.mxep.ui.profile.UserInfoActivity;
import com.jalvadex.mxep.ui.setting.SettingActivity;
import com.jalvadex.mxep.ui.share.ShareOrderListActivity;
import com.jalvadex.mxep.ui.winning.WinningActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineFragment extends Fragment {

    /**
     * Every view below is bound by ButterKnife in onCreateView. The click handlers are wired by
     * view id, so layout_invite is clickable without a field here.
     */
    @BindView(R.id.cover_user_photo)
    SimpleDraweeView ivAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_points)
    TextView tvPoints;
    @BindView(R.id.tv_coupons_count)
    TextView tvCouponsCount;
    @BindView(R.id.layout_indiana)
    LinearLayout layoutIndiana;
    @BindView(R.id.layout_message)
    FrameLayout layoutMessage;
    @BindView(R.id.message_num)
    TextView messageNum;
    @BindView(R.id.layout_winning)
    LinearLayout layoutWinning;
    @BindView(R.id.layout_buy)
    LinearLayout layoutBuy;
    @BindView(R.id.layout_show_order)
    LinearLayout layoutShowOrder;
    @BindView(R.id.layout_pay)
    LinearLayout layoutPay;
    @BindView(R.id.layout_address)
    LinearLayout layoutAddress;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.my_address)
    TextView myAddress;
    @BindView(R.id.dream_momey)
    LinearLayout dreamMomey;
    @BindView(R.id.red_pageket)
    LinearLayout redPageket;
    @BindView(R.id.recharge)
    LinearLayout recharge;
    @BindView(R.id.integral)
    LinearLayout integral;
    @BindView(R.id.layout_contact_customer_service)
    LinearLayout layoutContactCustomerService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        ButterKnife.bind(this, rootView);
        // Registers for LogoutEvent, which the EventBus method below handles. This is paired
        // with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the register in onCreateView, so events never reach handlers
        // whose bound views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only forwards to the superclass; data is drawn in onResume instead.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * These three targets open without checking LoginHelper, unlike the ids handled in onClick.
     */
    @OnClick({R.id.layout_message, R.id.iv_setting, R.id.layout_contact_customer_service})
    protected void nonLoginClick(View v) {
        switch (v.getId()) {
            case R.id.layout_message:
                Intent intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_setting: {
                Intent i = new Intent(getContext(), SettingActivity.class);
                // Request code 100 is the same one used when this fragment opens the login screen.
                startActivityForResult(i, 100);
                break;
            }
            case R.id.layout_contact_customer_service: {
                String phoneNumber = getResources().getString(R.string.contact_tel);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so it needs no call permission.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                // Starts the dialer in its own task, separate from this app's back stack.
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialIntent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume means a return from login, settings or profile screens shows
        // the current cached state.
        loadData();
    }

    /**
     * All twelve ids share one login gate: when there is no session, every tap opens LoginActivity
     * with request code 100, whichever entry was tapped.
     */
    @OnClick({R.id.cover_user_photo, R.id.dream_momey, R.id.red_pageket, R.id.integral, R.id.recharge,
            R.id.layout_indiana, R.id.layout_winning, R.id.layout_buy, R.id.layout_show_order,
            R.id.layout_pay, R.id.layout_address, R.id.layout_invite})
    protected void onClick(View v) {
        if (!LoginHelper.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),  LoginActivity.class);
            startActivityForResult(intent, 100);
        } else {
            switch (v.getId()) {
                case R.id.cover_user_photo:
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.dream_momey:
                    Intent intent5 = new Intent(getContext(), DreamCurrencyActivity.class);
                    startActivity(intent5);
                    break;
                case R.id.red_pageket: {
                    Intent i = new Intent(getContext(), RedPacketActivity.class);
                    startActivity(i);
                    break;
                }
                case R.id.integral: {
                    Intent i = new Intent(getContext(), IntegralActivity.class);
                    startActivity(i);
                    break;
                }
                case R.id.recharge: {
                    Intent i = new Intent(getContext(), RechargeActivity.class);
                    startActivity(i);
                    break;
                }
                case R.id.layout_indiana:
                    Intent intent1 = new Intent(getContext(), SnatchActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.layout_winning:
                    Intent intent2 = new Intent(getContext(), WinningActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.layout_buy:
                    Intent intent8 = new Intent(getContext(), OrderListActivity.class);
                    startActivity(intent8);
                    break;
                case R.id.layout_show_order:
                    Intent intent3 = new Intent();
                    // ShareOrderListActivity receives showMine=true only from this entry.
                    intent3.putExtra("showMine", true);
                    intent3.setClass(getContext(), ShareOrderListActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.layout_pay:
                    Intent intent4 = new Intent(getContext(), RechargeListActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.layout_address:
                    Intent intent6 = new Intent(getContext(), AddressListActivity.class);
                    startActivity(intent6);
                    break;
                case R.id.layout_invite: {
                    Intent i = new Intent(getContext(), InviteActivity.class);
                    startActivity(i);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reads only LoginHelper's cached state. It needs both a login and a non-null UserInfo to fill
     * in real values; failing either, it drops the stored auth and shows the login prompt with
     * zero counts.
     */
    private void loadData() {
        UserInfo userInfo = LoginHelper.getUserInfo();
        Uri uri = null; // 用户头像
        if (LoginHelper.isLogin() && userInfo != null) {
            // A null nick name leaves the name empty.
            tvUserName.setText(userInfo.getNick_name());
            // A blank avatar leaves uri null, and the null is still passed to ivAvatar below, so
            // the picture of a previous account is not kept.
            if (!StringUtils.isBlank(userInfo.getAvatar())) {
                uri = Uri.parse(userInfo.getAvatar());
            }
            // The balance is cut to a whole number, not rounded: 12.9 shows as "12".
            tvBalance.setText(String.valueOf(new Double(userInfo.getBalance()).intValue()));
            tvPoints.setText(String.valueOf(userInfo.getPoints()));
            tvCouponsCount.setText(String.valueOf(userInfo.getCoupons_count()));
        } else {
            // This also runs when isLogin is true but no UserInfo is cached, so that state ends up
            // with its auth cleared.
            LoginHelper.setUserAuth(null);
            tvUserName.setText(getResources().getString(R.string.click_login));
            tvBalance.setText("0");
            tvPoints.setText("0");
            tvCouponsCount.setText("0");
        }
        // Runs in both branches, so the avatar is reset whenever the text fields are.
        ivAvatar.setImageURI(uri);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so refreshData can touch views and
     * start its request from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(LogoutEvent event) {
        refreshData();
    }

    /**
     * Public entry for reloading from the server. Without a session it only redraws from the
     * cache. With one, it sends the stored access token to AccountApi; the request runs on
     * Schedulers.io() and its callbacks run on the main thread.
     */
    public void refreshData() {
        if (LoginHelper.isLogin()) {
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getInfo(LoginHelper.getUserAuth().getAccess_token())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel<UserInfo>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure, including a network error, drops the stored auth before
                            // redrawing.
                            LoginHelper.setUserAuth(null);
                            loadData();
                        }

                        @Override
                        public void onNext(ApiModel<UserInfo> userInfoApiModel) {
                            UserInfo userInfo = userInfoApiModel.getResult();
                            // The fresh UserInfo is cached before the event is posted and before
                            // loadData runs, so both subscribers and this redraw read the new
                            // values.
                            LoginHelper.setUserInfo(userInfo);
                            EventBus.getDefault().post(new UserInfoEvent());
                            loadData();
                        }
                    });
        } else {
            // No session: only the local placeholders are redrawn.
            loadData();
        }
    }
}
