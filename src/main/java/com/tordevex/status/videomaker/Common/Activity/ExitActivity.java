/*
 * Full-screen farewell screen that shows "You are leaving" plus the app name. It ignores back
 * presses and outside touches, so it cannot be dismissed. After 2000 ms it finishes every activity
 * in the task and ends the process with System.exit(0).
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevex.status.videomaker.R;

import utils.AppUtils;

public class ExitActivity extends AppCompatActivity {

    TextView appNameText;

    /**
     * Left empty so that back cannot interrupt the countdown before the process exits.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        // MATCH_PARENT in both directions makes the window fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(null);
        setFinishOnTouchOutside(false);
        this.appNameText = findViewById(R.id.txtAppName);
        this.appNameText.setText("You are leaving " + getResources().getString(R.string.app_name));
        new Handler().postDelayed(new Runnable() {
            public void run() {

                System.gc();
                finishAffinity();

                System.exit(0);
            }
        }, 2000);
    }
}
