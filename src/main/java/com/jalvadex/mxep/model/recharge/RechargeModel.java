/*
 * Holds one recharge record as plain get/set data: a description, a creation time and a status
 * label kept as text, and an amount as a double.
 */
package com.jalvadex.mxep.model.recharge;

/**
 * 充值记录。
 */
public class RechargeModel {
    private String desc;
    private String create_time;
    private String status_label;
    /**
     * A double with no rounding or formatting applied in this class.
     */
    private double money;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus_label() {
        return status_label;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
