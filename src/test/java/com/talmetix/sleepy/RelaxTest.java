/*
 * Robolectric tests that drive the Relax tab of MainActivity against PlayerService. setUp passes
 * 60000 to Host.mediaPlayerPlays, binds the service, builds MainActivity and switches to the Relax
 * tab. The helpers press buttons and then advance the main looper's clock, and they read the song
 * title, the play/pause icon resource and the media notification posted under id 11. The tests
 * cover play, pause, resume and stop, playback after a theme change recreates the activity,
 * next/back wraparound over the fifteen tracks, moving on when a track completes, the
 * notification's actions, and the sleep timer's presets.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetix.sleepy.controlador.player.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RelaxTest {

    /**
     * These are the fifteen titles in the order that next and back step through. The modulo-15
     * arithmetic in the tests depends on this size and order.
     */
    private static final List<String> PLAYLIST = Arrays.asList("Angels", "Beauty", "Drone", "Falling", "Frozen",
            "Gymnopedie", "Passing", "Rain", "Reflection", "Sea", "Serenity", "Shattered", "Thunder", "Twinkle", "Waves");

    private PlayerService service;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() {
        // The 60000 here is the same time completionMovesToTheNextTrack idles to reach the end of
        // a track.
        Host.mediaPlayerPlays(60000);
        service = Host.bindPlayerService();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.tabRelax).performClick();
        // Runs the tasks already due, so the tab switch has finished before a test starts.
        idle(0);
    }

    private static void idle(int millis) {
        // Advances the paused main looper's clock and runs every task due within that time. This
        // is how delayed work and timers fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void press(int button) {
        main.findViewById(button).performClick();
        // Every press waits 500 ms. playPauseResumeAndStop shows that the buffering spinner is
        // visible right after a click and hidden 500 ms later.
        idle(500);
    }

    private String song() {
        return ((TextView) main.findViewById(R.id.txtSongTitleRelax)).getText().toString();
    }

    private int icon() {
        // getCreatedFromResId gives the drawable's resource id, which is compared with
        // R.drawable.ic_play and R.drawable.ic_pause.
        return shadowOf(((ImageView) main.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(11);
    }

    @Test
    public void playPauseResumeAndStop() {
        // Clicked without idling, so the buffering spinner can be seen before playback has
        // started.
        main.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBufferRelax).getVisibility());
        idle(500);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBufferRelax).getVisibility());
        String playing = song();
        assertTrue(PLAYLIST.contains(playing));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtSongTitleRelax).getVisibility());
        assertEquals(R.drawable.ic_pause, icon());
        assertTrue(service.getMediaPlayer().isPlaying());

        press(R.id.btnPlayPause);
        assertEquals(R.drawable.ic_play, icon());
        assertFalse(service.getMediaPlayer().isPlaying());
        // While playback is paused, the middle notification action offers Play.
        assertEquals("Play", notification().actions[1].title.toString());

        press(R.id.btnPlayPause);
        assertEquals(R.drawable.ic_pause, icon());
        assertTrue(service.getMediaPlayer().isPlaying());
        // Resuming keeps the same track.
        assertEquals(playing, song());

        // Broadcasting ACTION_STOP stops playback, and the screen's icon returns to play.
        main.sendBroadcast(new android.content.Intent(PlayerService.ACTION_STOP));
        idle(0);
        assertEquals(R.drawable.ic_play, icon());
        assertFalse(service.getMediaPlayer().isPlaying());

        press(R.id.btnPlayPause);
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.ic_pause, icon());
    }

    @Test
    public void playStillWorksAfterAThemeChangeRecreatesTheScreen() {
        // Picking a theme recreates the activity, so main has to be fetched again from the
        // controller.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuThemePink));
        idle(0);
        assertNotSame(main, screen.get());
        main = screen.get();
        press(R.id.btnPlayPause);
        assertTrue(PLAYLIST.contains(song()));
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void nextAndBackMoveOneTrackAndWrapAround() {
        press(R.id.btnPlayPause);
        int position = PLAYLIST.indexOf(song());
        // Presses back from the current index down to index -1. The expression (i + 15) % 15 maps
        // -1 to 14, so the last press checks the wrap from the first track to the last. For
        // example, starting at Drone (index 2), the presses give Beauty, Angels and then Waves.
        for (int i = position - 1; i >= -1; i--) {
            press(R.id.btnBack);
            assertEquals(PLAYLIST.get((i + 15) % 15), song());
        }
        assertEquals("Waves", song());
        // Next from the last track wraps around to the first.
        press(R.id.btnNext);
        assertEquals("Angels", song());
        press(R.id.btnNext);
        assertEquals("Beauty", song());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void completionMovesToTheNextTrack() {
        press(R.id.btnPlayPause);
        int position = PLAYLIST.indexOf(song());
        // 60000 ms reaches the end of the current track, and the extra 500 ms lets the next track
        // start. From Waves (index 14), (14 + 1) % 15 = 0 gives Angels.
        idle(60000);
        idle(500);
        assertEquals(PLAYLIST.get((position + 1) % 15), song());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void theMediaNotificationShowsTheSongAndItsThreeActions() {
        press(R.id.btnPlayPause);
        Notification notification = notification();
        assertEquals(main.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(song(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // There are three actions, in the order previous, play/pause, next.
        assertEquals(3, notification.actions.length);
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Pause", notification.actions[1].title.toString());
        assertEquals("Next", notification.actions[2].title.toString());
        assertEquals(PlayerService.ACTION_PREVIOUS, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(PlayerService.ACTION_PLAY_PAUSE, shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());

        String before = song();
        // Sending the Next action's saved intent stands in for tapping that action in the
        // notification.
        main.sendBroadcast(shadowOf(notification.actions[2].actionIntent).getSavedIntent());
        idle(500);
        assertNotEquals(before, song());
        // The notification is read again: its text now shows the new song.
        assertEquals(song(), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // One media session serves every track
        assertEquals(notification.extras.get(Notification.EXTRA_MEDIA_SESSION), notification().extras.get(Notification.EXTRA_MEDIA_SESSION));
    }

    @Test
    public void theTimerStepsThroughItsPresetsAndAFinishedTimerStops() {
        TextView countDown = main.findViewById(R.id.txtTimerRelax);
        // Each press of the timer button moves to the next preset, starting from 5 minutes.
        String[] presets = {"05:00 Minutes", "15:00 Minutes", "30:00 Minutes", "60:00 Minutes", "90:00 Minutes"};
        for (String preset : presets) {
            press(R.id.btnTimer);
            assertEquals(View.VISIBLE, countDown.getVisibility());
            assertEquals(preset, countDown.getText().toString());
        }
        // A sixth press, after 90 minutes, turns the timer off and hides the countdown.
        press(R.id.btnTimer);
        assertEquals(View.GONE, countDown.getVisibility());

        press(R.id.btnPlayPause);
        // After the timer has been turned off, the next press starts again at the 5-minute preset.
        press(R.id.btnTimer);
        assertTrue(service.getMediaPlayer().isPlaying());
        // Advancing the clock by 5 minutes runs the countdown to zero, which stops playback and
        // resets the icon.
        idle(5 * 60 * 1000);
        assertEquals("00:00 Minutes", countDown.getText().toString());
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.ic_play, icon());
    }
}
