// Stand-in for the embedded game's AppActivity (a game engine program, not rebuilt). It shows that
// it was started, and with which access token; it has to be declared in the app's manifest.
package com.redbird.MixProject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppActivity extends Activity {

    public static void actionStart(Context context, String token) {
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra("accessToken", token);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView label = new TextView(this);
        label.setText("游戏（不在此版本中）已启动，令牌：");
        TextView token = new TextView(this);
        token.setText(getIntent().getStringExtra("accessToken"));
        layout.addView(label);
        layout.addView(token);
        setContentView(layout);
    }
}
