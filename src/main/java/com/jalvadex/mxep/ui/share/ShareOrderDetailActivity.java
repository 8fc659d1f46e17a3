/*
 * Shows the share passed in by the list right away, then fetches its detail by id and redraws the
 * screen with the result. showShare fills the member, date, goods and description fields and
 * replaces the picture list, so it can run twice. If the request fails, the data from the extra
 * stays on screen; a server error also shows its message.
 */
package com.jalvadex.mxep.ui.share;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.Share;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShareApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.ListViewForScrollView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 晒单详情：先显示列表传来的晒单（extra "Share"），再按其 id 从服务端取详情刷新。
 */
public class ShareOrderDetailActivity extends BaseActivity {

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView sdvAvatar;
    @BindView(R.id.tv_member_name)
    TextView tvMemberName;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_goods_name)
    TextView tvGoodsName;
    @BindView(R.id.tv_date_sn)
    TextView tvDateSn;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.lv_pictures)
    ListViewForScrollView lvPictures;

    /**
     * Starts as the intent extra and is replaced by the server result on success; getData reads
     * its id, so it must be set before getData runs.
     */
    private Share share;
    private QuickAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_order_detail);
        setTitle(R.string.share_order_detail);

        mAdapter = new QuickAdapter<String>(this, R.layout.list_item_share_picture) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                SimpleDraweeView image = helper.getView(R.id.sdv_img);
                image.setImageURI(Uri.parse(item));
            }
        };
        lvPictures.setFocusable(false);
        lvPictures.setAdapter(mAdapter);

        // The extra is keyed by the class's simple name, so the sender must use the same key.
        share = (Share) getIntent().getSerializableExtra(Share.class.getSimpleName());
        // Drawn before the request so the screen has content at once, and before getData because
        // getData needs share's id.
        showShare(share);
        getData();
    }

    private void showShare(Share bean) {
        sdvAvatar.setImageURI(Uri.parse(bean.getAvatar()));
        tvMemberName.setText(bean.getMember_name());
        tvDate.setText(bean.getCreate_time());
        tvGoodsName.setText(bean.getGoods_name());
        tvDateSn.setText(String.format(getResources().getString(R.string.format_date_sn), bean.getDate_sn()));
        tvDesc.setText(bean.getDesc());
        // Clearing first makes the second call replace the pictures rather than append them.
        mAdapter.clear();
        mAdapter.addAll(bean.getPictures());
    }

    @Override
    protected void getData() {
        RetrofitUtils.getInstance().create(ShareApi.class)
                .shareDetail(share.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<Share>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed request is left silent; the screen keeps the data from the extra.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiModel<Share> apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            share = apiModel.getResult();
                            showShare(share);
                        } else {
                            ToastUtils.getInstance().show(apiModel.getErr_msg());
                        }
                    }
                });
    }
}
