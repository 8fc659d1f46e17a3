/*
 * Shows the signed-in user's profile from LoginHelper and lets the user edit it. Nickname and
 * mobile binding open other screens, and this screen refreshes when they return. Gender is changed
 * through a single-choice dialog, and the avatar is taken by camera or picked from the gallery.
 * Results from those screens come back through onActivityResult, which routes them by request code
 * to UploadImageController. An uploaded image arrives either through onBasicClick or as a message
 * on the handler given to that controller. Both paths send the first image's URL to the account
 * API and, on success, store it in LoginHelper and show it.
 */
package com.jalvadex.mxep.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.PicassoLoader;
import com.jalvadex.mxep.controller.UploadImageController;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.ImageModel;
import com.jalvadex.mxep.model.account.UserInfo;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AccountApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the BaseCall receiver for uploaded images; onCreate passes this activity twice and the
 * handler when building UploadImageController.
 */
public class UserInfoActivity extends BaseActivity implements BaseCall<List<ImageModel>> {
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        setTitle(R.string.personal_info);
        // The controller must exist before any click or activity result, because the photo paths
        // in onActivityResult call it without a null check.
        uploadImageController = new UploadImageController(this, this, handler);
        init();
    }

    /**
     * Request code 100 is shared by the nickname and mobile screens, and onActivityResult only
     * refreshes the views when such a screen returns result code 1.
     */
    @OnClick({R.id.layout_avatar, R.id.layout_nickname, R.id.layout_sex, R.id.tv_changePwd, R.id.layout_mobile})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_avatar:
                updateAvatar();
                break;
            case R.id.layout_nickname:
                startActivityForResult(new Intent(this, NicknameActivity.class), 100);
                break;
            case R.id.layout_sex:
                changeSex();
                break;
            case R.id.tv_changePwd:
                startActivity(new Intent(this, PasswordActivity.class));
                break;
            case R.id.layout_mobile:
                // The mobile row only acts while no mobile is bound; once one is set, tapping it
                // does nothing.
                if (StringUtils.isBlank(LoginHelper.getUserInfo().getMobile())) {
                    startActivityForResult(new Intent(this, BindMobileActivity.class), 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is checked before RESULT_OK because those screens signal a change with result 1
        // rather than RESULT_OK.
        if (requestCode == 100) {
            if (resultCode == 1) {
                init();
            }
        } else if (resultCode == RESULT_OK) {
            // Codes 1 and 5 come from takePhoto, and 2 and 4 from openGallery, with isCut choosing
            // the pair. Codes 1 and 2 go through the zoom step with size 150, while 4 and 5 send
            // the picture without it. Code 3 hands the returned intent to setPicToView.
            switch (requestCode) {
                case 1:
                    // The camera case needs no intent data because takePhoto told the camera to
                    // write into UploadImageController.tempFile.
                    uploadImageController.startPhotoZoom(150);
                    break;
                case 2:
                    if (data != null) uploadImageController.startPhotoZoom(data.getData(), 150);
                    break;
                case 3:
                    if (data != null) {
                        uploadImageController.setPicToView(data);
                    }
                    break;
                case 4:
                    if (data != null) {
                        // 获得图片的uri
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            uploadImageController.sendPicByUri(originalUri);
                        }
                    }
                    break;
                case 5:
                    // Uploads the camera file as is, without the zoom step.
                    uploadImageController.UploadBitmap(UploadImageController.tempFile);
                    break;
            }
        }
    }

    @BindView(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    /**
     * Labels are indexed by stored gender minus one, so gender 1 shows the first label and gender
     * 2 the second; gender 0 means unset.
     */
    String[] gender = {"男", "女"};

    /**
     * Rereads the stored user info on every call, so the views match LoginHelper after each change
     * made on this or another screen.
     */
    private void init() {
        UserInfo userInfo = LoginHelper.getUserInfo();
        tvNickname.setText(userInfo.getNick_name());
        // A gender of 0 shows empty text instead of indexing the array at -1.
        tvSex.setText((userInfo.getGender() == 0) ? "" : (gender[userInfo.getGender() - 1]));
        // An unbound mobile shows the un_bind string in place of a number.
        tvMobile.setText(StringUtils.isBlank(userInfo.getMobile()) ? getResources().getString(R.string.un_bind) : userInfo.getMobile());

        if (!StringUtils.isBlank(userInfo.getAvatar()))
            ivAvatar.setImageURI(Uri.parse(userInfo.getAvatar()));
    }


    private void changeSex() {
        final UserInfo userInfo = LoginHelper.getUserInfo();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        // The preselected item is gender minus one, so an unset gender (0) passes -1 and no item
        // is checked. Picking an item sends its index plus one; for example, the second label
        // sends 2.
        builder.setSingleChoiceItems(gender, userInfo.getGender() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The dialog stays open while the request runs and is dismissed on both success
                // and failure.
                RetrofitUtils.getInstance().create(AccountApi.class).updateGender(which + 1).enqueue(new BaseCallback<ApiModel>(UserInfoActivity.this) {
                    @Override
                    protected void onSuccess(ApiModel response) {
                        // The local copy is changed and saved back through LoginHelper only after
                        // the server accepts; init then redraws the views.
                        UserInfo userInfo = LoginHelper.getUserInfo();
                        userInfo.setGender(which + 1);
                        LoginHelper.setUserInfo(userInfo);
                        init();
                        dialog.dismiss();
                    }

                    @Override
                    protected void onFail(String msg) {
                        dialog.dismiss();
                        ToastUtils.getInstance().show(msg);
                    }
                });
            }
        });
        builder.show();
    }

    private UploadImageController uploadImageController;

    private void updateAvatar() {
        String[] items = new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.from_pictures)};
        android.app.AlertDialog.Builder dialog =
                new android.app.AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.title_select_photo));
        // Position 0 launches the camera and position 1 the gallery.
        dialog.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 拍照
                                takePhoto();
                                break;
                            case 1:
                                // 从相册中获取照片
                                openGallery();
                                break;
                        }
                    }
                }
        );
        dialog.show();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The camera output goes to UploadImageController.tempFile on external storage. If storage
        // is not mounted, a toast is shown and nothing is launched.
        String sdcard_state = Environment.getExternalStorageState();
        if (sdcard_state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(UploadImageController.tempFile));
            // Request code 1 leads to the zoom step in onActivityResult, and code 5 leads to a
            // direct upload.
            startActivityForResult(intent, isCut ? 1 : 5);
        } else {
            ToastUtils.getInstance().show("没有SD卡");
        }
    }

    /**
     * Chooses which request codes the photo paths use. It starts true and nothing in this class
     * changes it, so codes 1 and 2 are the ones sent.
     */
    private boolean isCut = true;

    void openGallery() {
        Intent intent;
        // Before KitKat a generic image content request is used; from KitKat on, the picker reads
        // from the media store images collection directly. Either way the picked image's URI comes
        // back in the intent data.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Code 2 zooms the picked URI; code 4 uploads it directly.
        startActivityForResult(intent, isCut ? 2 : 4);
    }

    @Override
    public void onBasicClick(List<ImageModel> data) {
        if (data != null) {
            ProgressDialogUtils.show(this);
            RetrofitUtils.getInstance().create(AccountApi.class).updateAvatar(data.get(0).getUrl()).enqueue(new BaseCallback<ApiModel>() {
                @Override
                protected void onSuccess(ApiModel response) {
                    UserInfo userInfo = LoginHelper.getUserInfo();
                    userInfo.setAvatar(data.get(0).getUrl());
                    LoginHelper.setUserInfo(userInfo);
                    ProgressDialogUtils.dismiss();
                    ivAvatar.setImageURI(Uri.parse(userInfo.getAvatar()));
                }

                @Override
                protected void onFail(String msg) {
                    ToastUtils.getInstance().show(msg);
                    ProgressDialogUtils.dismiss();
                }
            });
        }
    }

    /**
     * Handles messages on the handler passed to UploadImageController. A message with what 1
     * carries a list of ImageModel in obj and is handled like onBasicClick, except that no
     * progress dialog is shown here; other codes are ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                final List<ImageModel> data = (List<ImageModel>) msg.obj;
                RetrofitUtils.getInstance().create(AccountApi.class).updateAvatar(data.get(0).getUrl()).enqueue(new BaseCallback<ApiModel>() {
                    @Override
                    protected void onSuccess(ApiModel response) {
                        UserInfo userInfo = LoginHelper.getUserInfo();
                        userInfo.setAvatar(data.get(0).getUrl());
                        LoginHelper.setUserInfo(userInfo);
                        ProgressDialogUtils.dismiss();
                        ivAvatar.setImageURI(Uri.parse(userInfo.getAvatar()));
                    }

                    @Override
                    protected void onFail(String msg) {
                        ToastUtils.getInstance().show(msg);
                        ProgressDialogUtils.dismiss();
                    }
                });
            }
        }
    };

    private ArrayList<String> path = new ArrayList<String>();

    /**
     * Opens the ImageSelector screen in the app's blue and white colours, with cropping on, single
     * selection, a camera option and files under /ImageSelector/Pictures.
     */
    private void selectPicture() {
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new PicassoLoader()
        )
                .steepToolBarColor(getResources().getColor(R.color.blue))
                .titleBgColor(getResources().getColor(R.color.blue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                        // 开启裁剪功能
                .crop(1, 2, 500, 1000)
                        // 单选图片
                .singleSelect()
                .showCamera()
                        // 设置文件路径
                .filePath("/ImageSelector/Pictures")
                .build();

        ImageSelector.open(this, imageConfig);   // 开启图片选择器
    }
}
