/*
 * Serializable bean for an auction winner: nickname, number of times they joined, and the winning
 * code, each exposed through a plain getter and setter.
 */
package com.jalvadex.mxep.model.order;

import java.io.Serializable;

public class WinnerBean implements Serializable {
    /**
     *胜利者昵称
     */
    private String nickname;
    /**
     *参与次数
     */
    private int join_count;
    /**
     *竞拍码
     */
    private String reward_sn;

    /**
     * join_count reads as 0 until set.
     */
    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReward_sn() {
        return reward_sn;
    }

    public void setReward_sn(String reward_sn) {
        this.reward_sn = reward_sn;
    }
}
