/*
 * Shows the settings screen, built from an XML preference resource, full screen and locked to
 * portrait, in the colour theme stored in the app's preferences.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity {

    MyPreferences preferences;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A failure setting the window flag or orientation is printed and ignored; both are
        // applied again after the theme is chosen.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        preferences = new MyPreferences(this);

        // The theme is set before super.onCreate so it takes effect when the window is created; a
        // stored value other than blue, pink or green keeps the activity's existing theme.
        switch (preferences.getCustomTheme()) {
            case "blue":
                setTheme(R.style.AppThemeSettings);
                break;
            case "pink":
                setTheme(R.style.AppThemeSettingsPink);
                break;
            case "green":
                setTheme(R.style.AppThemeSettingsGreen);
                break;
            default:
                break;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefference_activity);
    }


}
