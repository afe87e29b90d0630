/*
 * Plays a local audio clip with a read-only seek bar, an elapsed-time label and a total-length
 * label. buildView or buildViewForTutorial releases any earlier MediaPlayer, prepares a new one
 * and starts it, and starting turns the play button grey. While it plays, a self-reposting
 * runnable sends a poll message every 500 ms to a Handler, which updates the elapsed label and the
 * seek bar in whole seconds. stopPlayer halts polling, fills the bar and re-enables the play
 * button for a replay, and detaching from the window releases the player.
 */
package com.norrolio.testamcatlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class CallLeftView extends FrameLayout {
    private MediaPlayer mediaPlayer;
    private DecimalFormat decimalFormat;
    private SeekBar seekBarAudio;
    private ImageButton imgBtnPlayAudio;
    private CustomTextView textTimerStart;
    private CustomTextView textTimerEnd;
    private int totalAudioDuration;
    /**
     * Counts starts made through onStartMediaPlayer: the automatic start in buildView and each
     * replay click. Tutorial starts are not counted.
     */
    private int playCount;
    private Tracker mTracker;

    public CallLeftView(Context context) {
        this(context, null);
    }

    public CallLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    @TargetApi(21)
    public CallLeftView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context, attrs, defStyle, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        inflate(context, R.layout.view_call_audio_simu, this);
        seekBarAudio = (SeekBar) findViewById(R.id.seekBar_call_simu);

        imgBtnPlayAudio = (ImageButton) findViewById(R.id.imageButtonCallAudioPlay);

        textTimerStart = (CustomTextView) findViewById(R.id.text_call_audio_start_timer);
        textTimerStart.setText(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02));

        textTimerEnd = (CustomTextView) findViewById(R.id.text_call_audio_end_timer);
        textTimerEnd.setText(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02));

        // Consuming every touch event keeps the user from dragging the seek bar, so progress moves
        // only through polling.
        seekBarAudio.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //inactivate seekbar touch
                return true;
            }
        });

        imgBtnPlayAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("image button play");
                // The analytics event is sent on every click, before checking whether a player
                // exists.
                mTracker = BaseAnalytics.getDefaultTracker(getContext().getApplicationContext());
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_replay_button_cta", R.string.category_replay_button_cta)).build());

                if (mediaPlayer != null) {
                    onStartMediaPlayer();
                }
            }
        });

    }

    private final int MSG_POLL_MEDIA_PLAYER = 7002;
    private Handler mHandler;
    /**
     * Sends one poll message at once and reposts itself every 500 ms on mHandler, so mHandler must
     * exist before run is first called; each start path calls initializeHandler first.
     */
    private Runnable pollMediaPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            Message mess = mHandler.obtainMessage();
            mess.what = MSG_POLL_MEDIA_PLAYER;
            mHandler.sendMessage(mess);
            mHandler.postDelayed(pollMediaPlayerRunnable, 500);
        }
    };


    private void initializeHandler() {
        // A handler is created the first time playback starts. Once created, it is reused.
        if (mHandler == null) {
            // The no-argument Handler binds to the looper of the thread that creates it, which is
            // the thread that first starts playback.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_POLL_MEDIA_PLAYER:
                            AMLog.d("media player progress: " + mediaPlayer.getCurrentPosition());
                            // Position is in milliseconds and is cut to whole seconds. For
                            // example, 125,400 ms gives 125 s, shown as 02 and 05 and set as
                            // progress 125 on a bar whose max is also in seconds.
                            int timeC = mediaPlayer.getCurrentPosition() / 1000;
                            int min = getMin(timeC);
                            int sec = getSec(timeC);
                            decimalFormat = new DecimalFormat("00");
                            textTimerStart.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(min), decimalFormat.format(sec)));
                            seekBarAudio.setProgress(timeC);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    public void buildView(String audioFilename, AudioPlayListener listener) {
        try {
            File file = new File(audioFilename);
            if (file.exists()) {
                releasePlayer();
                // MediaPlayer.create returns null when the player cannot be created; the next line
                // then throws NullPointerException, which is caught below and reported through
                // listener.onAudioError.
                mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(file));
                mediaPlayer.setOnCompletionListener(listener);
                onStartMediaPlayer();
            } else {
                // A missing file is only logged, and the listener is not told.
                AMLog.d("audio file does not exist");
            }
        } catch (NullPointerException ex) {
            AMLog.e(ex);
            ex.printStackTrace();
            listener.onAudioError(ex);
        }
    }


    public void buildViewForTutorial(boolean isStart, AssetFileDescriptor afd, AudioPlayListener listener) {

        try {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            // Reads only the asset's byte range from the shared descriptor, and the descriptor is
            // closed once the data source is set.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            if (listener != null) {
                mediaPlayer.setOnCompletionListener(listener);
            }
            // prepare is synchronous, so the duration read next is available; an IOException here
            // is only logged.
            mediaPlayer.prepare();
            totalAudioDuration = mediaPlayer.getDuration();

            // The play button stays grey and unclickable until stopPlayer re-enables it, even when
            // isStart is false.
            setPlayButtonDrawable(false);

            // getDuration returns -1 when no duration is known; then the labels and the bar range
            // are left as they were.
            if (totalAudioDuration > -1) {
                int totalExamTimeInSec = totalAudioDuration / 1000;
                int min = getMin(totalExamTimeInSec);
                int sec = getSec(totalExamTimeInSec);

                decimalFormat = new DecimalFormat("00");
                // The elapsed label gets 00 for both fields and the end label gets the full
                // length. For example, 95,000 ms gives 95 s, shown as 01 and 35.
                textTimerStart.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02),
                        decimalFormat.format(0), decimalFormat.format(0)));

                textTimerEnd.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02),
                        decimalFormat.format(min), decimalFormat.format(sec)));

                seekBarAudio.setMax(totalExamTimeInSec);
                seekBarAudio.setClickable(false);

            }
            // With isStart false the player is prepared but not started, and no polling begins.
            if (isStart) {
                mediaPlayer.start();
                initializeHandler();
                pollMediaPlayerRunnable.run();
            }


        } catch (NullPointerException NPE) {
            AMLog.e(NPE);
            NPE.printStackTrace();
            listener.onAudioError(NPE);
        } catch (IOException e) {
            AMLog.e(e);
        }

    }


    /**
     * true makes the button clickable and tints it blue; false makes it unclickable and grey. The
     * same play icon is used in both cases.
     */
    private void setPlayButtonDrawable(boolean isEnable) {

        Drawable playDrawable = CommonUtils.getDrawable(getContext(), R.drawable.ic_call_play);
        imgBtnPlayAudio.setClickable(isEnable);
        if (!isEnable) {
            imgBtnPlayAudio.setColorFilter(CommonUtils.getColor(getContext().getResources(), R.color.shl_gray));
        } else {
            imgBtnPlayAudio.setColorFilter(CommonUtils.getColor(getContext().getResources(), R.color.new_theme_blue_color));
        }
        imgBtnPlayAudio.setImageDrawable(playDrawable);

    }

    private void onStartMediaPlayer() {
        playCount++;
        totalAudioDuration = mediaPlayer.getDuration();


        setPlayButtonDrawable(false);
        // With an unknown duration the play count still rises but playback does not start.
        if (totalAudioDuration > -1) {
            int totalExamTimeInSec = totalAudioDuration / 1000;
            int min = getMin(totalExamTimeInSec);
            int sec = getSec(totalExamTimeInSec);

            decimalFormat = new DecimalFormat("00");

            textTimerEnd.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(min), decimalFormat.format(sec)));
            seekBarAudio.setMax(totalExamTimeInSec);
            mediaPlayer.start();
            initializeHandler();
            pollMediaPlayerRunnable.run();
            seekBarAudio.setClickable(false);
        }
    }

    public void stopPlayer() {
        AMLog.d("Stop player");
        if (mediaPlayer != null) {
            // Rewinds only while playing, so a replay starts from the beginning; a paused or
            // finished player is left as it is.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }

            // A non-null handler means playback was started at least once. The bar and the elapsed
            // label are then set to the full length, not the position reached.
            if (mHandler != null) {
                mHandler.removeCallbacks(pollMediaPlayerRunnable);
                int timePlayed = totalAudioDuration / 1000;
                int min = getMin(timePlayed);
                int sec = getSec(timePlayed);

                seekBarAudio.setProgress(timePlayed);
                setPlayButtonDrawable(true);
                textTimerStart.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(min), decimalFormat.format(sec)));
            }
        }
    }


    /**
     * Whole minutes of a second count, e.g. 125 gives 2; getSec gives the remainder, 5.
     */
    private int getMin(int time) {
        return time / 60;
    }

    private int getSec(int time) {
        return time % 60;
    }

    public int getPlayCount() {
        return playCount;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    private void releasePlayer() {
        if (mHandler != null) {
            // Both the pending runnable and any queued poll message are removed, so handleMessage
            // never runs against the player that is released and set to null below.
            mHandler.removeCallbacks(pollMediaPlayerRunnable);
            mHandler.removeMessages(MSG_POLL_MEDIA_PLAYER);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
