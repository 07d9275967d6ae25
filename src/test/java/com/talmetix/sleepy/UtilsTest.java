/*
 * Robolectric tests for the helper classes in utils and for one view: the network check and cache
 * deletion in Utils, WakeLocker's single lock, MyPreferences' defaults, and the date shown by the
 * TextClock on Calcular. Each test sets up state through a Robolectric shadow or the app's files
 * and then checks the helper's result.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.TextClock;

import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.utils.Utils;
import com.talmetix.sleepy.utils.WakeLocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * JUnit creates a new instance of the class for each test, so this field holds each test's own
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkIsAvailableOnlyWithAConnectedOrConnectingNetwork() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // A network that is still connecting counts as available.
        assertTrue(Utils.isNetworkAvailable(app));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.isNetworkAvailable(app));
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network at all, the check returns false.
        assertFalse(Utils.isNetworkAvailable(app));
    }

    @Test
    public void deleteCacheRemovesTheWholeCacheDirectory() throws Exception {
        File nested = new File(app.getCacheDir(), "images/small");
        // mkdirs returns true only if it created the directories, so the nested folder did not
        // already exist.
        assertTrue(nested.mkdirs());
        try (FileWriter writer = new FileWriter(new File(nested, "a.png"))) {
            writer.write("x");
        }
        File cache = app.getCacheDir();
        Utils.deleteCache(app);
        // The cache directory itself is removed, not just its contents.
        assertFalse(cache.exists());
        // Deleting a directory that does not exist returns false.
        assertFalse(Utils.deleteDir(new File(app.getFilesDir(), "missing")));
    }

    @Test
    public void wakeLockerHoldsOneLockAtATime() {
        WakeLocker.acquire(app);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // A second acquire releases the first lock, so only one lock is held at a time.
        WakeLocker.acquire(app);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());
        WakeLocker.release();
        assertFalse(second.isHeld());
        // Releasing when no lock is held ends without error.
        WakeLocker.release();
    }

    @Test
    public void preferencesReadUnsetOrBadValuesAsTheirDefaults() {
        MyPreferences preferences = new MyPreferences(app);
        assertEquals("blue", preferences.getCustomTheme());
        // Unset values read as "blue" and 0.
        assertEquals(0, preferences.getTimeToSleep());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sleep_time", "ten").commit();
        // A value that is not a number reads as 0 instead of throwing.
        assertEquals(0, preferences.getTimeToSleep());
        preferences.setCustomThemePink();
        preferences.setCustomThemeBlue();
        // The last theme setter called wins.
        assertEquals("blue", preferences.getCustomTheme());
    }

    @Test
    public void calcularShowsTodaysDate() {
        Host.bindPlayerService();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextClock date = main.findViewById(R.id.txtFecha);
        String day = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // The shown date starts with today's weekday in the default locale.
        assertTrue(date.getText().toString().startsWith(day));
        String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // The month name must appear with a space on each side.
        assertTrue(date.getText().toString().contains(" " + month + " "));
    }
}
