/*
 * Holds one points record as plain get/set data: a remark, a creation time kept as text, and a
 * whole-number point count, with no checks or conversion.
 */
package com.jalvadex.mxep.model.points;

/**
 * 积分记录。
 */
public class PointModel {
    private String remark;
    private String create_time;
    /**
     * Plain int; nothing here limits its sign or range.
     */
    private int points;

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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
