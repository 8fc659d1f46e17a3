/*
 * Holds one balance-change entry: a remark, a creation time kept as a string, and a money amount.
 */
package com.jalvadex.mxep.model;

/**
 * 梦想币收支记录。
 */
public class BalanceLog {
    /**
     * 说明
     */
    private String remark;
    /**
     * create_time is kept as a raw string. No date parsing or ordering happens here.
     */
    private String create_time;
    /**
     * 变动金额，可有小数（如佣金 1.5）
     */
    private double money;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
