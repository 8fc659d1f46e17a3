/*
 * Holds descriptive values about the running app and device as plain String and int fields with
 * getters and setters. It performs no computation and reads nothing from the system itself.
 */
package com.jalvadex.mxep.model;

/**
 * Local description of the installed app, filled by AppHelper.init.
 */
public class AppInfo {
    /**
     * 系统版本
     */
    private String osInfo;
    /**
     * versionName and versionCode are stored side by side as separate fields. Nothing here checks
     * that they agree.
     */
    private String versionName;
    /**
     * versionCode defaults to 0 until it is set.
     */
    private int versionCode;
    private String appName;
    /**
     * packageName is stored as a plain string with no format check.
     */
    private String packageName;
    /**
     * 平台，"android"
     */
    private String platform;
    /**
     * 渠道
     */
    private String channel;

    public String getOsInfo() {
        return osInfo;
    }

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * channel stays null until set. This class supplies no fallback value.
     */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
