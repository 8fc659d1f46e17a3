package com.jalvadex.mxep.network.apis;

import com.jalvadex.mxep.model.ApiModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface UploadApi {

    // The part carries its own name, so the annotation must not name it.
    @Multipart
    @POST("upload")
    Observable<ResponseBody> uploadAvatar(@Part MultipartBody.Part file);

    /**
     * The quote inside the part name closes the name value, so the part header also carries
     * filename "image.jpg".
     */
    @Multipart
    @POST("upload")
    Call<ApiModel> uploadImage(@Part("description") String description, @Part("image\"; filename=\"image.jpg\" ") RequestBody imgBody);

}
