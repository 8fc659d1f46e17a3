/*
 * Shows the gesture image view layout as a plain AppCompatActivity, without the base toolbar,
 * overlays or analytics calls.
 */
package com.jalvadex.mxep.ui.browser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvadex.mxep.R;

public class GestureImageviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_imageview);
    }
}
