/*
 * Holds one entry of the discover page, a name, a thumbnail and a link, as a plain mutable bean
 * with pass-through accessors.
 */
package com.jalvadex.mxep.model.discover;

/**
 * 发现页的一项。
 */
public class DiscoverBean {
    private String name;
    private String thumb;
    /**
     * mxep:// 或 http 链接
     */
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The link is returned as stored; choosing how to open it by its scheme is left to the caller.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
