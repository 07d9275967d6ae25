/*
 * Runs background audio playback as an Android Service that streams one of a fixed list of fifteen
 * remote tracks through a MediaPlayer and shows its state in a media-style notification. Clients
 * in the same process bind through LocalBinder to reach the instance, and they register a
 * PlayerServiceActionListener to hear about prepared and play/pause events. The notification
 * buttons send broadcasts, and the receiver routes them to play, pause, previous, next and stop;
 * each of these loads a track with prepareAsync and rewrites the notification's middle action.
 * Playback actually starts in onPrepared, which also builds the notification, and completion
 * advances to the next track. initPlayer acquires the player, a partial wake lock and a Wi-Fi lock
 * together, and flushPlayer releases them together, so the two are called in pairs.
 */
package com.talmetix.sleepy.controlador.player;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.talmetix.sleepy.MainActivity;
import com.talmetix.sleepy.R;
import com.talmetix.sleepy.modelo.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Broadcast actions carried by the notification buttons' PendingIntents; the receiver built in
     * registerReceiver matches on exactly these strings.
     */
    public static final String ACTION_PLAY_PAUSE = "com.sleepy.ACTION_PLAY";
    public static final String ACTION_PREVIOUS = "com.sleepy.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.sleepy.ACTION_NEXT";
    public static final String ACTION_STOP = "com.sleepy.ACTION_STOP";
    private static final int NOTIFICATION_ID = 11;
    private static final String CHANEL_ID = "Media Player";
    private static final String WL_TAG = "sleepy:playerService";
    /**
     * Filled once in onCreate with fifteen entries, so valid indices run from 0 to 14.
     */
    private List<Song> playList;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wl;
    /**
     * Index of the current track in playList; previous and next wrap it using the fixed bounds 0
     * and 14.
     */
    private int playlistPos = 0;
    private boolean initalState = true;
    private Song song;
    /**
     * Selects play()'s branch: false loads and prepares a new track, true resumes the current one;
     * pause() sets it to true and flushPlayer, which drops the paused track, back to false.
     */
    private boolean isPaused = false;
    private PlayerServiceActionListener playerServiceActionListener;
    private MediaPlayer mediaPlayer;
    private BroadcastReceiver broadcastReceiverPlayer;
    private NotificationManagerCompat notificationManagerCompat;
    /**
     * Kept so that action slot 1 can be replaced and the notification rebuilt; it stays null until
     * the first onPrepared runs createNotification.
     */
    private NotificationCompat.Builder notification;
    private MediaSession mediaSession;
    private final IBinder mBinder = new LocalBinder();

    public void setPlayerServiceOnPreparedListener(final PlayerServiceActionListener playerServiceActionListener) {
        this.playerServiceActionListener = playerServiceActionListener;
    }

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Hands bound clients the service instance itself, so they call its public methods directly
     * rather than through IPC.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playList = new ArrayList<>();
        playList.add(new Song("Angels", "https://media.example/sounds/angels.mp3"));
        playList.add(new Song("Beauty", "https://media.example/sounds/beauty.mp3"));
        playList.add(new Song("Drone", "https://media.example/sounds/drone.mp3"));
        playList.add(new Song("Falling", "https://media.example/sounds/falling.mp3"));
        playList.add(new Song("Frozen", "https://media.example/sounds/frozen.mp3"));
        playList.add(new Song("Gymnopedie", "https://media.example/sounds/gymnopedie.mp3"));
        playList.add(new Song("Passing", "https://media.example/sounds/passing.mp3"));
        playList.add(new Song("Rain", "https://media.example/sounds/rain.mp3"));
        playList.add(new Song("Reflection", "https://media.example/sounds/reflection.mp3"));
        playList.add(new Song("Sea", "https://media.example/sounds/sea.mp3"));
        playList.add(new Song("Serenity", "https://media.example/sounds/serenity.mp3"));
        playList.add(new Song("Shattered", "https://media.example/sounds/shattered.mp3"));
        playList.add(new Song("Thunder", "https://media.example/sounds/thunder.mp3"));
        playList.add(new Song("Twinkle", "https://media.example/sounds/twinkle.mp3"));
        playList.add(new Song("Waves", "https://media.example/sounds/waves.mp3"));

        // The locks are only created here; initPlayer acquires them and flushPlayer releases them.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WL_TAG);
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
            .createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiPlayerLock");

        // The receiver stays registered for the service's whole lifetime and is unregistered in
        // onDestroy.
        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Every start command discards any existing player and its locks before creating a
            // fresh idle player, so repeated starts release once and acquire once.
            flushPlayer();
            initPlayer();
        } catch (Exception e){ e.printStackTrace(); }

        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            flushPlayer();
            playerServiceActionListener = null;
            unregisterReceiver(broadcastReceiverPlayer);
            if (mediaSession != null) mediaSession.release();
            if (wl != null) wl.release();
        } catch (Exception e) { e.printStackTrace(); }
        super.onDestroy();
    }

    /**
     * Creates an idle player wired to this service's callbacks; setWakeMode keeps the CPU awake
     * while it plays. It also acquires the service's own wake and Wi-Fi locks, which flushPlayer
     * must balance.
     */
    void initPlayer(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        wl.acquire();
        wifiLock.acquire();
    }

    void registerReceiver(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory("android.intent.category.DEFAULT");
        intentFilter.addAction(PlayerService.ACTION_PLAY_PAUSE);
        intentFilter.addAction(PlayerService.ACTION_PREVIOUS);
        intentFilter.addAction(PlayerService.ACTION_NEXT);
        intentFilter.addAction(PlayerService.ACTION_STOP);

        broadcastReceiverPlayer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull throws on a broadcast with no action; the filter admits only the
                // four actions handled below.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case ACTION_PLAY_PAUSE:
                        // After flushPlayer or stop the field can be null, so a fresh player is
                        // created before play() uses it.
                        if (mediaPlayer != null){
                            if (mediaPlayer.isPlaying()) pause();
                            else play();
                        } else { initPlayer(); play(); }
                        break;
                    case ACTION_PREVIOUS: previous(); break;
                    case ACTION_NEXT: next(); break;
                    case ACTION_STOP: stop(); break;
                }
            }
        };
        registerReceiver(broadcastReceiverPlayer, intentFilter);
    }

    @SuppressLint("RestrictedApi")
    private void previous() {
        flushPlayer();
        // flushPlayer has just set mediaPlayer to null, so validatePlayer takes its initPlayer
        // branch and creates a new player with new locks.
        validatePlayer();
        // Wraps backwards, so from position 0 it moves to 14, the last of the fifteen songs.
        if (playlistPos == 0) playlistPos = 14; else playlistPos--;
        song = playList.get(playlistPos);
        try {
            mediaPlayer.setDataSource(song.getUrl());
            mediaPlayer.prepareAsync();
            // Slot 1 is the play/pause button, the second action added in createNotification.
            notification.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_pause, "Pause", getPlayPausePendingIntent()));
            notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
        } catch (Exception e) { e.printStackTrace(); }
    }

    @SuppressLint("RestrictedApi")
    private void play(){
        if (!isPaused){
            try {
                // Math.random() is in [0,1), so multiplying by the list's size and truncating gives
                // 0 to 14; for example 0.99 becomes 14.
                playlistPos = (int) (Math.random() * playList.size());
                song = playList.get(playlistPos);
                mediaPlayer.setDataSource(song.getUrl());
                // Playback does not start here; onPrepared starts it once the stream is ready.
                mediaPlayer.prepareAsync();
                notification.setOngoing(true)
                    .mActions.set(1, new NotificationCompat.Action(R.drawable.ic_play, "Play", getPlayPausePendingIntent()));
                notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            // Resume branch: the listener is told before start(), and the player continues from
            // where pause() left it.
            if (playerServiceActionListener != null) playerServiceActionListener.onPlayPause(true, song);
            mediaPlayer.start();
            notification.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_pause, "Pause", getPlayPausePendingIntent()));
            notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
        }
    }

    @SuppressLint("RestrictedApi")
    private void pause(){
        // The flag is set first so that the next play() resumes instead of loading a random track.
        isPaused = true;
        notification.setOngoing(false)
            .mActions.set(1, new NotificationCompat.Action(R.drawable.ic_play, "Play", getPlayPausePendingIntent()));
        notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
        if (playerServiceActionListener != null) playerServiceActionListener.onPlayPause(false, song);
        // The guard skips pause() when there is no player or it is not playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @SuppressLint("RestrictedApi")
    private void next() {
        flushPlayer();
        validatePlayer();
        // Wraps forward, so from position 14 it returns to 0.
        if (playlistPos == 14) playlistPos = 0; else playlistPos++;
        song = playList.get(playlistPos);
        try {
            mediaPlayer.setDataSource(song.getUrl());
            mediaPlayer.prepareAsync();
            notification.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_pause, "Pause", getPlayPausePendingIntent()));
            notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
        } catch (Exception e) { e.printStackTrace(); }
    }

    @SuppressLint("RestrictedApi")
    private void stop() {
        // notification stays null until the first onPrepared, so a stop before any track has
        // played skips the notification update.
        if (notification != null){
            notification.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_play, "Play", getPlayPausePendingIntent()));
            notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
        }
        // The listener receives the current song through onPrepared and then a not-playing state.
        if (playerServiceActionListener != null) {
            playerServiceActionListener.onPrepared(song);
            playerServiceActionListener.onPlayPause(false, song);
        }
        // Both branches end with a fresh idle player and re-acquired locks; a playing player is
        // stopped first.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                flushPlayer();
                initPlayer();
            } else {
                flushPlayer();
                initPlayer();
            }
        }
    }

    /**
     * Releases an existing player; when none exists, it creates one through initPlayer.
     */
    void validatePlayer() { if (mediaPlayer != null) mediaPlayer.release(); else initPlayer(); }

    /**
     * Releases the player and sets the field to null so that later null checks see that no player
     * exists. The lock releases share the try, so an exception is printed rather than propagated.
     */
    public void flushPlayer(){
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPaused = false;
            wl.release();
            wifiLock.release();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Channels exist only on API 26 and later; this one is silent, with no lights or vibration.
     * Creating a channel whose ID already exists leaves it in place, so calling this on every
     * prepare is harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final CharSequence name = getResources().getString(R.string.notificationPlayerChannelName);
            final NotificationChannel notificationChannel = new NotificationChannel(
                getResources().getString(R.string.notificationPlayerChannelID), name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(getResources().getString(R.string.notificationPlayerChannelDescription));
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void createNotification(){
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification body reopens MainActivity as a launcher entry.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notification = new NotificationCompat.Builder(getApplicationContext(), getResources().getString(R.string.notificationPlayerChannelID));
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getResources().getString(R.string.app_name));
        notification.setContentText(song.getName());
        notification.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // The order of the addAction calls fixes the indices 0, 1 and 2 that
        // setShowActionsInCompactView and the mActions.set(1, ...) calls depend on.
        notification.addAction(R.drawable.ic_skip_previous, "Previous", getPreviousPendingIntent());
        notification.addAction(R.drawable.ic_pause, "Pause", getPlayPausePendingIntent());
        notification.addAction(R.drawable.ic_skip_next, "Next", getNextPendingIntent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the style is tied to the token of one MediaSession, made on the
            // first track and released in onDestroy.
            if (mediaSession == null) mediaSession = new MediaSession(this,"MediaSession");
            notification.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(MediaSessionCompat.Token.fromToken(mediaSession.getSessionToken())));
        } else {
            notification.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0,1,2));
        }
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notification.setContentIntent(pendingIntent);
        notification.setOngoing(true);
        // The manager is assigned only here, so notify calls elsewhere depend on onPrepared having
        // run at least once.
        notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * All three use request code 0, but their intents differ by action, so Android keeps them as
     * separate PendingIntents instead of merging them.
     */
    private PendingIntent getPlayPausePendingIntent() { return PendingIntent.getBroadcast(this, 0, new Intent(ACTION_PLAY_PAUSE), 0); }
    private PendingIntent getPreviousPendingIntent() { return PendingIntent.getBroadcast(this, 0, new Intent(ACTION_PREVIOUS), 0); }
    private PendingIntent getNextPendingIntent() { return PendingIntent.getBroadcast(this, 0, new Intent(ACTION_NEXT), 0); }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The channel and notification are rebuilt on each prepare, so the content text shows the
        // song that was just loaded.
        createNotificationChannel(); createNotification();
        // Prepared tracks start immediately; the action is then set to Pause and listeners are
        // told that playback began.
        mp.start();
        notification.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_pause, "Pause", getPlayPausePendingIntent()));
        notificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
        if (playerServiceActionListener != null) {
            playerServiceActionListener.onPrepared(song);
            playerServiceActionListener.onPlayPause(true, song);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) { next(); }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only the server-died error re-creates a player here; flushPlayer releases the dead player
        // and its locks, so initPlayer's new locks stay balanced.
        if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            if (mp != null) {
                flushPlayer();
                initPlayer();
            }
        }
        // Returning false makes MediaPlayer call the OnCompletionListener, so an error also leads
        // to next().
        return false;
    }

    /**
     * Callbacks to a bound client: onPrepared reports the loaded song, and onPlayPause reports
     * whether playback is now running.
     */
    public interface PlayerServiceActionListener{
        void onPrepared(Song song);
        void onPlayPause(boolean start, Song song);
    }
}
