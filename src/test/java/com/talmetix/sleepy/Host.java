package com.talmetix.sleepy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetix.sleepy.controlador.player.PlayerService;
import com.talmetix.sleepy.controlador.provider.DBOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the host gives the app under Robolectric, and a way to find a view by its words.
 */
final class Host {

    /**
     * Binding PlayerService hands back the real service's binder, as Android would.
     */
    static PlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * The device's media player: every track or sound prepares after 500 ms and plays for the given
     * time.
     */
    static void mediaPlayerPlays(int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 500));
    }

    /**
     * Each test is a new install, but the app keeps one database helper per process: start anew.
     */
    static void newDatabase() {
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "dbOpenHelper", null);
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
