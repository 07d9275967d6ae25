/*
 * Drives the relax screen: it binds to the player service to get its prepared and play/pause
 * callbacks, sends playback commands to that service as broadcasts, and runs a sleep timer that
 * broadcasts a stop when it runs out. The binding is made in onStart and released in onDestroy,
 * and the fragment registers itself as listener in onServiceConnected. The timer button steps
 * through a fixed list of durations and restarts the countdown at each step. Button clicks and
 * service callbacks both update the shared countdown text, song title and buffering spinner.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.controlador.player.PlayerService;
import com.talmetix.sleepy.modelo.Song;

import java.util.Locale;
import java.util.Objects;

import me.ibrahimsn.particle.ParticleView;

public class Relax extends Fragment implements View.OnClickListener, PlayerService.PlayerServiceActionListener {

    private TextView txtCountDown, txtSongTitleRelax;
    /**
     * Timer durations in milliseconds: off, then 5, 15, 30, 60 and 90 minutes. Index 0 means no
     * timer; the timer button moves through indexes 1 to 5 and then wraps back to 0.
     */
    private static final long timeList[] = {0, 300000, 900000, 1800000, 3600000, 5400000};
    private int indexTimeList = 0;
    private ImageView btnPlayPause;
    private Vibrator vibrator;
    /**
     * timeLeft is overwritten on every tick and is the value the countdown text is formatted from.
     */
    private long startTime = 0, timeLeft;
    private CountDownTimer mCountDownTimer;
    private boolean mConuntDownTimerIsRunning = false, isBound = false, isPlaying= false;
    private ParticleView particleView;
    private ProgressBar progressBar;
    private PlayerService playerService;

    /**
     * Gets the service through its local binder and registers this fragment for its prepared and
     * play/pause callbacks; on disconnect only the reference is dropped.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            playerService = ((PlayerService.LocalBinder) service).getService();
            playerService.setPlayerServiceOnPreparedListener(Relax.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playerService = null;
        }
    };

    /**
     * isBound is set as soon as bindService returns without throwing, before onServiceConnected
     * has delivered the service, so playerService can still be null while isBound is true.
     */
    private void doBindService() {
        try {
            Objects.requireNonNull(getActivity()).bindService(new Intent(getContext(), PlayerService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
            isBound = true;
        } catch (Exception e) {
            e.printStackTrace();
            isBound = false;
        }
    }

    /**
     * Unbinds only when a bind was recorded, so repeated calls do nothing; if unbindService
     * throws, isBound stays true.
     */
    private void doUnbindService() {
        try {
            if (isBound) {
                if (playerService != null) {
                    playerService = null;
                }
                Objects.requireNonNull(getActivity()).unbindService(mConnection);
                isBound = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relax, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vibrator = (Vibrator) Objects.requireNonNull(getActivity()).getSystemService(Context.VIBRATOR_SERVICE);
        txtCountDown = getActivity().findViewById(R.id.txtTimerRelax);
        ImageView btnTimer = getActivity().findViewById(R.id.btnTimer);
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(50);
                // Example: at index 2 (15 minutes) a tap moves to index 3 and counts down from
                // 1800000 ms; at index 5 (90 minutes) the check fails, so the tap resets to index
                // 0, hides the countdown and cancels the timer.
                if (indexTimeList >= 0 && indexTimeList < 5) {
                    indexTimeList++;
                    startTime = timeList[indexTimeList];
                    timeLeft = startTime;
                    txtCountDown.setVisibility(View.VISIBLE);
                    // The running timer is cancelled before a new one starts; otherwise the old
                    // countdown would keep ticking and its onFinish would still broadcast a stop.
                    stopTimer();
                    startTimer();
                } else {
                    indexTimeList = 0;
                    startTime = timeList[indexTimeList];
                    txtCountDown.setVisibility(View.GONE);
                    stopTimer();
                }
            }
        });
        particleView = getActivity().findViewById(R.id.particleView);
        Typeface font = ResourcesCompat.getFont(Objects.requireNonNull(getActivity()), R.font.raleway_regular);
        Typeface fontBold = ResourcesCompat.getFont(Objects.requireNonNull(getActivity()), R.font.raleway_bold);
        txtCountDown.setTypeface(font);
        TextView txtTitleRelax = getActivity().findViewById(R.id.txtTitleRelax);
        TextView txtSubtitleRelax = getActivity().findViewById(R.id.txtSubtitleRelax);
        txtTitleRelax.setTypeface(font);
        txtSubtitleRelax.setTypeface(fontBold);
        txtSongTitleRelax = getActivity().findViewById(R.id.txtSongTitleRelax);
        txtSongTitleRelax.setTypeface(font);
        txtSongTitleRelax.setVisibility(View.INVISIBLE);
        ImageView btnBack = getActivity().findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnPlayPause = getActivity().findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);
        ImageView btnNext = getActivity().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        progressBar = getActivity().findViewById(R.id.progressBufferRelax);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        /*LOCAL BIND*/
        // Bound once per fragment, however often it starts; onDestroy unbinds.
        try {
            if (!isBound) doBindService();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding both pauses the particle animation and removes it from layout; showing
            // restores visibility before resuming.
            particleView.pause();
            particleView.setVisibility(View.GONE);
        } else {
            particleView.setVisibility(View.VISIBLE);
            particleView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        particleView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        particleView.resume();
    }

    @Override
    public void onDestroy() {
        // Unbinds only, so the service and its receiver stay for a recreated screen; once no
        // screen is bound the system ends the service, and its own onDestroy releases the player.
        doUnbindService();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Each control sends its action as a broadcast instead of calling playerService, so these
        // clicks do not depend on the binding having connected.
        switch (view.getId()) {
            case R.id.btnBack:
                intent = new Intent(PlayerService.ACTION_PREVIOUS);
                getActivity().sendBroadcast(intent);
                break;
            case R.id.btnPlayPause:
                intent = new Intent(PlayerService.ACTION_PLAY_PAUSE);
                getActivity().sendBroadcast(intent);

                break;
            case R.id.btnNext:
                intent = new Intent(PlayerService.ACTION_NEXT);
                getActivity().sendBroadcast(intent);
                break;
        }
        // The spinner is shown after each of the three buttons and stays until the service answers
        // through onPrepared or onPlayPause, which hide it.
        progressBar.setVisibility(View.VISIBLE);

    }

    private void startTimer() {
        mConuntDownTimerIsRunning = true;
        // Counts down from timeLeft with one tick per second; each tick writes the remaining time
        // back into timeLeft so the text follows it.
        mCountDownTimer = new CountDownTimer(timeLeft, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                // When the countdown ends a stop broadcast is sent; a failure there, such as
                // getActivity returning null once the fragment is detached, is printed and
                // ignored.
                mConuntDownTimerIsRunning = false;
                updateCountDownText();
                try {
                    Intent intent = new Intent(PlayerService.ACTION_STOP);
                    getActivity().sendBroadcast(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void stopTimer() {
        // cancel is only called on a running timer; the flag is cleared in either case.
        if (mConuntDownTimerIsRunning) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mConuntDownTimerIsRunning = false;
    }

    private void updateCountDownText() {
        // Whole seconds are split into minutes and seconds: 65400 ms gives 65 s, shown as 01:05
        // Minutes; the 90-minute setting shows 90:00 Minutes because minutes are never folded into
        // hours.
        int minutes = (int) (timeLeft / 1000) / 60;
        int seconds = (int) (timeLeft / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d Minutes", minutes, seconds);
        txtCountDown.setText(timeLeftFormatted);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onPrepared(Song song) {
        // A null song leaves the title and spinner as they are; otherwise the title is revealed
        // with its animation and the spinner hidden.
        if (song != null) {
            try {
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.song_title_anim);
                txtSongTitleRelax.setVisibility(View.VISIBLE);
                txtSongTitleRelax.startAnimation(animation1);
                txtSongTitleRelax.setText(song.getName());
                progressBar.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onPlayPause(boolean isPlaying, Song song) {
        // The icon shows pause while playing and play otherwise; the spinner shown by onClick is
        // hidden whichever state arrives.
        this.isPlaying = isPlaying;
        try {
            if (isPlaying) {
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
