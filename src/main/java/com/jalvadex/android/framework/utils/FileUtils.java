/*
 * Resolves and checks paths inside the app's own storage, preferring the external files directory
 * and falling back to internal storage.
 */
package com.jalvadex.android.framework.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用的文件目录。
 */
public class FileUtils {

    private final Context context;

    public FileUtils(Context context) {
        // Keeping the application context means the instance never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public boolean isFileExist(String path) {
        // Null or empty paths return false without touching the file system.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * 应用在外部存储上的私有目录（不可用时为内部目录），以分隔符结尾，可直接拼接文件名。
     */
    public String getAppRootPath() {
        // Returns null when external storage is not available, which triggers the internal
        // fallback below.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
