/*
 * Fetches the invitation info once on create and fills the invite code, the reward text and the
 * description from it. It then redraws the two tab headers with the total commission and
 * invitation count. The pager holds two InviteFragment pages, built with 0 and 1. The share and
 * SMS buttons read the stored invite, so they only act after a successful load. A failed request
 * or a nonzero err_code shows the empty view instead.
 */
package com.jalvadex.mxep.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.CustomFragmentPagerAdapter;
import com.jalvadex.mxep.controller.ShareController;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.Invite;
import com.jalvadex.mxep.model.Share;
import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.mine.fragment.InviteFragment;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邀请有礼：邀请码、奖励和说明，分享或短信邀请；我的佣金(pos 0)和邀请记录(pos 1)。
 */
public class InviteActivity extends BaseActivity {
    @BindView(R.id.tv_invite_code)
    TextView tvInviteCode;
    @BindView(R.id.tv_reward_money)
    TextView tvRewardMoney;
    @BindView(R.id.tv_invite_desc)
    TextView tvInviteDesc;
    @BindView(R.id.toolbar_tab)
    TabLayout toolbarTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Kept as a field so setTabViews can ask it for each tab's custom view, both at start and
     * after the load.
     */
    private CustomFragmentPagerAdapter adapter;
    /**
     * Set only by a successful load; while it is null, onInvite ignores both buttons.
     */
    private Invite invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setTitle(R.string.invite_friends);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(InviteFragment.newInstance(0));
        fragments.add(InviteFragment.newInstance(1));
        adapter = new CustomFragmentPagerAdapter(this, getSupportFragmentManager(), fragments,
                getResources().getStringArray(R.array.invite_tabs));
        viewPager.setAdapter(adapter);
        toolbarTab.setupWithViewPager(viewPager);
        // Draws the tabs with zero commission and zero invitations so they have content before the
        // request returns; onNext redraws them with the real figures.
        setTabViews(0, 0);
        getData();
    }

    /**
     * The adapter gives no page titles, so each tab shows getTabView's title and figure.
     */
    private void setTabViews(double totalCommission, int invitationCount) {
        // Runs twice per screen (zeros, then loaded figures), which is why any view from the first
        // run is detached before the new one is set.
        for (int i = 0; i < toolbarTab.getTabCount(); i++) {
            // the tab keeps an earlier custom view beside a new one, so that one goes first
            View old = toolbarTab.getTabAt(i).getCustomView();
            if (old != null && old.getParent() != null) {
                ((android.view.ViewGroup) old.getParent()).removeView(old);
            }
            toolbarTab.getTabAt(i).setCustomView(adapter.getTabView(i, totalCommission, invitationCount));
        }
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(MineApi.class).getInvitationInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<Invite>>() {
                    @Override
                    public void onStart() {
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<Invite> model) {
                        // A nonzero err_code leaves invite null, so the share and SMS buttons stay
                        // inert.
                        if (model.getErr_code() != 0) {
                            ToastUtils.getInstance().show(model.getErr_msg());
                            showEmptyView();
                            return;
                        }
                        // Stored before the views are filled, so a later tap on share or SMS uses
                        // this same response.
                        invite = model.getResult();
                        Invite.Invitation invitation = invite.getInvitation();
                        tvInviteCode.setText(invitation.getCode());
                        // The reward amount goes into the format_invite_reward string rather than
                        // being shown bare.
                        tvRewardMoney.setText(String.format(getString(R.string.format_invite_reward), invitation.getReward_money()));
                        tvInviteDesc.setText(invitation.getDesc());
                        // Same call as at start, now with the server's total commission and
                        // invitation count.
                        setTabViews(invitation.getTotal_commission(), invitation.getInvitation_count());
                        layoutMain.setVisibility(View.GONE);
                    }
                });
    }

    @OnClick({R.id.btn_share, R.id.btn_sms})
    void onInvite(View v) {
        // Taps before a successful load do nothing.
        if (invite == null) {
            return;
        }
        if (v.getId() == R.id.btn_share) {
            // Maps the server's share fields onto the share bean: title to title, desc to text,
            // share_uri to target URL and thumb to media.
            Share share = invite.getShare();
            UmengShareBean bean = new UmengShareBean();
            bean.setTitle(share.getTitle());
            bean.setText(share.getDesc());
            bean.setTargetUrl(share.getShare_uri());
            bean.setMedia(share.getThumb());
            new ShareController(this).openShare(bean);
        } else {
            // SENDTO with a bare "smsto:" opens an SMS composer with no recipient; the
            // server-supplied text is prefilled through the "sms_body" extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", invite.getSms());
            startActivity(intent);
        }
    }
}
