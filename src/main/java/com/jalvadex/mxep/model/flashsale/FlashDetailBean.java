/*
 * Holds the detail of one flash-sale item: status, text and share link, a picture list,
 * reservation figures and three price amounts. Unlike the goods row type in the flash sale model,
 * it does not implement Serializable, so it cannot be written by Java serialization as is.
 * Accessors pass every field through unchanged.
 */
package com.jalvadex.mxep.model.flashsale;

import java.util.List;

/**
 * 秒杀商品详情。
 */
public class FlashDetailBean {
    private int status;
    private String name;
    private String thumb;
    private String description;
    private String share_uri;
    /**
     * pics is a list of addresses, while the list row carries only a thumb; the getter returns
     * this stored reference, not a copy.
     */
    private List<String> pics;
    /**
     * reservation_count and min_reservation are independent stored numbers; nothing here compares
     * them, so any test of whether enough reservations exist happens in the caller.
     */
    private int reservation_count;
    private int min_reservation;
    /**
     * flash_price, save_price and prepay are separate stored values; save_price is not computed
     * from flash_price here.
     */
    private double flash_price;
    private double save_price;
    private double prepay;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public int getReservation_count() {
        return reservation_count;
    }

    public void setReservation_count(int reservation_count) {
        this.reservation_count = reservation_count;
    }

    public int getMin_reservation() {
        return min_reservation;
    }

    public void setMin_reservation(int min_reservation) {
        this.min_reservation = min_reservation;
    }

    public double getFlash_price() {
        return flash_price;
    }

    public void setFlash_price(double flash_price) {
        this.flash_price = flash_price;
    }

    public double getSave_price() {
        return save_price;
    }

    public void setSave_price(double save_price) {
        this.save_price = save_price;
    }

    public double getPrepay() {
        return prepay;
    }

    public void setPrepay(double prepay) {
        this.prepay = prepay;
    }
}
