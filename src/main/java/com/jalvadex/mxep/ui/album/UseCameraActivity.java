/*
 * Starts the system camera to write a photo into a new file in the app folder and returns that
 * file's path under "image_path" with RESULT_OK. The path survives activity recreation through the
 * saved state, and a cancelled shot deletes the file.
 */
package com.jalvadex.mxep.ui.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jalvadex.android.framework.utils.FileUtils;

import java.io.File;

/**
 * 拍照：用系统相机拍一张照片存到应用目录，RESULT_OK 时以 "image_path" 返回文件路径。
 */
public class UseCameraActivity extends Activity {
    /**
     * Authority of the FileProvider that hands the camera app the output file.
     */
    public static final String AUTHORITY = "com.jalvadex.mxep.fileprovider";

    /**
     * Set in onCreate or restored from saved state; onActivityResult relies on it being set.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated while the camera is open, the path is restored and no second camera
        // intent is started; the pending result still arrives.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
            return;
        }
        // The current time in the name keeps each shot's file distinct.
        File file = new File(new FileUtils(this).getAppRootPath() + "camera_" + System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from FileProvider, not a file path; getUriForFile
        // throws if no provider is declared for AUTHORITY.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AUTHORITY, file));
        // Lets the camera app write the photo to that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the activity closes without setting a result, so the caller sees
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", imagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the camera has written the file, so only the path is returned.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("image_path", imagePath));
        } else {
            // On cancel the file is removed; if the camera never created it, delete just returns
            // false.
            new File(imagePath).delete();
        }
        finish();
    }
}
