/*
 * Obtains an avatar image from the camera or the gallery, writes its bytes to a file in the app
 * cache directory and uploads that file as the multipart field named file. In the camera flow,
 * startPhotoZoom(size) crops tempFile, and the crop result Intent is passed to setPicToView. In
 * the gallery flow, the picked Uri goes either to sendPicByUri (uploaded uncropped) or to
 * startPhotoZoom(Uri, size) to be cropped first. Both flows end in UploadBitmap. UploadBitmap
 * parses the reply on the io thread and delivers it on the main thread to callback, or to handler
 * when callback is null.
 */
package com.jalvadex.mxep.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.jalvadex.android.framework.utils.GsonUtils;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.ImageModel;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.UploadApi;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

/**
 * 头像上传：拍照或相册取图，裁剪（requestCode 3），上传到 upload。上传所得的图片列表交给 callback；
 * 没有 callback 时以 what == 1、obj 为列表的消息发给 handler。
 */
public class UploadImageController {

    /**
     * 拍照的输出文件
     */
    public static File tempFile = new File(Environment.getExternalStorageDirectory(), "avatar_photo.jpg");

    private final Activity activity;
    /**
     * May be null. In that case handler must be non-null, because onNext then sends the result to
     * handler.
     */
    private final BaseCall<List<ImageModel>> callback;
    /**
     * Used only when callback is null.
     */
    private final Handler handler;

    public UploadImageController(Activity activity, BaseCall<List<ImageModel>> callback, Handler handler) {
        this.activity = activity;
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * 裁剪刚拍的照片（tempFile）
     */
    public void startPhotoZoom(int size) {
        // tempFile is a public static file with a fixed name in external storage, so each new
        // photo overwrites the previous one.
        startPhotoZoom(Uri.fromFile(tempFile), size);
    }

    /**
     * 裁剪图片为 size × size，结果以 requestCode 3 返回
     */
    public void startPhotoZoom(Uri uri, int size) {
        // Needs an installed activity that answers this crop action. aspectX and aspectY of 1,
        // together with outputX and outputY, give a square; size 300 yields 300 by 300.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // return-data asks for the cropped Bitmap in the result extras under the key data, which
        // is the key setPicToView reads.
        intent.putExtra("return-data", true);
        // The host's onActivityResult must route requestCode 3 to setPicToView, or the crop result
        // is never uploaded.
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 裁剪结果：保存裁剪后的图片并上传
     */
    public void setPicToView(Intent data) {
        Bundle extras = data.getExtras();
        // If the extras Bundle or the data bitmap is missing, the method returns silently: no
        // toast is shown and nothing is uploaded.
        Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
        if (photo == null) {
            return;
        }
        // The cache file name is fixed, so each crop replaces the previous one. The gallery path
        // writes to a different name, avatar_pick.jpg.
        File file = new File(activity.getCacheDir(), "avatar_crop.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            ToastUtils.getInstance().show("图片保存失败");
            return;
        }
        UploadBitmap(file);
    }

    /**
     * 相册图片（不裁剪）：复制到本地后上传
     */
    public void sendPicByUri(Uri uri) {
        File file = new File(activity.getCacheDir(), "avatar_pick.jpg");
        // try-with-resources closes both streams, including when the copy fails partway.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8192-byte chunks until read returns -1 at end of stream. Only the first n
            // bytes of each chunk are written, so a short final read does not append stale bytes.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            ToastUtils.getInstance().show("图片读取失败");
            return;
        }
        UploadBitmap(file);
    }

    /**
     * 上传图片文件
     */
    public void UploadBitmap(File f) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", f.getName(),
                RequestBody.create(MediaType.parse("image/*"), f));
        RetrofitUtils.getInstance().create(UploadApi.class)
                .uploadAvatar(part)
                .map(body -> {
                    try {
                        return GsonUtils.<ApiModel<List<ImageModel>>>fromJson(body.string(),
                                new TypeToken<ApiModel<List<ImageModel>>>() {
                                }.getType());
                    } catch (IOException e) {
                        throw Exceptions.propagate(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<List<ImageModel>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressDialogUtils.show(activity);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                        ToastUtils.getInstance().show("上传失败");
                    }

                    @Override
                    public void onNext(ApiModel<List<ImageModel>> model) {
                        // A null parse result or a nonzero err_code closes the dialog and shows a
                        // toast. The toast uses the fixed failure text when there is no model.
                        if (model == null || model.getErr_code() != 0) {
                            ProgressDialogUtils.dismiss();
                            ToastUtils.getInstance().show(model == null ? "上传失败" : model.getErr_msg());
                        } else if (callback != null) {
                            ProgressDialogUtils.dismiss();
                            callback.onBasicClick(model.getResult());
                        } else {
                            // 加载框留给 handler 接着的请求关闭
                            handler.sendMessage(handler.obtainMessage(1, model.getResult()));
                        }
                    }
                });
    }
}
