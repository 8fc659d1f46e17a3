/*
 * Holds one resale item as plain get/set data: ids, name, thumbnail, an HTML description, a share
 * link, a picture list, price and saved amount as doubles, and two times kept as text.
 */
package com.jalvadex.mxep.model.resale;

import java.util.List;

/**
 * 转卖商品。
 */
public class ResaleBean {
    /**
     * The resale record's id and the goods id are kept apart, so the same goods can appear under
     * different resale ids.
     */
    private int resale_id;
    private int goods_id;
    private String goods_name;
    private String thumb;
    /**
     * HTML
     */
    private String desc;
    private String share_uri;
    /**
     * The list is stored as given and stays null until it is set.
     */
    private List<String> pictures;
    private double price;
    /**
     * Stored separately from price; this class does not derive one from the other.
     */
    private double save_money;
    /**
     * Both times stay as strings; any comparison between them needs parsing by the caller.
     */
    private String current_time;
    private String end_time;

    public int getResale_id() {
        return resale_id;
    }

    public void setResale_id(int resale_id) {
        this.resale_id = resale_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Callers showing this text must render it as markup, not as plain text.
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShare_uri() {
        return share_uri;
    }

    public void setShare_uri(String share_uri) {
        this.share_uri = share_uri;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSave_money() {
        return save_money;
    }

    public void setSave_money(double save_money) {
        this.save_money = save_money;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
