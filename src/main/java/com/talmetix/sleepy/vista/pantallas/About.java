/*
 * Shows the app's about screen in portrait and full screen, with a toolbar whose home button is
 * enabled. Each of the three buttons vibrates for 100 ms and then opens a store page. One opens
 * the developer's app list through a web link; the other two open the pro or the free app's
 * listing through a market link. The saved theme preference picks the app style before the layout
 * is set.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;

import java.util.Objects;

/*
Actividad que muestra informacion acerca de esta app
 */



public class About extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and used by every button tap for the 100 ms buzz.
     */
    private Vibrator vibrator;
    private TextView btnAboutCalificar, btnAboutRemoveAds, btnAboutMoreApps;
    /**
     * Package ids appended to the market link: APP_NAME for rating this app, APP_NAME_PRO for the
     * ad-free listing.
     */
    private static final String APP_NAME = "com.talmetix.sleepy",
     APP_NAME_PRO = "com.talmetix.sleepypro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Obtiene el tema
        MyPreferences myPreferences = new MyPreferences(this);
        String theme = myPreferences.getCustomTheme();
        // Runs after super.onCreate but before setContentView, so the layout below is inflated
        // with the chosen style; any value other than the three names keeps the declared theme.
        switch (theme) {
            case "blue":
                setTheme(R.style.AppTheme);
                break;
            case "pink":
                setTheme(R.style.AppThemePink);
                break;
            case "green":
                setTheme(R.style.AppThemeGreen);
                break;
        }

        // Failures here are only printed, and the screen still goes on to set its layout.
        try {
            //Elimina la barra de tareas
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Para que la orientación de la vista se mantenga en Portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Establece el Layout para esta Actividad
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.aboutToolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no support action bar was set from the toolbar, so the next
        // line can use it directly.
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //instancia del vibrador
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //Calificar la App
        btnAboutCalificar = findViewById(R.id.btnAboutRateApp);
        btnAboutCalificar.setOnClickListener(this);

        //Remover Anuncios
        btnAboutRemoveAds = findViewById(R.id.btnAboutRemoveAds);
        btnAboutRemoveAds.setOnClickListener(this);

        //Mas apps de Desarrollador
        btnAboutMoreApps = findViewById(R.id.btnAboutMoreApps);
        btnAboutMoreApps.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch(view.getId()){
            case R.id.btnAboutMoreApps:
                // Each case vibrates before building its intent, so the buzz happens even when no
                // app opens the link.
                vibrator.vibrate(100);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                startActivity(intent);
                break;
            case R.id.btnAboutRemoveAds:
                vibrator.vibrate(100);
                intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme needs a store app to handle it; when none resolves the intent
                // the tap only prints the error.
                intent.setData(Uri.parse("market://details?id="+APP_NAME_PRO));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnAboutRateApp:
                vibrator.vibrate(100);
                intent = new Intent(Intent.ACTION_VIEW);
                // Same pattern as the remove-ads case, pointing at this app's own listing so the
                // user can rate it.
                intent.setData(Uri.parse("market://details?id="+APP_NAME));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
