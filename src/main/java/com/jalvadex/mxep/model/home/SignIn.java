/*
 * Holds the user's sign-in status, points and rules text as a plain mutable bean with pass-through
 * accessors.
 */
package com.jalvadex.mxep.model.home;

/**
 * 签到信息。
 */
public class SignIn {
    /**
     * 已签到天数
     */
    private int signed_count;
    /**
     * 签到积分
     */
    private int points;
    /**
     * 今天是否已签到：1 是
     */
    private int has_signed;
    private String rules;

    public int getSigned_count() {
        return signed_count;
    }

    public void setSigned_count(int signed_count) {
        this.signed_count = signed_count;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Returns the flag as stored; a fresh instance holds 0, and no method here changes it after a
     * sign-in.
     */
    public int getHas_signed() {
        return has_signed;
    }

    public void setHas_signed(int has_signed) {
        this.has_signed = has_signed;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }
}
