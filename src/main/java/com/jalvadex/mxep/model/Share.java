/*
 * Holds a shared post (author, goods, issue number, text and pictures) and, in the same class, the
 * title, link and image of an invite share. The two groups of fields sit side by side, and nothing
 * here ties them together. Being Serializable, the whole object can travel in an Intent.
 */
package com.jalvadex.mxep.model;

import java.io.Serializable;
import java.util.List;

/**
 * 晒单。
 */
public class Share implements Serializable {
    private int id;
    private String member_name;
    private String avatar;
    private String create_time;
    private String goods_name;
    private String date_sn;
    /**
     * desc holds the post's text. It is separate from title, which belongs to the invite-share
     * group.
     */
    private String desc;
    /**
     * pictures stays null until set.
     */
    private List<String> pictures;
    /**
     * 邀请分享（Invite.share）：标题、链接、图片
     */
    private String title;
    private String share_uri;
    /**
     * thumb is separate from both avatar and pictures.
     */
    private String thumb;

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    /**
     * id defaults to 0 until set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits through it change this object.
     */
    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShare_uri() {
        return share_uri;
    }

    public void setShare_uri(String share_uri) {
        this.share_uri = share_uri;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
