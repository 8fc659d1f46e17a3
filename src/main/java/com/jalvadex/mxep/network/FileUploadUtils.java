package com.jalvadex.mxep.network;

import java.io.File;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 图片上传: posts the files as one multipart request to the "upload" endpoint through the app's
 * client, so the member's access token goes with it. The callback runs on OkHttp's thread.
 */
public class FileUploadUtils {
    public static void uploadImg(List<String> absolutePaths, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : absolutePaths) {
            File file = new File(path);
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        Request request = new Request.Builder()
                .url(RetrofitUtils.BASE_URL + "upload")
                .post(body.build())
                .build();
        RetrofitUtils.getClient().newCall(request).enqueue(callback);
    }
}
