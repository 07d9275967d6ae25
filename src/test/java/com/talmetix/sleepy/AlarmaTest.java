/*
 * Drives an alarm from its broadcast to a closed screen under Robolectric. BroadcastAlarma must
 * start ApagarAlarma, which must loop a sound, vibrate and hold a wake lock while it is open. The
 * test closes the screen by its button, by Back, and with two screens open; assertStopsWhenClosed
 * checks the release after each close.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.talmetix.sleepy.controlador.receivers.BroadcastAlarma;
import com.talmetix.sleepy.vista.pantallas.ApagarAlarma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmaTest {

    @Test
    public void theAlarmBroadcastOpensAScreenThatRingsUntilItCloses() {
        // Every sound lasts 30 seconds, so the player is still playing when the screen is checked.
        Host.mediaPlayerPlays(30000);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, BroadcastAlarma.class));
        // Running the main looper delivers the broadcast, and the receiver's startActivity is
        // recorded on the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ApagarAlarma.class.getName(), started.getComponent().getClassName());
        // The receiver starts an activity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<ApagarAlarma> screen = Robolectric.buildActivity(ApagarAlarma.class, started).setup();
        ApagarAlarma alarma = screen.get();
        MediaPlayer mp = ReflectionHelpers.getField(alarma, "mp");
        assertTrue(shadowOf(mp).isReallyPlaying());
        assertTrue(mp.isLooping());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        alarma.findViewById(R.id.btnApagarAlarma).performClick();
        assertTrue(alarma.isFinishing());
        assertStopsWhenClosed(screen, vibrator);

        // Closed by Back instead of the button
        ActivityController<ApagarAlarma> again = Robolectric.buildActivity(ApagarAlarma.class, started).setup();
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertStopsWhenClosed(again, vibrator);

        // A second alarm rings while the first has rung past its ten-minute wake lock
        ActivityController<ApagarAlarma> first = Robolectric.buildActivity(ApagarAlarma.class, started).setup();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // The second screen opens after the first has run eleven minutes, so the latest wake lock
        // is the second screen's own and must be held.
        ActivityController<ApagarAlarma> second = Robolectric.buildActivity(ApagarAlarma.class, started).setup();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // The second screen closes first, and closing the first afterwards must still leave the
        // shared vibrator off and the latest lock released.
        assertStopsWhenClosed(second, vibrator);
        assertStopsWhenClosed(first, vibrator);
    }

    private static void assertStopsWhenClosed(ActivityController<ApagarAlarma> screen, Vibrator vibrator) {
        MediaPlayer mp = ReflectionHelpers.getField(screen.get(), "mp");
        // finish() only marks the screen as finishing, so the controller must drive pause, stop
        // and destroy before the release can be checked.
        screen.pause().stop().destroy();
        // A MediaPlayer reaches END only after release(), so the player must be released and not
        // just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
