/*
 * Rings the alarm. It wakes the screen over the lock screen, raises the sound streams, loops the
 * default alarm sound, vibrates in a repeating pattern and holds a wake lock. Tapping the off
 * button finishes the activity, and onDestroy then undoes the sound, the vibration and the lock.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.utils.WakeLocker;

public class ApagarAlarma extends AppCompatActivity implements View.OnClickListener {

    /**
     * Owned by this screen from onCreate to onDestroy, where it is stopped and released.
     */
    private MediaPlayer mp;
    /**
     * Repeat index for the vibration pattern: 0 restarts the pattern from its first entry, so the
     * buzz never ends on its own.
     */
    private static final int STATUS_FLAG = 0;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyPreferences myPreferences = new MyPreferences(this);
        String theme = myPreferences.getCustomTheme();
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

        // Set before the window is shown so the alarm appears on a locked, dark screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apagar_alarma);
        findViewById(R.id.btnApagarAlarma).setOnClickListener(this);

        // Rings the default alarm sound in a loop and vibrates until the screen closes.
        subirVolumen();
        mp = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        mp.setLooping(true);
        mp.start();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern {0, 1000, 1000} means no delay, vibrate for 1 s, pause for 1 s, then repeat.
        vibrator.vibrate(new long[]{0, 1000, 1000}, STATUS_FLAG);
        WakeLocker.acquire(this);
    }

    private void subirVolumen() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Each stream is asked for index 30; FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change
        // itself silent.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 30, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 30, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 30, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 30, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }


    @Override
    public void onClick(View view) {
        // Only finishes; stopping the alarm is left to onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the sound, the vibration and the wake lock however the screen closes.
        mp.stop();
        mp.release();
        vibrator.cancel();
        WakeLocker.release();
        super.onDestroy();
    }
}
