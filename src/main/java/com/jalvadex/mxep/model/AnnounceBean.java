/*
 * Holds six values of one record, each with a plain getter and setter and no checks: the strings
 * avatar, date_sn, reward_sn, reward_time and winner, and the int joined_count.
 */
package com.jalvadex.mxep.model;

public class AnnounceBean {
    private String avatar;
    private String date_sn;
    /**
     * An unset count reads 0, so zero cannot be told apart from a missing value.
     */
    private int joined_count;
    private String reward_sn;
    private String reward_time;
    private String winner;
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getDate_sn() {
        return date_sn;
    }
    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }
    public int getJoined_count() {
        return joined_count;
    }
    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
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
    public String getWinner() {
        return winner;
    }
    public void setWinner(String winner) {
        this.winner = winner;
    }
    
}
