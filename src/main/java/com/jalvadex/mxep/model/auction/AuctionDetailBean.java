/*
 * Holds the full detail of one auction round as received: descriptive text and images, timing
 * strings, the current user's participation and numbers, and the winner's display data. It
 * implements Serializable, so Java serialization writes the whole object including its lists,
 * which succeeds only if the list instances assigned to pictures and sns are themselves
 * serializable. All accessors pass fields through unchanged.
 */
package com.jalvadex.mxep.model.auction;

import java.io.Serializable;
import java.util.List;

/**
 * 一期竞拍的详情。
 */
public class AuctionDetailBean implements Serializable {
    /**
     * 竞拍id
     */
    private int id;
    private String name;
    private String title;
    private String description;
    private String share_uri;
    private String thumb;
    /**
     * getPictures returns this stored reference, not a copy, so a caller's edits to the list
     * change this bean.
     */
    private List<String> pictures;
    private int status;
    private String date_sn;
    /**
     * begin_time, current_time and reward_time are raw strings; nothing here converts them to
     * dates.
     */
    private String begin_time;
    private String current_time;
    private String reward_time;
    /**
     * 我参与的人次
     */
    private int joined_count;
    /**
     * 本次参与人次
     */
    private int join_count;
    /**
     * 我的幸运号码
     */
    private List<String> sns;
    /**
     * winner, winner_avatar and winner_joined_count describe the round's winner and stay null or 0
     * on a fresh instance.
     */
    private String winner;
    private String winner_avatar;
    private int winner_joined_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShare_uri() {
        return share_uri;
    }

    public void setShare_uri(String share_uri) {
        this.share_uri = share_uri;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate_sn() {
        return date_sn;
    }

    public void setDate_sn(String date_sn) {
        this.date_sn = date_sn;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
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

    /**
     * joined_count and join_count differ by one letter but hold different counts; reading one for
     * the other shows the wrong figure.
     */
    public int getJoined_count() {
        return joined_count;
    }

    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    /**
     * Returns the stored list itself; nothing here keeps its size in step with either count field.
     */
    public List<String> getSns() {
        return sns;
    }

    public void setSns(List<String> sns) {
        this.sns = sns;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getWinner_avatar() {
        return winner_avatar;
    }

    public void setWinner_avatar(String winner_avatar) {
        this.winner_avatar = winner_avatar;
    }

    public int getWinner_joined_count() {
        return winner_joined_count;
    }

    public void setWinner_joined_count(int winner_joined_count) {
        this.winner_joined_count = winner_joined_count;
    }
}
