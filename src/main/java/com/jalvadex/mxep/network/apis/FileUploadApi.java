/*
 * Retrofit multipart upload that sends one file part to the upload endpoint and returns a Call.
 */
package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileUploadApi {
    /**
     * The caller builds the MultipartBody.Part, including its form name and file body, before
     * calling.
     */
    @Multipart
    @POST("upload")
    Call<ApiModel> upload(@Part MultipartBody.Part file);
}
