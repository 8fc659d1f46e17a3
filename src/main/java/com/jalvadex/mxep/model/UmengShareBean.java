/*
 * Carries the four share values. ShareController.openShare copies each one into an Intent extra of
 * the same name for the share panel, and share later reads them back by those names.
 */
package com.jalvadex.mxep.model;

/**
 * Local share payload handed to ShareController.openShare.
 */
public class UmengShareBean {
    /**
     * title and text are handed on exactly as set. This class applies no defaults.
     */
    private String title;
    private String text;
    /**
     * 点击打开的链接
     */
    private String targetUrl;
    /**
     * 图片地址
     */
    private String media;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
