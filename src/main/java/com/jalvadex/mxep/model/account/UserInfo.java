/*
 * Carries the signed-in user's profile and account totals as a mutable bean; every accessor passes
 * its field through unchanged, with no validation and no derived values.
 */
package com.jalvadex.mxep.model.account;

/**
 * 用户信息, stored as JSON by LoginHelper.
 */
public class UserInfo {
    private String nick_name;
    private String avatar;
    private String mobile;
    /**
     * 1 男，2 女
     */
    private int gender;
    /**
     * 梦想币余额
     */
    private double balance;
    /**
     * 积分
     */
    private int points;
    /**
     * 红包数
     */
    private int coupons_count;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the raw code unchanged; a fresh instance holds 0, which is neither of the two codes
     * in the field note, so code that maps it to text needs a default case.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * coupons_count is a stored total and is not counted from any coupon list here.
     */
    public int getCoupons_count() {
        return coupons_count;
    }

    public void setCoupons_count(int coupons_count) {
        this.coupons_count = coupons_count;
    }
}
