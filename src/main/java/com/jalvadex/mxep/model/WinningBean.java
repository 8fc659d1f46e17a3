/*
 * Holds one prize record as plain fields with getters and setters. The fields fall into several
 * groups: the prize itself, delivery address fields, the account fields platform_name, account and
 * realname, and a timestamp for each step. All times are unparsed strings and the prices are
 * doubles. Accessors follow the snake_case field names, except that city_name is reached through
 * getCityName and setCityName.
 */
package com.jalvadex.mxep.model;

/**
 * 中奖记录详情。
 */
public class WinningBean {
    private int order_id;
    /**
     * 领取方式：0 待领奖，1 收货地址，2 转账折现
     */
    private int receive_type;
    /**
     * status is an int separate from receive_type. Its codes are not defined in this class.
     */
    private int status;
    private String name;
    private String thumb;
    private String date_sn;
    private String reward_sn;
    /**
     * This field is spelled join_count, while Goods uses joined_count. Each class must keep its
     * own spelling for its data to map.
     */
    private int join_count;
    private String reward_time;
    private String consignee;
    private String mobile;
    private String province_name;
    /**
     * JSON key city_name; the caller reads it as getCityName.
     */
    private String city_name;
    private String district_name;
    private String street;
    private String platform_name;
    private String account;
    private String realname;
    /**
     * These five times are kept as raw strings. No ordering between them is checked here.
     */
    private String receipt_time;
    private String confirm_time;
    private String distribute_time;
    private String transaction_time;
    private String pay_time;
    /**
     * 是否已晒单
     */
    private int is_shared;
    /**
     * goods_price and platform_discount are stored as two separate doubles. No amount is derived
     * from them in this class.
     */
    private double goods_price;
    /**
     * 平台回购折扣
     */
    private double platform_discount;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Returns the raw code. 0, 1 and 2 are the values named on the field, and any other value
     * passes through unchanged.
     */
    public int getReceive_type() {
        return receive_type;
    }

    public void setReceive_type(int receive_type) {
        this.receive_type = receive_type;
    }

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

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    public String getReward_sn() {
        return reward_sn;
    }

    public void setReward_sn(String reward_sn) {
        this.reward_sn = reward_sn;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public String getReward_time() {
        return reward_time;
    }

    public void setReward_time(String reward_time) {
        this.reward_time = reward_time;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    /**
     * Named getCityName rather than getCity_name, so code written for the snake_case accessors
     * used elsewhere will not find it under that name.
     */
    public String getCityName() {
        return city_name;
    }

    /**
     * Pairs with getCityName. The parameter keeps the snake_case field name.
     */
    public void setCityName(String city_name) {
        this.city_name = city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getReceipt_time() {
        return receipt_time;
    }

    public void setReceipt_time(String receipt_time) {
        this.receipt_time = receipt_time;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public String getDistribute_time() {
        return distribute_time;
    }

    public void setDistribute_time(String distribute_time) {
        this.distribute_time = distribute_time;
    }

    public String getTransaction_time() {
        return transaction_time;
    }

    public void setTransaction_time(String transaction_time) {
        this.transaction_time = transaction_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    /**
     * An int flag, not a boolean. Its values are not defined in this class.
     */
    public int getIs_shared() {
        return is_shared;
    }

    public void setIs_shared(int is_shared) {
        this.is_shared = is_shared;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    /**
     * Returns the discount exactly as stored. Nothing here applies it to goods_price.
     */
    public double getPlatform_discount() {
        return platform_discount;
    }

    public void setPlatform_discount(double platform_discount) {
        this.platform_discount = platform_discount;
    }
}
