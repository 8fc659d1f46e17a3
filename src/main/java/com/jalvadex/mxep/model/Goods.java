/*
 * Holds one auction goods record as plain fields with getters and setters. The same class carries
 * list, detail and home flash-sale data. It keeps three ids apart: id for the auction, goods_id
 * for the product and auction_date_id for the issue. Counts are ints and prices are doubles, and
 * nothing here keeps them consistent with one another.
 */
package com.jalvadex.mxep.model;

import java.io.Serializable;
import java.util.List;

/**
 * 竞拍商品: list item, detail, home flash-sale item.
 */
public class Goods implements Serializable {
    /**
     * 竞拍id
     */
    private int id;
    /**
     * 商品id
     */
    private int goods_id;
    private String name;
    private String thumb;
    /**
     * 标签，如 一元商品、百元商品
     */
    private String label;
    /**
     * 总需人次
     */
    private int target;
    /**
     * 已售人次
     */
    private int sale_count;
    /**
     * 剩余人次
     */
    private int remain;
    /**
     * 每人次价格
     */
    private double price;
    /**
     * 原价
     */
    private double origin_price;
    /**
     * 商品价格（全价购买）
     */
    private double goods_price;
    /**
     * 秒杀商品id
     */
    private int flash_goods_id;
    /**
     * 期次id
     */
    private int auction_date_id;
    /**
     * status is an int code whose values are not defined in this class.
     */
    private int status;
    /**
     * 期号
     */
    private String date_sn;
    private String description;
    private String share_uri;
    /**
     * pictures and sns default to null until set, so readers must check for null before iterating.
     */
    private List<String> pictures;
    /**
     * 是否支持全价购买：1 是
     */
    private int support_buy;
    /**
     * 我参与的人次
     */
    private int joined_count;
    /**
     * 我的幸运号码
     */
    private List<String> sns;
    /**
     * begin_time is kept as a raw string. No time parsing is done here.
     */
    private String begin_time;

    public int getId() {
        return id;
    }

    /**
     * Sets the auction id, not goods_id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * target, sale_count and remain are stored independently. For example, target 100 and
     * sale_count 40 would suggest remain 60, but remain is returned exactly as set and is never
     * derived.
     */
    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getSale_count() {
        return sale_count;
    }

    public void setSale_count(int sale_count) {
        this.sale_count = sale_count;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    /**
     * price, origin_price and goods_price are three separate values. None is computed from another
     * here.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public int getFlash_goods_id() {
        return flash_goods_id;
    }

    public void setFlash_goods_id(int flash_goods_id) {
        this.flash_goods_id = flash_goods_id;
    }

    public int getAuction_date_id() {
        return auction_date_id;
    }

    public void setAuction_date_id(int auction_date_id) {
        this.auction_date_id = auction_date_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShare_uri() {
        return share_uri;
    }

    public void setShare_uri(String share_uri) {
        this.share_uri = share_uri;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * object.
     */
    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    /**
     * Returns the raw int flag. Only the value 1 is given a meaning on the field.
     */
    public int getSupport_buy() {
        return support_buy;
    }

    public void setSupport_buy(int support_buy) {
        this.support_buy = support_buy;
    }

    public int getJoined_count() {
        return joined_count;
    }

    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
    }

    /**
     * Returns the stored list itself, so edits through the returned list change this object's
     * lucky numbers.
     */
    public List<String> getSns() {
        return sns;
    }

    public void setSns(List<String> sns) {
        this.sns = sns;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }
}
