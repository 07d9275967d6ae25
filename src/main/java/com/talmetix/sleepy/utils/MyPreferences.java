/*
 * Wraps the app's default SharedPreferences to keep the chosen color theme, a sleep time, a
 * first-open flag and the counters behind a rate-the-app prompt. Every setter writes through one
 * Editor made in the constructor and commits at once, so values are on disk before the call
 * returns. setAppLaunched counts launches and remembers the first launch time, then calls
 * showRateDialog once both thresholds pass. The dialog's buttons write the dontShowAgain flag, and
 * showRateDialog reads that flag before showing.
 */
package com.talmetix.sleepy.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.talmetix.sleepy.R;

public class MyPreferences {

    /**
     * Package id put into the store link opened by the rate dialog's accept button.
     */
    private static final String APP_PNAME = "com.talmetix.sleepy";

    /**
     * Both thresholds must be met before setAppLaunched shows the prompt.
     */
    private static final int DAYS_UNTIL_PROMPT = 2;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 4;//Min number of launches

    private SharedPreferences preferences;
    /**
     * One Editor shared by all setters and by the dialog's button listeners; each write path calls
     * commit itself.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public MyPreferences(Context mContext) {
        context = mContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    //Theme
    public void setCustomThemeBlue() {
        // All three flags are written so only one is true; getCustomTheme reads them in the order
        // blue, pink, green.
        editor.putBoolean("blue", true);
        editor.putBoolean("pink", false);
        editor.putBoolean("green", false);
        editor.commit();
    }

    public void setCustomThemePink() {
        editor.putBoolean("pink", true);
        editor.putBoolean("blue", false);
        editor.putBoolean("green", false);
        editor.commit();
    }

    public void setCustomThemeGreen() {
        editor.putBoolean("green", true);
        editor.putBoolean("blue", false);
        editor.putBoolean("pink", false);
        editor.commit();
    }

    public String getCustomTheme() {
        String theme;
        // With nothing stored, blue defaults to true, so a fresh install reports blue; green is
        // chosen only when both blue and pink read false.
        if (preferences.getBoolean("blue", true)) {
            theme = "blue";
        } else if (preferences.getBoolean("pink", false)) {
            theme = "pink";
        } else {
            theme = "green";
        }
        return theme;
    }

    //Tiempo a dormir para despertar
    public void setTimeToSleep(int timeToSleep) {
        // Stored as a string, so getTimeToSleep must parse it back.
        editor.putString("sleep_time", timeToSleep + "");
        editor.commit();
    }

    public int getTimeToSleep() {
        int time;
        try {
            // Any failure, such as a stored value that is not a number, falls back to 0, the same
            // result as when nothing is stored.
            time = Integer.parseInt(preferences.getString("sleep_time", "0") + "");
        } catch (Exception e) {
            e.printStackTrace();
            time=0;
        }
        return time;
    }

    //FirstOpen
    public void setFristOpen(boolean firstAct) {
        editor.putBoolean("first_open", firstAct);
        editor.commit();
    }

    public boolean getFirstOpen() {
        // Defaults to true, so a fresh install reports a first open until setFristOpen(false) is
        // called.
        return preferences.getBoolean("first_open", true);
    }

    //RateApp
    public boolean getDontShowAgain() {
        return preferences.getBoolean("dontShowAgain", false);
    }

    public void setAppLaunched() {
        // Read before the increment below, so the threshold check sees the earlier count.
        long launch_count = preferences.getLong("launchCount", 0);
        long date_firstLaunch = preferences.getLong("firstLauch", 0);
        editor.putLong("launchCount", launch_count + 1);
        editor.commit();
        // A stored 0 means no first launch yet; the current time is saved once and never
        // overwritten after that.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("firstLauch", date_firstLaunch);
            editor.commit();
        }
        // The count checked is the one stored before this launch
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The delay is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, two days, computed in int and
            // added to the long timestamp. So the prompt can first appear on the fifth call, and
            // only if two days have passed since the first.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog();
            }
        }
    }

    public void showRateDialog() {
        AlertDialog dialogRateApp = null;
        String theme = getCustomTheme();
        // Picks the dialog style that matches the saved theme; getCustomTheme only returns these
        // three names, so a dialog is always built.
        switch (theme) {
            case "blue":
                dialogRateApp = new AlertDialog.Builder(context, R.style.DialogTheme).create();
                break;
            case "pink":
                dialogRateApp = new AlertDialog.Builder(context, R.style.DialogThemePink).create();
                break;
            case "green":
                dialogRateApp = new AlertDialog.Builder(context, R.style.DialogThemeGreen).create();
                break;
        }
        if (dialogRateApp != null) {
            dialogRateApp.setTitle(context.getResources().getString(R.string.RateAppDialogTitle));
            dialogRateApp.setMessage(context.getResources().getString(R.string.RateAppDialogMessage));
            dialogRateApp.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.RateAppDialogAccept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store page for this package through the market: scheme, if a store
                    // app handles it.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Set even when no store app could open the link, so accepting always ends the
                    // prompts.
                    editor.putBoolean("dontShowAgain", true);
                    editor.commit();
                }
            });
            dialogRateApp.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.RateAppDialogLater), new DialogInterface.OnClickListener() {
                // The later button only dismisses; the prompt can return on any later launch that
                // still meets both thresholds.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogRateApp.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.RateAppDialogDontShow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("dontShowAgain", true);
                    editor.commit();
                }
            });
            // The flag is checked here, after the dialog is built, so a direct call to
            // showRateDialog also respects it.
            if (!getDontShowAgain()) {
                dialogRateApp.show();
            }
        }
    }

}
