/*
 * Shows the splash layout for two seconds, then opens the introduction on a first launch or the
 * main screen otherwise. It finishes itself either way, so back navigation never returns to it.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.sleepy.MainActivity;
import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;

public class Splash extends AppCompatActivity {

    /**
     * Made with the no-argument constructor while the activity is built on the main thread, so the
     * delayed task runs on the main thread's looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        MyPreferences preferences = new MyPreferences(this);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first-open flag is read when the delay ends, not when the splash is created;
                // this class only reads it and never changes it.
                if (preferences.getFirstOpen()) {
                    startActivity(new Intent(Splash.this, IntroView.class));
                    finish();
                } else {
                    startActivity(new Intent(Splash.this, MainActivity.class));
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the two seconds end cancels the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
