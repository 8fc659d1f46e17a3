/*
 * Shows a winning prompt filled from intent extras: the item name, a formatted date serial and an
 * optional thumbnail. It offers buttons to share, to open WinningActivity, or to close. Both the
 * close icon and the back key go through closeActivity. That method first starts MainActivity when
 * the shared MXEPApplication.isOpenMain flag is false.
 */
package com.jalvadex.mxep.ui.winning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.MXEPApplication;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.ShareController;
import com.jalvadex.mxep.model.UmengShareBean;
import com.jalvadex.mxep.ui.MainActivity;

/**
 * 中奖提示框
 */
public class WinningDialogActivity extends AppCompatActivity {

    @BindView(R.id.activity_winning_dialog)
    RelativeLayout activityWinningDialog;
    @BindView(R.id.sdv_img)
    SimpleDraweeView sdvImg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_date_sn)
    TextView tvDateSn;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.btn_share_friend)
    Button btnShareFriend;
    @BindView(R.id.btn_now_receive)
    Button btnNowReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winning_dialog);
        // Binding has to follow setContentView, because the annotated fields are looked up in the
        // content view just set.
        ButterKnife.bind(this);

        Intent it = getIntent();
        it.getIntExtra("auction_date_id",0);
        String date_sn = it.getStringExtra("date_sn");
        String auction_name = it.getStringExtra("auction_name");
        String share_uri = it.getStringExtra("share_uri");
        String thumb = it.getStringExtra("thumb");

        tvName.setText(auction_name);
        tvDateSn.setText(String.format(getResources().getString(R.string.format_winning_date_sn),date_sn));
        // When StringUtils.isBlank reports thumb as blank, the image gets null instead of a parsed
        // Uri.
        sdvImg.setImageURI(StringUtils.isBlank(thumb) ? null : Uri.parse(thumb));
        //点击监听
        ivClose.setOnClickListener(v->{
            closeActivity();
        });

        //立即分享
        btnShareFriend.setOnClickListener(v->{
            UmengShareBean shareBean = new UmengShareBean();
            shareBean.setTitle("中奖了，在梦想e拍中到好东西");
            shareBean.setText(auction_name);
            // Blank share_uri and thumb values are replaced by empty strings before they go into
            // the share bean.
            shareBean.setTargetUrl(StringUtils.isBlank(share_uri) ? "" : share_uri);
            shareBean.setMedia(StringUtils.isBlank(thumb) ? "" : thumb);
            new ShareController(this).openShare(shareBean);
        });

        btnNowReceive.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, WinningActivity.class);
            startActivity(intent);
            // Unlike closeActivity, this path never checks isOpenMain or starts MainActivity; the
            // prompt is simply replaced by WinningActivity.
            this.finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActivity();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 关闭窗口
     */
    protected void closeActivity() {
        // isOpenMain is only read here, never changed. When it is false, MainActivity is started
        // before this activity finishes.
        if (!MXEPApplication.isOpenMain) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
