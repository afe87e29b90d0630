/*
 * Renders a moderation question from an ordered list of TagData parts: TEXT parts as HTML text,
 * IMAGE parts from a saved file path, and VIDEO parts in an inline player. The player draws a
 * MediaPlayer on a SurfaceView and adds a play button and a seek bar. A Handler reruns
 * seekRunnable every 100 ms to move the bar and the time labels; tapping the surface pauses and
 * the button resumes. The owner must call onDestroy to stop that repeating runnable and release
 * the player.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ContentModerationQuestionView extends RelativeLayout implements View.OnClickListener {

    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private ImageView btnPlay;
    private SeekBar mSeekBar;
    private CustomTextView currentTime;
    private CustomTextView totalTime;
    private SurfaceHolder mSurfaceHolder;
    private ArrayList<TagData> questionStatment;
    /**
     * Handler bound to the thread that builds the view and used to repeat seekRunnable; its queued
     * posts keep running until they are removed.
     */
    private Handler mHandler = new Handler();

    public ContentModerationQuestionView(Context context, AttributeSet attrs, int defStyleAttr, ArrayList<TagData> questionStatment) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.content_question_view, this);
        this.questionStatment = questionStatment;
        setValues();
    }

    public ContentModerationQuestionView(Context context, ArrayList<TagData> questionStatment) {
        this(context, null, questionStatment);
    }

    public ContentModerationQuestionView(Context context, AttributeSet attrs, ArrayList<TagData> questionStatment) {
        this(context, attrs, 0, questionStatment);
    }

    private void setValues() {
        // Parts are handled in list order and unknown types are skipped. Each kind writes to one
        // fixed child view, so a later TEXT or IMAGE part replaces an earlier one of the same
        // kind.
        for (TagData tagData : questionStatment) {
            if(tagData.getType().equals("TEXT")) {
                showTextView(tagData.getData());
            } else if(tagData.getType().equals("VIDEO")) {
                showVideoView(tagData.getImageSavedPath());
            } else if(tagData.getType().equals("IMAGE")) {
                showImageView(tagData.getImageSavedPath());
            }
        }
    }

    private void showImageView(String imageSavedPath) {
        ImageView mQuestionImage = (ImageView) findViewById(R.id.question_view);
        mQuestionImage.setVisibility(VISIBLE);
        // The path becomes a Uri with no scheme, so ImageView loads it as a plain file path.
        Uri contentUri = new Uri.Builder().path(imageSavedPath).build();
        mQuestionImage.setImageURI(contentUri);
    }

    private void showVideoView(String videoSavedPath) {
        findViewById(R.id.texture_container).setVisibility(VISIBLE);
        // initView must run first, because setVideoListener attaches listeners to the views that
        // initView looks up.
        initView(videoSavedPath);
        setVideoListener();
    }

    private void setVideoListener() {
        btnPlay.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stopping updates while the thumb is dragged keeps seekRunnable from moving
                    // it under the finger.
                    stopSeekBar();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    stopSeekBar();
                    mMediaPlayer.pause();
                    // Converts the bar's 0–100 progress into a position rounded down to a whole
                    // second: progress 33 on a 10,000 ms video gives 3,300 ms, then 3,000 ms.
                    // Updates are posted again right away, and playback resumes from the
                    // seek-complete listener.
                    int currentTime = seekBar.getProgress() * mMediaPlayer.getDuration() / 100;
                    currentTime = currentTime / 1000 * 1000;
                    mMediaPlayer.seekTo(currentTime);
                    mHandler.post(seekRunnable);
                }
            });
    }

    private void initView(String videoSavedPath) {
        try {
            mSeekBar = (SeekBar) findViewById(R.id.seekBarVideo);
            btnPlay = (ImageView) findViewById(R.id.btnPlay);
            btnPlay.setVisibility(GONE);
            mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            currentTime = (CustomTextView) findViewById(R.id.txtStartTime);
            currentTime.setText(CommonUtils.findString("label_time_video", R.string.label_time_video));
            totalTime = (CustomTextView) findViewById(R.id.txtEndTime);
            totalTime.setText(CommonUtils.findString("label_time_video", R.string.label_time_video));
            // A second VIDEO part replaces the earlier player: its updates are cancelled and it is
            // released before a new one is made.
            if (mMediaPlayer != null) {
                mHandler.removeCallbacks(seekRunnable);
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            // After any seek the view returns to the playing state: onClick(btnPlay) hides the
            // button and turns tap-to-pause back on, then playback starts.
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    onClick(btnPlay);
                    mp.start();
                }
            });

            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                // The player gets its display only when the surface is created, which can happen
                // after start below.
                public void surfaceCreated(SurfaceHolder surfaceholder) {
                    mMediaPlayer.setDisplay(surfaceholder);
                }

                public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
                }

                public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                }
            });
            mMediaPlayer.setDataSource(videoSavedPath);
            // prepare is synchronous, so the duration is known before seekRunnable first runs.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mHandler.post(seekRunnable);
        } catch (IOException ioe) {
            AMLog.e(ioe);
            findViewById(R.id.texture_container).setVisibility(GONE);
        }
    }

    private void showTextView(String data) {
        CustomTextView mStatementTextView = (CustomTextView)findViewById(R.id.question_text);
        mStatementTextView.setVisibility(VISIBLE);
        // Html.fromHtml interprets tags in the TEXT data, so markup shows as formatting rather
        // than as literal text.
        mStatementTextView.setText(Html.fromHtml(data));
    }

    @Override
    public void onClick(View v) {
        // Tapping the video pauses it and shows the play button. The surface listener is removed
        // so that only the button resumes playback, and it is attached again on resume.
        if (v == mSurfaceView) {
            mSurfaceView.setOnClickListener(null);
            mMediaPlayer.pause();
            btnPlay.setVisibility(VISIBLE);
        } else if (v == btnPlay) {
            btnPlay.setVisibility(GONE);
            mMediaPlayer.start();
            mSurfaceView.setOnClickListener(this);
        }
    }

    private void stopSeekBar() {
        mHandler.removeCallbacks(seekRunnable);
    }

    /**
     * Posts itself again before updating the labels, so it runs every 100 ms, even while paused,
     * until stopSeekBar or onDestroy removes it.
     */
    private Runnable seekRunnable = new Runnable() {
        public void run(){
            long totalDuration = mMediaPlayer.getDuration();
            long currentDuration = mMediaPlayer.getCurrentPosition();
            // Progress is a percentage: 30,000 ms of a 120,000 ms video sets the bar to 25.
            mSeekBar.setProgress((int) ((currentDuration*1.0f/totalDuration) * 100));
            mHandler.postDelayed(this, 100);
            ContentModerationQuestionView.this.currentTime.setText(milliSecondsToTimer(currentDuration));
            ContentModerationQuestionView.this.totalTime.setText(milliSecondsToTimer(totalDuration));
        }
    };

    /**
     * Formats as [h:]m:ss, with hours and minutes not padded: 65,000 ms gives 1:05 and 3,725,000
     * ms gives 1:2:05. The hours part appears only when there is at least one full hour.
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    public void onDestroy(Activity activity) {
        // Cancels seekRunnable before releasing, since the runnable calls into mMediaPlayer on
        // every tick.
        mHandler.removeCallbacks(seekRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
