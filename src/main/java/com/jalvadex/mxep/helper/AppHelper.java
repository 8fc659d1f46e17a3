/*
 * Gathers facts about the running app and device into one static AppInfo. init reads the package
 * and application records through PackageManager and copies in the OS release, version name and
 * code, label, package name, a fixed platform string and, when present, a channel value from
 * manifest meta-data. getAppInfo hands out that shared object, so it returns null until init or
 * setAppInfo has run.
 */
package com.jalvadex.mxep.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalvadex.mxep.model.AppInfo;

public class AppHelper {
    private static AppInfo appInfo;

    public static void init(Context cxt) {
        try {
            appInfo = new AppInfo();
            PackageManager pm = cxt.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(cxt.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA);
            ApplicationInfo ai = pm.getApplicationInfo(cxt.getPackageName(),
                    PackageManager.GET_META_DATA);
            appInfo.setOsInfo(Build.VERSION.RELEASE);
            appInfo.setVersionName(pi.versionName);
            appInfo.setVersionCode(pi.versionCode);
            appInfo.setAppName(ai.loadLabel(pm).toString());
            appInfo.setPackageName(ai.packageName);
            appInfo.setPlatform("android");
            // The channel key may be absent from meta-data; its setter is then skipped and AppInfo
            // keeps whatever default it has.
            Object channel = ai.metaData.get("UMENG_CHANNEL");
            if (channel != null) {
                appInfo.setChannel(channel.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is only printed, and appInfo is left as the new, partly filled
            // object assigned above rather than null.
            e.printStackTrace();
        }
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static void setAppInfo(AppInfo appInfo) {
        AppHelper.appInfo = appInfo;
    }
}
