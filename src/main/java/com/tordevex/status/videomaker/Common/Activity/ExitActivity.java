package com.tordevex.status.videomaker.Common.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevex.status.videomaker.R;

import utils.AppUtils;

/**
 * Farewell screen. Back is ignored and outside touches do not close it, so the timed exit below
 * always runs.
 */
public class ExitActivity extends AppCompatActivity {

    TextView appNameText;

    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        // -1 is MATCH_PARENT, which makes the window fill the screen in both directions.
        getWindow().setLayout(-1, -1);
        getWindow().setBackgroundDrawable(null);
        setFinishOnTouchOutside(false);
        this.appNameText = (TextView) findViewById(R.id.txtAppName);
        this.appNameText.setText("You are leaving " + getResources().getString(R.string.app_name));
        new Handler().postDelayed(new Runnable() {
            public void run() {

                System.gc();
                finishAffinity();

                // Runs after finishAffinity and ends the process, so the static state in
                // MyApplication does not survive into the next launch.
                System.exit(0);
            }
        }, 2000);
    }
}
