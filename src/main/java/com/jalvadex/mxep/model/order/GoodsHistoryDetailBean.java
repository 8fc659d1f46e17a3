/*
 * Holds the detail of one purchase order as received: identifiers, status, creation, current and
 * expiry time strings, consignee, the item's display fields and four money figures. Accessors pass
 * each field through unchanged, so no amount is derived or checked here.
 */
package com.jalvadex.mxep.model.order;

/**
 * 购买订单详情。
 */
public class GoodsHistoryDetailBean {
    private int order_id;
    private String order_sn;
    private int status;
    private String create_time;
    /**
     * current_time and expire_time are raw strings; nothing here works out whether the order has
     * expired.
     */
    private String current_time;
    private String expire_time;
    private String consignee;
    private String thumb;
    private String name;
    /**
     * price, quantity and total_price are stored independently; total_price is not computed from
     * the other two, so a mismatch in received data passes through unchanged.
     */
    private double price;
    private int quantity;
    private double total_price;
    /**
     * 实付金额
     */
    private double actual_money;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    /**
     * status is a raw code with no named values here; a fresh instance holds 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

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

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    /**
     * actual_money is also stored as received and is not derived from total_price.
     */
    public double getActual_money() {
        return actual_money;
    }

    public void setActual_money(double actual_money) {
        this.actual_money = actual_money;
    }
}
