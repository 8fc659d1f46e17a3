/*
 * Holds one wishlist entry, its name, link, creation time and pictures, as a plain mutable bean
 * with pass-through accessors.
 */
package com.jalvadex.mxep.model.discover;

/**
 * 心愿单。
 */
public class WishlistBean {
    private String name;
    private String url;
    private String create_time;
    /**
     * 逗号分隔的图片地址
     */
    private String pictures;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Returns a single string; this class keeps no parsed list, so a caller wanting separate image
     * addresses must split it itself.
     */
    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }
}
