/*
 * Holds one invitation or commission entry: the invitee, a creation time string and a commission
 * amount.
 */
package com.jalvadex.mxep.model;

/**
 * 邀请记录或佣金记录。
 */
public class InviteRecord {
    /**
     * 被邀请人
     */
    private String invitee;
    /**
     * Kept as an unparsed string. No date handling happens here.
     */
    private String create_time;
    /**
     * 佣金
     */
    private double commission;

    public String getInvitee() {
        return invitee;
    }

    public void setInvitee(String invitee) {
        this.invitee = invitee;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Returns 0.0 until set, because double fields default to 0.
     */
    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }
}
