/*
 * Groups an sms string, an Invitation and a Share, each with a plain getter and setter. The nested
 * Invitation holds a code, an invitation count, a description, a commission total and a reward
 * amount, again with plain accessors and no checks.
 */
package com.jalvadex.mxep.model;

public class Invite {
    private String sms;

    private Invitation invitation;

    private Share share;

    public Invitation getInvitation() {
        return invitation;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    /**
     * 邀请
     */
    public class Invitation {

        /**
         * Invitation is an inner, non-static class, so creating one with new needs an enclosing
         * Invite instance.
         */
        private String code;
        private int invitation_count;
        private String desc;
        /**
         * Total commission is a double while reward money is an int, so only the commission can
         * carry fractions.
         */
        private double total_commission;
        private int reward_money;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getInvitation_count() {
            return invitation_count;
        }

        public void setInvitation_count(int invitation_count) {
            this.invitation_count = invitation_count;
        }

        public double getTotal_commission() {
            return total_commission;
        }

        public void setTotal_commission(double total_commission) {
            this.total_commission = total_commission;
        }

        public int getReward_money() {
            return reward_money;
        }

        public void setReward_money(int reward_money) {
            this.reward_money = reward_money;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

}
