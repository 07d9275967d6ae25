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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmaTest {

    @Test
    public void theAlarmBroadcastOpensAScreenThatRingsUntilTurnedOff() {
        Host.mediaPlayerPlays(30000);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, BroadcastAlarma.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ApagarAlarma.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ApagarAlarma alarma = Robolectric.buildActivity(ApagarAlarma.class, started).setup().get();
        MediaPlayer mp = ReflectionHelpers.getField(alarma, "mp");
        ShadowMediaPlayer player = shadowOf(mp);
        assertTrue(player.isReallyPlaying());
        assertTrue(mp.isLooping());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        alarma.findViewById(R.id.btnApagarAlarma).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(alarma.isFinishing());
    }
}
