/*
 * Holds one delivery address as plain fields with getters and setters. No validation or formatting
 * happens here. Because the class is Serializable, every field must stay serializable for the
 * whole object to be passed along.
 */
package com.jalvadex.mxep.model;

import java.io.Serializable;

/**
 * 收货地址。Serializable: it travels in Intents and inside SettlementBean.
 */
public class Address implements Serializable {
    /**
     * 地址id
     */
    private int id;
    /**
     * 收货人
     */
    private String consignee;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * Each *_id field pairs with the *_name field of the same level below. Ids and names are
     * stored separately, and nothing here keeps them in step, so setting one leaves the other
     * unchanged.
     */
    private int province_id;
    private int city_id;
    private int district_id;
    private String province_name;
    private String city_name;
    private String district_name;
    /**
     * 详细地址
     */
    private String street;
    /**
     * 是否默认地址：1 是，0 否
     */
    private int is_default;

    /**
     * Returns 0 until an id has been set, because int fields default to 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    /**
     * The mobile number is kept as a String, so leading zeros and formatting survive as given. No
     * format check is made.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    /**
     * street holds only the detailed part of the address. Province, city and district are in their
     * own fields and are not combined here.
     */
    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Returns the raw int. Values other than the documented 1 and 0 are passed through unchanged.
     */
    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
