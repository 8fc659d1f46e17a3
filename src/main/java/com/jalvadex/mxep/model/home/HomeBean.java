/*
 * Gathers everything the home screen receives in one object: recent winners, the current
 * flash-sale slot with its label and timing, carousel slides, flash-sale goods and a page of
 * auction goods. Flash-sale goods arrive as a plain list while auctions arrive wrapped in
 * BasePage, so only the auctions part carries whatever that wrapper adds. Every accessor passes
 * its field through unchanged, and a fresh instance holds null in every field.
 */
package com.jalvadex.mxep.model.home;

import com.jalvadex.mxep.model.BasePage;
import com.jalvadex.mxep.model.Goods;

import java.util.List;

/**
 * 首页数据。
 */
public class HomeBean {
    /**
     * 最新中奖
     */
    private List<RewardsBean> rewards;
    /**
     * 当前秒杀场次
     */
    private String section;
    /**
     * section_label sits beside section; both strings are kept and neither is derived from the
     * other.
     */
    private String section_label;
    /**
     * current_time and end_time are raw strings; nothing here computes how long the slot has left.
     */
    private String current_time;
    private String end_time;
    private List<CarouseBean> carouses;
    private List<Goods> flash_sales;
    private BasePage<Goods> auctions;

    public List<RewardsBean> getRewards() {
        return rewards;
    }

    public void setRewards(List<RewardsBean> rewards) {
        this.rewards = rewards;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection_label() {
        return section_label;
    }

    public void setSection_label(String section_label) {
        this.section_label = section_label;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public List<CarouseBean> getCarouses() {
        return carouses;
    }

    public void setCarouses(List<CarouseBean> carouses) {
        this.carouses = carouses;
    }

    public List<Goods> getFlash_sales() {
        return flash_sales;
    }

    public void setFlash_sales(List<Goods> flash_sales) {
        this.flash_sales = flash_sales;
    }

    public BasePage<Goods> getAuctions() {
        return auctions;
    }

    public void setAuctions(BasePage<Goods> auctions) {
        this.auctions = auctions;
    }

    /**
     * One line of the recent-winners feed, holding only the winner's nickname and the auction's
     * name as strings.
     */
    public static class RewardsBean {
        private String nickname;
        private String auction_name;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAuction_name() {
            return auction_name;
        }

        public void setAuction_name(String auction_name) {
            this.auction_name = auction_name;
        }
    }
}
