/*
 * Mutable bean for one past auction round: its period string, join count, name, winning code and
 * time, integer status, and the list of participation records. Getters and setters pass each field
 * through unchanged, with no validation and no derived values.
 */
package com.jalvadex.mxep.model.order;

import java.util.List;

public class AuctionHistoryDetailBean {

    private String date_sn;
    private int join_count;
    private String name;
    private String reward_sn;
    private String reward_time;
    private int status;

    /**
     * Stays null until setRecords is called, and getRecords returns the same list reference, so
     * callers share it and can change it in place.
     */
    private List<AuctionRecordBean> records;

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AuctionRecordBean> getRecords() {
        return records;
    }

    public void setRecords(List<AuctionRecordBean> records) {
        this.records = records;
    }

    public String getReward_sn() {
        return reward_sn;
    }

    public void setReward_sn(String reward_sn) {
        this.reward_sn = reward_sn;
    }

    public String getReward_time() {
        return reward_time;
    }

    public void setReward_time(String reward_time) {
        this.reward_time = reward_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
