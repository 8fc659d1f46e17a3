package com.jalvadex.mxep.model;

import java.util.List;

/**
 * One page of a paged API answer.
 */
public class BasePage<T> {
    /**
     * Items of this page; null until set.
     */
    private List<T> data;
    /**
     * 当前页
     */
    private int page;
    /**
     * 总条数
     */
    private int total;
    /**
     * 总页数
     */
    private int total_pages;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }
}
