/*
 * Holds a cart as the list of CartBean entries plus a total count and a total price, both given
 * from outside rather than computed here.
 */
package com.jalvadex.mxep.model.shoppingcart;

import java.util.List;

/**
 * 购物车。
 */
public class ShoppingCart {
    private List<CartBean> carts;
    private int total;
    /**
     * An int, unlike the double amounts in other models; nothing here checks it against the
     * entries.
     */
    private int total_price;

    public List<CartBean> getCarts() {
        return carts;
    }

    public void setCarts(List<CartBean> carts) {
        this.carts = carts;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal_price() {
        return total_price;
    }

    public void setTotal_price(int total_price) {
        this.total_price = total_price;
    }
}
