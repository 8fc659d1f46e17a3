/*
 * Holds one coupon as received, with its face value, validity dates, description and usability
 * flag, and implements Serializable so it can travel by Java serialization. Accessors pass values
 * through without checks.
 */
package com.jalvadex.mxep.model.coupons;

import java.io.Serializable;

/**
 * 红包。
 */
public class CouponModel implements Serializable {
    private int id;
    /**
     * 面额
     */
    private double denomination;
    private String title;
    private String start_date;
    private String end_date;
    private String desc;
    /**
     * 是否可用：1 是
     */
    private int enable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getDenomination() {
        return denomination;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * start_date and end_date are strings stored as sent; nothing here checks that one comes
     * before the other.
     */
    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the flag as stored; a fresh instance holds 0, and any value other than 1 is not the
     * usable code.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
