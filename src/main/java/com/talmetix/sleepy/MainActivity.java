package com.talmetix.sleepy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.pantallas.About;
import com.talmetix.sleepy.vista.pantallas.Calcular;
import com.talmetix.sleepy.vista.pantallas.Historial;
import com.talmetix.sleepy.vista.pantallas.Informacion;
import com.talmetix.sleepy.vista.pantallas.Relax;
import com.talmetix.sleepy.vista.pantallas.Settings;

/**
 * Main screen: a toolbar with the options menu and the four screens Calcular, Historial, Relax and
 * Informacion, added once and switched by the tabs with show and hide.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tabs in the order of the screens they show.
     */
    private static final int[] TABS = {R.id.tabCalcular, R.id.tabHistorial, R.id.tabRelax, R.id.tabInformacion};
    private final Fragment[] pantallas = new Fragment[TABS.length];
    private Fragment activa;
    private MyPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, as in the other screens.
        preferences = new MyPreferences(this);
        switch (preferences.getCustomTheme()) {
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        // After recreate() the fragment manager brings the screens back by tag, hidden or shown as
        // they were; on a fresh start they are added once, with only Calcular shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            pantallas[i] = fragmentManager.findFragmentByTag("pantalla" + i);
            if (pantallas[i] == null) {
                pantallas[i] = i == 0 ? new Calcular() : i == 1 ? new Historial() : i == 2 ? new Relax() : new Informacion();
                transaction.add(R.id.mainContainer, pantallas[i], "pantalla" + i);
                if (i > 0) transaction.hide(pantallas[i]);
                else activa = pantallas[i];
            } else if (!pantallas[i].isHidden()) {
                activa = pantallas[i];
            }
            findViewById(TABS[i]).setOnClickListener(this);
        }
        transaction.commit();

        // A recreate() after a theme change is not a new launch.
        if (savedInstanceState == null) preferences.setAppLaunched();
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TABS.length; i++) {
            if (view.getId() == TABS[i] && pantallas[i] != activa) {
                getSupportFragmentManager().beginTransaction().hide(activa).show(pantallas[i]).commit();
                activa = pantallas[i];
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSettings:
                startActivity(new Intent(this, Settings.class));
                return true;
            case R.id.menuAbout:
                startActivity(new Intent(this, About.class));
                return true;
            case R.id.menuThemeBlue:
                preferences.setCustomThemeBlue();
                recreate();
                return true;
            case R.id.menuThemePink:
                preferences.setCustomThemePink();
                recreate();
                return true;
            case R.id.menuThemeGreen:
                preferences.setCustomThemeGreen();
                recreate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
