/*
 * Holds one row of the user's auction history: order and round identifiers, display fields, the
 * round's target and remaining figures, the user's count, a draw status, timing strings and the
 * winner. It implements Serializable, so Java serialization also writes the nested winner object
 * when set, which succeeds only if that object's type is serializable too. Accessors pass values
 * through unchanged.
 */
package com.jalvadex.mxep.model.order;

import java.io.Serializable;

/**
 * 夺宝记录。
 */
public class AuctionHistoryBean implements Serializable {
    private int order_id;
    private int auction_id;
    private int auction_date_id;
    private String name;
    private String thumb;
    private String label;
    private String date_sn;
    /**
     * target and remain are stored independently; nothing here derives one from the other or
     * checks that remain stays within target.
     */
    private int target;
    private int remain;
    /**
     * 我参与的人次
     */
    private int join_count;
    /**
     * 0 进行中，1 揭晓中（倒计时），其他 已揭晓
     */
    private int reward_status;
    /**
     * reward_time and current_time are raw strings; nothing here parses them.
     */
    private String reward_time;
    private String current_time;
    private WinnerBean winner;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(int auction_id) {
        this.auction_id = auction_id;
    }

    public int getAuction_date_id() {
        return auction_date_id;
    }

    public void setAuction_date_id(int auction_date_id) {
        this.auction_date_id = auction_date_id;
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

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    /**
     * Returns the raw code; since 0 and 1 are the only named states, any other value, including a
     * code the server adds later, falls into the drawn group.
     */
    public int getReward_status() {
        return reward_status;
    }

    public void setReward_status(int reward_status) {
        this.reward_status = reward_status;
    }

    public String getReward_time() {
        return reward_time;
    }

    public void setReward_time(String reward_time) {
        this.reward_time = reward_time;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    /**
     * Returns the stored winner object, which is null on a fresh instance.
     */
    public WinnerBean getWinner() {
        return winner;
    }

    public void setWinner(WinnerBean winner) {
        this.winner = winner;
    }
}
