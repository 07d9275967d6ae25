package com.talmetix.sleepy.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a single static screen wake lock shared across callers.
 */
public class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {

        // Any earlier lock is released first so that only one lock is held at a time.
        release();           //liberar recurso de apagado de pantalla

        PowerManager powerManager = ((PowerManager) context
                .getSystemService(Context.POWER_SERVICE));

        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "app:sleepy");

        // Held for at most ten minutes
        wakeLock.acquire(600000L);
    }

    /**
     * Clears the reference so a later acquire does not release it again. A lock past its ten
     * minutes is no longer held and is not released.
     */
    public static void release() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = null;
    }
}
