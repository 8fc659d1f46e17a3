/*
 * Holds one home-grid tile as a plain mutable bean: a Class object, a display name and an int
 * resource id, each passed through unchanged.
 */
package com.jalvadex.mxep.model.home;

/**
 * Local home-grid tile.
 */
public class ModuleBean {
    /**
     * 点击打开的页面
     */
    private Class<?> cls;
    private String name;
    /**
     * 图标
     */
    private int resId;

    /**
     * Returns the Class itself, not an instance of it; a fresh tile holds null here.
     */
    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
