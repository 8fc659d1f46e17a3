/*
 * Holds one goods category as an id, a name and an icon address. Being Serializable, the whole
 * object can be placed in an Intent or Bundle.
 */
package com.jalvadex.mxep.model;

import java.io.Serializable;

/**
 * 商品分类。
 */
public class Category implements Serializable {
    /**
     * id defaults to 0 until set.
     */
    private int id;
    private String name;
    /**
     * 图标地址
     */
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
