/*
 * Holds an int launch mode and a URL string with plain accessors; the mode reads 0 until set.
 */
package com.jalvadex.mxep.model;

public class AppSplash {

    private int app_launch_mode;
    private String app_url;

    public int getApp_launch_mode() {
        return app_launch_mode;
    }

    public void setApp_launch_mode(int app_launch_mode) {
        this.app_launch_mode = app_launch_mode;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
}
