/*
 * Shows a countdown as two-digit pairs, driven by a Handler and a Runnable that reposts itself.
 * buildTimeProgressView stores the total seconds and the listener, creates the handler and draws
 * the starting value, so it must run before startTimer. Each run of tickRunnable sends a
 * TIMER_TICK message and reposts itself a second later. Each TIMER_TICK adds one second to
 * elapsedTime and redraws. When elapsedTime equals totalTime, the run sends TIMER_FINISH instead,
 * which draws 00:00 and calls the listener unless the timer was cancelled. stopTimer and
 * continueAgain pause and resume from the current elapsed count, while shedTimer resets it to
 * zero.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.text.DecimalFormat;

import org.junit.Assert;

public class TimeProgressView extends FrameLayout {

    private static final String TAG = " TimeProgressView ";

    private CustomTextView textSecLabel;
    private CustomTextView textTimer;
    private DecimalFormat decimalFormat;

    private int hours;
    private int mins;
    private int secs;

    /**
     * Both values are in seconds; handleTimerClock draws totalTime minus elapsedTime.
     */
    private int totalTime;
    private int elapsedTime;
    private int newTotalTime;
    /**
     * When true, the next run of tickRunnable posts TIMER_PAUSE instead of ticking, and a
     * finishing countdown skips the listener.
     */
    private boolean isCancelled;
    /**
     * Set by stopTimer and cleared by a finish, by shedTimer and by continueAgain; continueAgain
     * restarts only while it is true.
     */
    private boolean isResumable;
    private int progressCount;

    private boolean isRunning;
    private boolean isToolbarTimer;

    private Handler handler;
    private TimeProgressCompleteListener timeProgressCompleteListener;

    /**
     * Serves both as the message code for one tick and as the 1000 ms delay between runs of
     * tickRunnable.
     */
    private static final int TIMER_TICK = 1000;
    private static final int UPDATE_INTERVAL = 1;//seconds

    private static final int TIMER_FINISH = -1;
    private static final int TIMER_PAUSE = 0;

    private String labelHour;
    private String labelMin;
    private String labelSecs;


    public interface TimeProgressCompleteListener {
        void onTimeCompleteListener();
    }

    public TimeProgressView(Context context, final AttributeSet attrs, final int defStyleAttr,
                            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The "00" pattern pads to two digits: 5 prints as "05", while 125 still prints in full.
        this.decimalFormat = new DecimalFormat("00");
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public TimeProgressView(Context context) {
        this(context, null);
    }

    public TimeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.decimalFormat = new DecimalFormat("00");
        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {

        LayoutInflater.from(context).inflate(R.layout.view_test_timer, this, true);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.TimeProgressView, defStyleAttr, defStyleRes);

        final int timerTextColor = styledAttributes.getColor(
                R.styleable.TimeProgressView_timerTextColor,
                CommonUtils.getColor(getResources(), R.color.text_color_timeProgressView_time));

        final int labelTextColor = styledAttributes.getColor(
                R.styleable.TimeProgressView_labelTextColor,
                CommonUtils.getColor(getResources(), R.color.text_color_timeProgressView_time));

        final float timerTextSize = styledAttributes.getDimension(
                R.styleable.TimeProgressView_timerTextSize,
                context.getResources().getDimension(R.dimen.text_size_14));
        float px = 40 * (getResources().getDisplayMetrics().density);


        final float labelTextSize = styledAttributes.getDimension(
                R.styleable.TimeProgressView_labelTextSize,
                context.getResources().getDimension(R.dimen.text_size_8));
        float px2 = 40 * (getResources().getDisplayMetrics().density);

        final String customTypefaceTimer = styledAttributes.getString(
                R.styleable.TimeProgressView_customFontTimerText);

        final String customTypefaceLabel = styledAttributes.getString(
                R.styleable.TimeProgressView_customFontLabelText);

        this.textSecLabel = (CustomTextView) findViewById(R.id.text_timer_label);

        textSecLabel.setVisibility(GONE);
        textSecLabel.setText(CommonUtils.findString("label_timer_sec", R.string.label_timer_sec));

        this.textTimer = (CustomTextView) findViewById(R.id.text_timer);
        // In the layout editor a fixed 00:10 is shown, because no countdown runs there.
        if (isInEditMode()) {
            textTimer.setText(decimalFormat.format(0) + ":" + decimalFormat.format(10));
            textSecLabel.setText(labelHour);
        }


        this.labelHour = CommonUtils.findString("label_timer_hour", R.string.label_timer_hour);
        this.labelMin = CommonUtils.findString("label_timer_min", R.string.label_timer_min);
        this.labelSecs = CommonUtils.findString("label_timer_sec", R.string.label_timer_sec);

        styledAttributes.recycle();
    }

    /**
     * The JUnit assertion throws an AssertionError when elapsedTime is not zero, so building again
     * needs shedTimer first. Each call creates a new Handler tied to the calling thread's Looper.
     */
    public void buildTimeProgressView(int totalTimeInSeconds, TimeProgressCompleteListener
            timeProgressCompleteListener) {
        this.totalTime = totalTimeInSeconds;
        this.timeProgressCompleteListener = timeProgressCompleteListener;
        this.isCancelled = false;
        initTimeHandler();
        Assert.assertEquals(0, elapsedTime);
        handleTimerClock();
    }

    /**
     * The runnable runs at once, so the first second is counted immediately: with 90 seconds,
     * building shows 01:30, startTimer shows 01:29 as soon as the message is handled, and 01:28
     * follows a second later.
     */
    public void startTimer() {
        AMLog.d(TAG + "startTimer");
        Assert.assertNotNull("You need to Implement TimeProgressView.TimeProgressCompleteListener to get callback when countdown finishes", timeProgressCompleteListener);
        tickRunnable.run();
        isRunning = true;
    }


    private void initTimeHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {

                    case TIMER_TICK:
                        elapsedTime = elapsedTime + UPDATE_INTERVAL;
                        handleTimerClock();
                        break;

                    case TIMER_FINISH:
                        AMLog.d(TAG + "CountDown finished");
                        // Finishing clears resumability, so continueAgain can't restart a
                        // completed countdown.
                        setIsResumable(false);
                        handleCompleteTextTimer();
                        if (!isCancelled) {
                            timeProgressCompleteListener.onTimeCompleteListener();
                        }
                        break;

                    case TIMER_PAUSE:
                        // A pause only stops the loop; elapsedTime is kept for continueAgain.
                        stopTimer();
                        break;

                }

                super.handleMessage(message);
            }
        };

    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {

            // The cancel flag is read on every run. stopTimer removes the posted runnable but not
            // a TIMER_TICK message that was already sent, so such a message still adds its second.
            if (!isCancelled) {

                // Equality is checked before counting. With totalTime 3, the runs at 0, 1 and 2
                // seconds each send a tick, and the third tick brings the display to 00:00. The
                // run at 3 seconds then sends TIMER_FINISH.
                if (elapsedTime == totalTime) {
                    handler.sendEmptyMessage(TIMER_FINISH);
                } else {
                    handler.sendEmptyMessage(TIMER_TICK);
                    handler.postDelayed(tickRunnable, TIMER_TICK);
                }

            } else {
                Message message = handler.obtainMessage();
                message.what = TIMER_PAUSE;
                handler.sendMessage(message);
            }

        }
    };


    private void handleTimerClock() {

        // Splits the remaining seconds into units: 3725 gives 1 hour, 2 minutes and 5 seconds.
        int c = totalTime - elapsedTime;
        hours = c / 3600;
        mins = (c % 3600) / 60;
        secs = c % 60;

        manageTimerUiText(hours, mins, secs);

    }

    private void manageTimerUiText(int hr, int min, int sec) {

        // Only the two largest units are shown. For example, 3725 seconds displays "01:02" with
        // the hour label, 125 displays "02:05" with the minute label, and 45 displays "00:45" with
        // the seconds label.
        if (hr > 0) {
            textTimer.setText(decimalFormat.format(hr) + ":" + decimalFormat.format(min));
            textSecLabel.setText(labelHour);
        } else {
            if (min > 0) {
                textTimer.setText(decimalFormat.format(min) + ":" + decimalFormat.format(sec));
                textSecLabel.setText(labelMin);
            } else {
                textTimer.setText(decimalFormat.format(min) + ":" + decimalFormat.format(sec));
                textSecLabel.setText(labelSecs);

            }
        }

        // Toolbar and typing modes keep the label empty by clearing it after every update.
        if (isToolbarTimer) {
            textSecLabel.setText("");
        }

    }

    private void handleCompleteTextTimer() {
        manageTimerUiText(0, 0, 0);
    }

    /**
     * Elapsed time is kept and the timer is marked resumable, so continueAgain resumes from the
     * same point.
     */
    public void stopTimer() {
        AMLog.d(TAG + "stopping timer");
        isCancelled = true;
        setIsResumable(true);
        isRunning = false;
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * Besides stopping the timer, this resets elapsedTime to zero and clears resumability, which
     * lets buildTimeProgressView pass its assertion again.
     */
    public void shedTimer() {
        AMLog.d(TAG + "shedTimer");
        manageTimerUiText(0, 0, 0);
        stopTimer();
        setIsResumable(false);
        elapsedTime = 0;
        isRunning = false;
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        AMLog.d(TAG + "progress timer cancelled and elapsed time set to zero");
    }

    public void continueAgain() {
        AMLog.d(TAG + "continueAgain");
        // Acts only after stopTimer or a pause. Restarting runs tickRunnable at once, so one more
        // second is counted immediately.
        if (isResumable()) {
            this.isCancelled = false;
            setIsResumable(false);
            startTimer();
        }
    }

    public boolean isResumable() {
        return isResumable;
    }

    public void setIsResumable(boolean resumable) {
        isResumable = resumable;
        AMLog.d(TAG + "isResumable: " + isResumable);

    }

    /**
     * Computed on each call as totalTime minus elapsedTime.
     */
    public int getTimeLeft() {
        newTotalTime = totalTime - elapsedTime;
        AMLog.d(TAG + "TIME LEFT : " + newTotalTime);
        return newTotalTime;
    }

    /**
     * Changes the target without redrawing; the new value takes effect at the next tick's redraw
     * and finish check.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isRunning() {
        AMLog.d(TAG + "isRunning: " + isRunning);
        return isRunning;
    }

    public void showSecLabel() {
        textSecLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the view as a toolbar timer, so the label stays empty, and makes the label visible.
     */
    public void setUIForToolbar() {
        isToolbarTimer = true;
        textTimer.setTextAppearance(getContext(), R.style.SHLTextViewBoldIndigoBlack);
        textSecLabel.setTextAppearance(getContext(), R.style.SHLTextViewBlackBody);
        textSecLabel.setText("");
        showSecLabel();
    }

    /**
     * Also sets the toolbar flag, so the label is cleared on every later update.
     */
    public void setFontStyle(int textStyle) {
        isToolbarTimer = true;
        textTimer.setTextAppearance(getContext(), textStyle);
    }

    /**
     * Same flag and label handling as setUIForToolbar, but the label's visibility is left
     * unchanged.
     */
    public void setUIForTyping() {
        isToolbarTimer = true;
        textTimer.setTextAppearance(getContext(), R.style.SHLTextViewMontserratSemiBold);
        textSecLabel.setTextAppearance(getContext(), R.style.SHLTextViewBlackBody);
        textSecLabel.setText("");
    }


}
