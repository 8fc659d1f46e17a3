/*
 * Holds one entry of participation in a round, its time, a join count and a list of numbers, as a
 * plain mutable bean.
 */
package com.jalvadex.mxep.model.order;

import java.util.List;

/**
 * 一次参与记录。
 */
public class AuctionRecordBean {
    private String create_time;
    private int join_count;
    private List<String> sns;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    /**
     * Returns the stored list itself; nothing here ties its size to join_count.
     */
    public List<String> getSns() {
        return sns;
    }

    public void setSns(List<String> sns) {
        this.sns = sns;
    }
}
