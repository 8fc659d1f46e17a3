/*
 * Holds one row of the purchase history as a plain mutable bean: order id, status code, display
 * fields, creation time, price and quantity.
 */
package com.jalvadex.mxep.model.order;

/**
 * 购买记录。
 */
public class GoodsHistoryBean {
    private int order_id;
    private int status;
    private String thumb;
    private String name;
    private String create_time;
    private double price;
    private int quantity;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * status is a raw int with no named values in this class; a fresh instance holds 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * price and quantity are separate fields; this class computes no product of them.
     */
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
}
