/*
 * Holds one hot search keyword string with a getter and setter.
 */
package com.jalvadex.mxep.model;

/**
 * 热门搜索词。
 */
public class HotSearchBean {
    private String keywords;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
