/*
 * Carries the recharge page setup: the rules text, the list of amounts the user can pick, and the
 * payment options, each pairing an int code with a name.
 */
package com.jalvadex.mxep.model.recharge;

import java.util.List;

/**
 * 充值页: rules, amount options and payment methods.
 */
public class RechargeTemplateBean {
    /**
     * 充值说明
     */
    private String rules;
    /**
     * 可选金额
     */
    private List<Double> moneys;
    /**
     * 支付方式
     */
    private List<PaymentBean> payments;

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    /**
     * Returns the stored list itself, or null if it was never set; the class makes no copy.
     */
    public List<Double> getMoneys() {
        return moneys;
    }

    public void setMoneys(List<Double> moneys) {
        this.moneys = moneys;
    }

    public List<PaymentBean> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentBean> payments) {
        this.payments = payments;
    }

    /**
     * One payment option: the int code is what identifies the choice, and the name is only its
     * label.
     */
    public static class PaymentBean {
        /**
         * sent back as pay_type
         */
        private int pay_type;
        private String name;

        public int getPay_type() {
            return pay_type;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
