/*
 * Builds the timer panel for a video interview question from timer_progress_layout: a status text,
 * a remaining-time text, a progress bar and a record/play wave view. The inflated tree is not
 * added to this LinearLayout. Callers take its root group from getTimerProgressView, which fills
 * the bar and time text with a duration and sets the prepare or recording status. Later calls
 * drive the same child views: updateProgressbar moves the bar, updateUI switches the status, and
 * setupPlayAudioUI and setupUIForCountDown recolor and refill the bar.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class TimerProgressViewVideoInterview extends LinearLayout {

    /**
     * The application context is used for inflating and for color lookups.
     */
    private Context appContext;
    private Activity activity;
    private ViewGroup timerProgressView;
    private CustomTextView ctv_currentState, ctv_timeRemaining;
    private RecordPlayView recordPlayView;
    private ProgressBar progressBar;
    private ConstraintLayout timerConstraintView;


    public TimerProgressViewVideoInterview(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the children are found on this detached tree rather than
        // through this view.
        View view = inflate(appContext, R.layout.timer_progress_layout, null);
        timerProgressView = view.findViewById(R.id.main_linear_layout);
        timerConstraintView = view.findViewById(R.id.timerContainerView);
        ctv_currentState = view.findViewById(R.id.ctv_currentInterviewStatus);
        ctv_currentState.setText(CommonUtils.findString("autoview_v2_prepare", R.string.autoview_v2_prepare));
        ctv_timeRemaining = view.findViewById(R.id.ctv_timeRemaining);
        progressBar = view.findViewById(R.id.progressbar_video_interview);
        recordPlayView = view.findViewById(R.id.wave_record_view);
    }

    /**
     * The bar and time text are filled first, then the status is chosen; the same root group is
     * returned on every call.
     */
    public ViewGroup getTimerProgressView(int maxTime, boolean shouldRecord) {
        setThinkingTime(maxTime);
        if (shouldRecord) {
            setupRecordingUI();
        } else {
            setupPrepareUI();
        }
        return timerProgressView;
    }

    private void setupPrepareUI() {
        ctv_currentState.setText(CommonUtils.findString("autoview_v2_prepare", R.string.autoview_v2_prepare));
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.shl_blue)));
    }

    private void setupRecordingUI() {
        ctv_currentState.setText(CommonUtils.findString("autoview_v2_recording", R.string.autoview_v2_recording));
    }

    /**
     * Prepare mode also shows the bar in blue; recording mode changes only the status text and
     * leaves the bar as it was.
     */
    public void updateUI(boolean shouldRecord, int maxTime) {
        if (shouldRecord) {
            setupRecordingUI();
        } else {
            setupPrepareUI();
        }
    }

    public void setThinkingTime(int prepareTimerValue) {

        // formatElapsedTime turns seconds into clock text, so 90 becomes "01:30". Max, progress
        // and secondary progress are set equal so the bar starts full.
        ctv_timeRemaining.setText(DateUtils.formatElapsedTime(prepareTimerValue));
        progressBar.setMax(prepareTimerValue);
        progressBar.setProgress(prepareTimerValue);
        progressBar.setSecondaryProgress(prepareTimerValue);
    }

    /**
     * The bar position and the time text both come from the one argument: 30 sets progress 30 and
     * shows "00:30".
     */
    public void updateProgressbar(int timeElapsed) {
        progressBar.setProgress(timeElapsed);
        ctv_timeRemaining.setText(DateUtils.formatElapsedTime(timeElapsed));

    }

    public void showViews() {
        progressBar.setVisibility(VISIBLE);
        timerConstraintView.setVisibility(VISIBLE);
    }


    public void hideViews() {
        progressBar.setVisibility(GONE);
        timerConstraintView.setVisibility(GONE);
    }

    public void stopAnimating() {

    }

    /**
     * The wave view takes the bar's place while recording.
     */
    public RecordPlayView showWaveRecorder() {
        progressBar.setVisibility(GONE);
        recordPlayView.setVisibility(VISIBLE);
        return recordPlayView;
    }

    public void setupPlayAudioUI(int maxDuration ) {
        progressBar.setVisibility(VISIBLE);
        timerConstraintView.setVisibility(GONE);
        progressBar.setMax(maxDuration);
        progressBar.setProgress(maxDuration);
        progressBar.setSecondaryProgress(maxDuration);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.shl_green)));
        // The timer runs one second longer than maxDuration, and each tick sets the progress to
        // the whole seconds left. ProgressBar clamps values above max, so with maxDuration 5 the
        // first tick, at six seconds, keeps the bar full. onFinish does nothing, so the bar keeps
        // the last tick's value.
        new CountDownTimer((maxDuration+1)*1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }
    /**
     * Shows the bar full in red, with the status cleared and the whole duration as text.
     */
    public void setupUIForCountDown(int maxDuration) {
        progressBar.setVisibility(VISIBLE);
        timerConstraintView.setVisibility(VISIBLE);
        progressBar.setMax(maxDuration);
        progressBar.setProgress(maxDuration);
        progressBar.setSecondaryProgress(maxDuration);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.shl_red)));
        ctv_currentState.setText("");
        ctv_timeRemaining.setText(DateUtils.formatElapsedTime(maxDuration));
    }
}
