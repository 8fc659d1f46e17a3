/*
 * Describes one drawn round for a list of recent results, pairing the round's identifiers and draw
 * outcome with a list-row type. It implements Serializable for Java serialization and the adapter
 * library's MultiItemEntity, whose getItemType lets a multi-type RecyclerView adapter pick a row
 * layout for each item. Server values pass through plain accessors; itemType is the one field set
 * locally.
 */
package com.jalvadex.mxep.model.auction;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 最新揭晓的一期。
 */
public class AuctionBean implements Serializable, MultiItemEntity {
    private int auction_id;
    private int auction_date_id;
    private String name;
    private String thumb;
    private String date_sn;
    /**
     * 1 进行中，2 揭晓中，3 已揭晓
     */
    private int status;
    /**
     * current_time and reward_time are kept as raw strings; nothing here parses or compares them.
     */
    private String current_time;
    /**
     * 揭晓时间
     */
    private String reward_time;
    /**
     * 获奖者
     */
    private String winner;
    /**
     * 中奖号码
     */
    private String reward_sn;
    /**
     * 获奖者本期参与人次
     */
    private int joined_count;
    /**
     * List row type; not part of the JSON.
     */
    private transient int itemType;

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

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    /**
     * Returns the code as stored; a fresh instance holds 0, which is outside the three codes in
     * the field note.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getReward_time() {
        return reward_time;
    }

    public void setReward_time(String reward_time) {
        this.reward_time = reward_time;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getReward_sn() {
        return reward_sn;
    }

    public void setReward_sn(String reward_sn) {
        this.reward_sn = reward_sn;
    }

    public int getJoined_count() {
        return joined_count;
    }

    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
    }

    /**
     * Because itemType is transient, Java serialization drops it, so a deserialized copy reports 0
     * until setItemType is called again.
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * Set this before the bean reaches a multi-type adapter, or the adapter is given type 0 for
     * it.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
