/*
 * Holds the url of one uploaded image. UploadImageController receives a list of these from the
 * upload reply.
 */
package com.jalvadex.mxep.model;

/**
 * 已上传图片。
 */
public class ImageModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
