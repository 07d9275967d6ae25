/*
 * Shows a themed loading screen for 2.5 seconds, then replaces itself with Detalle, passing on the
 * action, hour and minute extras it was started with. The saved theme preference is applied before
 * super.onCreate so that the window and the layout both use it.
 */
package com.talmetix.sleepy.vista.componentes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.pantallas.Calcular;
import com.talmetix.sleepy.vista.pantallas.Detalle;

public class Loading extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyPreferences myPreferences = new MyPreferences(this);
        String theme = myPreferences.getCustomTheme();
        // Only "green", "pink" and "blue" pick a dialog style; any other value keeps the
        // activity's declared theme.
        switch (theme) {
            case "green":
                setTheme(R.style.DialogThemeGreen);
                break;
            case "pink":
                setTheme(R.style.DialogThemePink);
                break;
            case "blue":
                setTheme(R.style.DialogTheme);
                break;
        }
        super.onCreate(savedInstanceState);
        // Touches outside the window pass through to whatever lies behind it, and this window is
        // still told about them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_loading);

        // Missing extras fall back to ACTION_CALCULAR_DESPERTAR at 00:00.
        int action = getIntent().getIntExtra("action", Calcular.ACTION_CALCULAR_DESPERTAR);
        int hours = getIntent().getIntExtra("horas", 0);
        int minutes = getIntent().getIntExtra("minutos", 0);

        final Intent intent = new Intent(this, Detalle.class);
        intent.putExtra("action",action);
        intent.putExtra("horas", hours);
        intent.putExtra("minutos", minutes);
        Handler handler = new Handler();
        // finish() runs before startActivity, yet the intent still starts from this context, so
        // pressing back in Detalle does not return here.
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
                startActivity(intent);
            }
        }, 2500);

    }
}
