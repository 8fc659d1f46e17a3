/*
 * Serializable result of an order settlement: money totals and discounts, balance, amount still to
 * pay, prepaid deposit, order number, expiry and current time strings, and the member's addresses.
 * GoodsApi and FlashSaleApi both return it from their settlement calls. The accessors do no
 * arithmetic, so however total_money, the discount fields and need_pay relate is decided by
 * whatever fills the bean.
 */
package com.jalvadex.mxep.model.shoppingcart;

import com.jalvadex.mxep.model.Address;

import java.io.Serializable;
import java.util.List;

public class SettlementBean implements Serializable {

    /**
     * Amounts are doubles, so arithmetic on them can show rounding error; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double actual_money;
    private double coupon_free_money;
    private double free_money;
    private double total_money;
    private double balance;
    /**
     * 订单过期时间
     */
    private String expire_time;
    /**
     * 当前时间
     */
    private String current_time;
    /**
     * 订单需支付金额
     */
    private double need_pay;
    /**
     * 订单编号
     */
    private String order_sn;
    /**
     * 需预付定金
     */
    private int prepay_money;

    /**
     * Stays null until set, and the getter hands back the same list reference rather than a copy.
     */
    private List<Address> member_addresses;

    public List<Address> getMember_addresses() {
        return member_addresses;
    }

    /**
     * prepay_money is an int while the other amounts are doubles, so a fractional deposit cannot
     * be held here.
     */
    public int getPrepay_money() {
        return prepay_money;
    }

    public void setPrepay_money(int prepay_money) {
        this.prepay_money = prepay_money;
    }

    public void setMember_addresses(List<Address> member_addresses) {
        this.member_addresses = member_addresses;
    }

    public double getActual_money() {
        return actual_money;
    }

    public void setActual_money(double actual_money) {
        this.actual_money = actual_money;
    }

    public double getCoupon_free_money() {
        return coupon_free_money;
    }

    public void setCoupon_free_money(double coupon_free_money) {
        this.coupon_free_money = coupon_free_money;
    }

    public double getFree_money() {
        return free_money;
    }

    public void setFree_money(double free_money) {
        this.free_money = free_money;
    }

    public double getTotal_money() {
        return total_money;
    }

    public void setTotal_money(double total_money) {
        this.total_money = total_money;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Both time fields are plain strings, so comparing the current time with the expiry means
     * parsing them in whatever format they were set with.
     */
    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public double getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(double need_pay) {
        this.need_pay = need_pay;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
