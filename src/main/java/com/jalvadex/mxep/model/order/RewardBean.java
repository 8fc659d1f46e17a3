/*
 * Serializable bean describing a won auction reward: auction and order ids, item name and
 * thumbnail, join count, estimated price, period, platform rebate rate, winning code, shared flag,
 * shipment status and win time. Each private field has a matching getter and setter that copy it
 * straight through, with no checks or computed values. The price and rebate rate are doubles, so
 * sums built from them can carry binary rounding error. The shared flag and status are plain ints
 * whose meanings are not defined in this class.
 */
package com.jalvadex.mxep.model.order;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization uses one computed from the class shape,
 * and adding or removing fields changes it.
 */
public class RewardBean implements Serializable {
    /**
     * 拍卖 id
     */
    private int auction_id;
    /**
     * 拍卖商品名
     */
    private String name;
    /**
     * 拍卖商品缩略图
     */
    private String thumb;
    /**
     * 参与次数
     */
    private int join_count;
    /**
     * 订单 id
     */
    private int order_id;
    /**
     * 商品估价
     */
    private double goods_price;
    /**
     * 拍卖开始期数
     */
    private String date_sn;
    /**
     * 平台返利率
     */
    private double platform_discount;
    /**
     * 中奖竞拍码
     */
    private String reward_sn;
    /**
     * 是否已经分享抽中的商品
     */
    private int is_shared;
    /**
     * 运单状态
     */
    private int status;
    /**
     * 中奖时间
     */
    private String reward_time;

    public double getPlatform_discount() {
        return platform_discount;
    }

    public void setPlatform_discount(double platform_discount) {
        this.platform_discount = platform_discount;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public int getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(int auction_id) {
        this.auction_id = auction_id;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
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

    /**
     * Kept as an int rather than a boolean, so callers decide how to read values other than 0 and
     * 1.
     */
    public int getIs_shared() {
        return is_shared;
    }

    public void setIs_shared(int is_shared) {
        this.is_shared = is_shared;
    }
}
