/*
 * Holds one record's avatar, nickname, joined time as a string and joined count as an int, each
 * with a plain getter and setter and no validation.
 */
package com.jalvadex.mxep.model;

public class GoodsRecordBean {
    private String avatar;
    /**
     * An unset count reads 0.
     */
    private int joined_count;
    private String joined_time;
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getJoined_count() {
        return joined_count;
    }

    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
    }

    public String getJoined_time() {
        return joined_time;
    }

    public void setJoined_time(String joined_time) {
        this.joined_time = joined_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
