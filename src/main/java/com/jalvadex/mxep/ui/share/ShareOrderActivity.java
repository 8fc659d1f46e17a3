/*
 * Reads the order id, thumbnail, goods name and date serial from intent extras. Photos come from
 * the camera (request 400, behind camera permission request 99) or the album (request 401,
 * answered with result code 403). Each photo is shrunk and saved on a background thread and then
 * appended to paths, which the grid mirrors. Submitting validates the text and photos, uploads all
 * photos in one call, joins the returned URLs and posts the share. One progress dialog stays up
 * from the start of the upload until the share request ends.
 */
package com.jalvadex.mxep.ui.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.android.framework.utils.FileUtils;
import com.jalvadex.android.framework.utils.GsonUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.ImageModel;
import com.jalvadex.mxep.network.FileUploadUtils;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.ShareApi;
import com.jalvadex.mxep.ui.album.PhotoAlbumActivity;
import com.jalvadex.mxep.ui.album.UseCameraActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.Bimp;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.GridViewForScrollView;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 晒单：为一件已领取的奖品写下感受并配上拍摄或相册里的图片（最多 6 张），图片先上传，再提交晒单。
 * 成功后返回 101。
 */
public class ShareOrderActivity extends BaseActivity {

    @BindView(R.id.sdv_thumb)
    SimpleDraweeView sdvThumb;
    @BindView(R.id.tv_goods_name)
    TextView tvGoodsName;
    @BindView(R.id.tv_date_sn)
    TextView tvDateSn;
    @BindView(R.id.et_desc)
    EditText etDesc;
    @BindView(R.id.gridView)
    GridViewForScrollView gridView;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * The same cap bounds both the add cell in showPhotos and the final check in addPhoto.
     */
    private static final int maxImageCount = 6;

    /**
     * 添加图片的格子
     */
    private final String add = UriUtil.getUriForResourceId(R.drawable.icon_add_picture).toString();

    /**
     * Taken from the "order_id" extra, 0 when it is missing, and sent unchanged with the share.
     */
    private int orderId;
    /**
     * 缩小后保存的图片路径
     */
    private List<String> paths = new ArrayList<>();
    private QuickAdapter<String> mAdapter;
    /**
     * Used to check that a returned photo path exists and to find the app root folder for the
     * shrunk copies.
     */
    private FileUtils fileUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_order);
        setTitle(R.string.share);

        Intent intent = getIntent();
        orderId = intent.getIntExtra("order_id", 0);
        sdvThumb.setImageURI(Uri.parse(intent.getStringExtra("thumb")));
        tvGoodsName.setText(intent.getStringExtra("goods_name"));
        tvDateSn.setText(String.format(getResources().getString(R.string.format_date_sn), intent.getStringExtra("datesn")));

        fileUtils = new FileUtils(this);
        mAdapter = new QuickAdapter<String>(this, R.layout.grid_item_share_order_photo) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                SimpleDraweeView image = helper.getView(R.id.sdv_img);
                image.setImageURI(Uri.parse(item));
                // The position is captured at bind time; it matches the index in paths because the
                // grid lists paths in order, with the add cell last.
                int position = helper.getPosition();
                // The add cell has no delete button; on a photo cell, delete removes that index
                // (e.g. with paths a, b, c, deleting cell 1 removes b) and rebuilds the grid.
                helper.setVisible(R.id.tv_delete, !add.equals(item))
                        .setOnClickListener(R.id.tv_delete, v -> {
                            paths.remove(position);
                            showPhotos();
                        });
            }
        };
        gridView.setAdapter(mAdapter);
        showPhotos();

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Only the add cell reacts to taps; tapping a photo cell does nothing.
            if (add.equals(mAdapter.getItem(position))) {
                selectPhoto();
            }
        });
        btnSubmit.setOnClickListener(v -> submit());
    }

    /**
     * 已选的图片，未满 6 张时最后是添加格子
     */
    private void showPhotos() {
        List<String> items = new ArrayList<>();
        for (String path : paths) {
            items.add("file://" + path);
        }
        // Two photos give three cells, the two photos plus the add cell; six photos give exactly
        // six cells and no add cell.
        if (paths.size() < maxImageCount) {
            items.add(add);
        }
        // Replaces the adapter's whole list, so each call fully redraws the grid from paths.
        mAdapter.replaceAll(items);
    }

    private void selectPhoto() {
        String[] items = new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.from_pictures)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_select_photo)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        takePhoto();
                    } else {
                        // The album's answer is matched by its result code 403 in
                        // onActivityResult, not by this 401 request code.
                        startActivityForResult(new Intent(this, PhotoAlbumActivity.class), 401);
                    }
                })
                .show();
    }

    private void takePhoto() {
        // Permission is requested only when it is missing on Android M or later; in every other
        // case the camera screen opens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 99);
        } else {
            startActivityForResult(new Intent(this, UseCameraActivity.class), 400);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 is the request code used by takePhoto; a grant opens the camera, and a refusal only
        // shows the permission hint.
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, UseCameraActivity.class), 400);
            } else {
                ToastUtils.getInstance().show(R.string.camera_permission_info);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照返回 "image_path"，相册以结果码 403 返回 "path"
        if (requestCode == 400 && resultCode == Activity.RESULT_OK && data != null) {
            addPhoto(data.getStringExtra("image_path"));
        } else if (resultCode == 403 && data != null) {
            addPhoto(data.getStringExtra("path"));
        }
    }

    /**
     * 在后台缩小图片并保存，再加入已选图片
     */
    private void addPhoto(String path) {
        // A path that does not exist adds nothing and shows no message.
        if (!fileUtils.isFileExist(path)) {
            return;
        }
        new Thread(() -> {
            try {
                Bitmap bitmap = Bimp.revitionImageSize(path);
                // The shrunk copy is saved in the app root folder as the current millisecond count
                // followed by "small.jpg", so each pick gets its own file.
                String picPath = Bimp.saveBitmap(bitmap, fileUtils.getAppRootPath() + System.currentTimeMillis() + "small.jpg");
                runOnUiThread(() -> {
                    // Checked again on the UI thread because several shrink threads may finish
                    // together: with five photos chosen, only the first of two finishing threads
                    // is kept.
                    if (paths.size() < maxImageCount) {
                        paths.add(picPath);
                        showPhotos();
                    }
                });
            } catch (Exception e) {
                // A failed shrink or save only prints the trace; no photo is added and no message
                // is shown.
                e.printStackTrace();
            }
        }).start();
    }

    private void submit() {
        String desc = etDesc.getText().toString();
        // The text is checked before the photos, so with both missing only the text message
        // appears.
        if (StringUtils.isBlank(desc)) {
            ToastUtils.getInstance().show("请填写晒单内容！");
        } else if (paths.isEmpty()) {
            ToastUtils.getInstance().show("请选择上传图片");
        } else {
            ProgressDialogUtils.show(this);
            // 所有图片一次上传，返回的地址以英文逗号连接后提交
            FileUploadUtils.uploadImg(new ArrayList<>(paths), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> uploadFailed("图片上传失败，请稍候再试！"));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The upload response is read as JSON: a nonzero err_code is shown through
                        // err_msg, otherwise result holds the list of uploaded images.
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.getInt("err_code") != 0) {
                            String msg = json.getString("err_msg");
                            runOnUiThread(() -> uploadFailed(msg));
                            return;
                        }
                        List<ImageModel> images = GsonUtils.fromJson(json.getString("result"), new TypeToken<List<ImageModel>>() {
                        }.getType());
                        // Two images with URLs u1 and u2 give "u1,u2", with no comma before the
                        // first URL.
                        StringBuilder pic = new StringBuilder();
                        for (ImageModel image : images) {
                            if (pic.length() > 0) {
                                pic.append(",");
                            }
                            pic.append(image.getUrl());
                        }
                        // The share is posted on the UI thread while the progress dialog from
                        // submit is still showing.
                        runOnUiThread(() -> addShare(desc, pic.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> uploadFailed("图片上传失败，请稍候再试！"));
                    }
                }
            });
        }
    }

    /**
     * Closes the dialog opened in submit; each failure path of the upload goes through here.
     */
    private void uploadFailed(String msg) {
        ProgressDialogUtils.dismiss();
        ToastUtils.getInstance().show(msg);
    }

    /**
     * No onStart here: the dialog from submit is still open, and it is closed by onCompleted or
     * onError.
     */
    private void addShare(String desc, String pic) {
        RetrofitUtils.getInstance().create(ShareApi.class)
                .addShare(orderId, desc, pic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        ToastUtils.getInstance().show("提交失败，请稍候再试！");
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            ToastUtils.getInstance().show("晒单成功！");
                            // 101: 中奖记录刷新，晒单按钮随之隐藏
                            setResult(101);
                            finish();
                        } else {
                            // On a server error the user stays on the screen with text and photos
                            // intact and can submit again.
                            ToastUtils.getInstance().show(apiModel.getErr_msg());
                        }
                    }
                });
    }
}
