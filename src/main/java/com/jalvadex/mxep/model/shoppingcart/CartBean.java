/*
 * Holds one shopping-cart entry: ids, name, thumbnail, three counts and a selection flag. It is
 * Serializable, so a whole instance can go into a Bundle or Intent extra.
 */
package com.jalvadex.mxep.model.shoppingcart;

import java.io.Serializable;

/**
 * 购物车的一项。
 */
public class CartBean implements Serializable {
    /**
     * The entry's own id and the auction id are separate values; both come with the entry.
     */
    private int id;
    private int auction_id;
    private String name;
    private String thumb;
    /**
     * The three counts are plain ints; the class does not check them against each other.
     */
    private int quantity;
    private int target;
    private int remain;
    /**
     * UI state, not in the JSON.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(int auction_id) {
        this.auction_id = auction_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only this object; nothing here updates the totals held by ShoppingCart.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
