/*
 * Robolectric tests for the rate-the-app dialog that MainActivity may show on launch. launch
 * clears the shadow's dialog record, starts MainActivity and returns the dialog only if it is
 * showing. daysPass moves the stored first-launch time back, and click presses a dialog button and
 * drains the main looper. The tests count launches and elapsed days to find when the dialog first
 * appears. They also check that accepting opens the store link and stops the dialog, that the
 * negative button asks again on the next launch, and that the neutral button stops it.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.talmetix.sleepy.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextThemeWrapper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Before
    public void setUp() {
        Host.bindPlayerService();
    }

    /** Launches MainActivity and returns the rate dialog it shows, or null. */
    private static AlertDialog launch() {
        // Without the reset, a dialog left from an earlier launch would be taken for this launch's
        // dialog.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was created and then dismissed counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the tasks the click queued on the main looper, so their effects exist before the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device clock moves on: the stored first launch lies that many more days back. */
    private static void daysPass(int days) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The key is spelled as the app stores it. Passing 2 subtracts 2 × 86,400,000 =
        // 172,800,000 ms from the stored time.
        long firstLaunch = preferences.getLong("firstLauch", 0);
        // commit writes synchronously, so the next launch reads the shifted value.
        preferences.edit().putLong("firstLauch", firstLaunch - Duration.ofDays(days).toMillis()).commit();
    }

    @Test
    public void fromTheFifthLaunchTwoDaysAfterTheFirstTheDialogAsksAndAcceptStopsIt() {
        // The green theme is picked before any launch so that the dialog's theme can be checked
        // against DialogThemeGreen.
        new MyPreferences(RuntimeEnvironment.getApplication()).setCustomThemeGreen();
        // The first four launches show no dialog.
        for (int launch = 1; launch <= 4; launch++) assertNull(launch());
        daysPass(2);
        AlertDialog dialog = launch();
        assertEquals(R.style.DialogThemeGreen,
                (int) ((ShadowContextThemeWrapper) shadowOf((ContextThemeWrapper) dialog.getContext())).callGetThemeResId());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talmetix.sleepy", store.getDataString());
        // Once the user has accepted, the next launch does not ask.
        assertNull(launch());
    }

    @Test
    public void theFifthLaunchWithinTwoDaysDoesNotAsk() {
        // The fifth launch does not ask, because no days have passed since the first.
        for (int launch = 1; launch <= 5; launch++) assertNull(launch());
        daysPass(1);
        // One day is not enough, so the sixth launch still does not ask.
        assertNull(launch());
        daysPass(1);
        // After two days the seventh launch asks, so the launch rule is "at least five" rather
        // than "exactly the fifth".
        AlertDialog dialog = launch();
        assertTrue(dialog.isShowing());
        // Without a store app, accepting opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void laterAsksAgainAndDontShowAgainStopsIt() {
        for (int launch = 1; launch <= 4; launch++) launch();
        daysPass(2);
        // The negative button asks again on the very next launch.
        click(launch(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog again = launch();
        // The neutral button opens nothing, and no later launch asks.
        click(again, DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(launch());
    }
}
