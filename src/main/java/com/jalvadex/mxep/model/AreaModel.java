/*
 * Holds one id and display name pair with plain getters and setters.
 */
package com.jalvadex.mxep.model;

/**
 * 省、市、区县之一。
 */
public class AreaModel {
    private int id;
    private String name;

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
}
