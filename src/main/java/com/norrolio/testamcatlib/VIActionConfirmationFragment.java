/*
 * Shows a confirmation screen after a recording, in either submit mode or re-record mode, and
 * fires the matching action by itself when a 30-second countdown runs out. onCreateView inflates
 * the layout. init binds the views and reads the remaining attempt count and the re-record flag
 * from the fragment arguments. viewSubmitOrReRecord then picks the button row and texts, and the
 * countdown is posted to start 1.5 seconds later. The countdown's finish, or any of the four
 * buttons, reports to the OnResponseClickListener, so it must be set before either can happen.
 * Pausing drops a pending start and cancels a running countdown, and resuming reposts the start
 * only while it is still pending.
 */
package com.norrolio.testamcatlib;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomTypefaceSpan;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

public class VIActionConfirmationFragment extends Fragment implements View.OnClickListener {
    private ProgressBar progressBarCountdown;

    private CustomTextView tvTimerAfter10, ctvNoOfAttempts;
    private CustomTextView tvTimerBefore10;
    private CustomTextView ctvHeading, ctvSubHeading, textView;

    private Button btnReRecord, btnSubmitResponse;
    private Button btnReRecordDark, btnSubmitResponseDark;
    private LinearLayout llReRecordSubmit, llSubmitReRecord, llTimerAfter10, llTimerBefore10;

    private CountDownTimer countDown;

    private final Handler handler = new Handler();
    /**
     * True from onCreateView until the delayed start runs or a button is clicked; onResume checks
     * it to decide whether the delayed start must be posted again.
     */
    private boolean timerPending;
    private final Runnable startTimerRunnable = new Runnable() {
        @Override
        public void run() {
            timerPending = false;
            updateProgressBar();
        }
    };

    /**
     * Countdown length in milliseconds; the tick ranges in updateProgressBar assume 30 seconds.
     */
    private int timeInterval = 30000;       //30 seconds
    private OnResponseClickListener responseClickListener;
    private boolean reRecord;
    private int remainingCount;
    private View timerLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_submit_response_notification, container, false);
        init(view);

        // init must run first, because it sets reRecord from the arguments and binds the layouts
        // and texts this call switches.
        viewSubmitOrReRecord(reRecord);

        //Start timer after a short delay
        timerPending = true;
        // The runnable runs 1500 ms from now unless onPause or onClick removes it first.
        handler.postDelayed(startTimerRunnable, 1500);

        btnReRecord.setOnClickListener(this);
        btnReRecordDark.setOnClickListener(this);
        btnSubmitResponse.setOnClickListener(this);
        btnSubmitResponseDark.setOnClickListener(this);

        return view;

    }

    /**
     * Reveals the timer layout and starts a countdown that ticks once per second, switching
     * between the green display above ten seconds and the red one for the last ten.
     */
    private void updateProgressBar() {
        timerLayout.setVisibility(View.VISIBLE);
        countDown = new CountDownTimer(timeInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The cast applies to millisUntilFinished before the division, so this is integer
                // division. For example, 10,400 ms left gives 10, which falls in the red branch.
                // 29,900 ms gives 29, which falls in the green branch.
                int seconds = (int) millisUntilFinished / 1000;
                // A value of 30 or 0 matches neither branch, so that tick leaves the display and
                // progress as they were.
                if (seconds <= 10 && seconds > 0) {
                    viewTimerAfterAndBefore10(true);

                    progressBarCountdown.setProgressDrawable(getResources().getDrawable(R.drawable.red_circular_progress_recorder));
                    tvTimerAfter10.setText(seconds + "");
                    progressBarCountdown.setProgress(seconds);
                } else if (seconds > 10 && seconds < 30) {

                    viewTimerAfterAndBefore10(false);
                    progressBarCountdown.setProgressDrawable(getResources().getDrawable(R.drawable.green_circular_progress_recorder));
                    tvTimerBefore10.setText(seconds + "");
                    progressBarCountdown.setProgress(seconds);
                }
            }

            @Override
            public void onFinish() {
                // The mode chosen from the arguments decides which action runs when time runs out.
                if (reRecord)
                    responseClickListener.reRecordResponse();
                else
                    responseClickListener.submitResponse();
            }
        }.start();
    }

    /**
     * Shows exactly one of the two timer layouts: the after-10 layout when true, the before-10
     * layout otherwise.
     */
    private void viewTimerAfterAndBefore10(boolean b) {
        llTimerAfter10.setVisibility(b ? View.VISIBLE : View.GONE);
        llTimerBefore10.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * True shows the re-record button row and the re-record heading, sub-heading and countdown
     * text; false shows the submit row and submit texts.
     */
    private void viewSubmitOrReRecord(boolean b) {
        llReRecordSubmit.setVisibility(b ? View.VISIBLE : View.GONE);
        llSubmitReRecord.setVisibility(b ? View.GONE : View.VISIBLE);

        if (b) {
            ctvHeading.setText(CommonUtils.findString("string_vi_re_record_response", R.string.string_vi_re_record_response));
            ctvSubHeading.setText(CommonUtils.findString("string_vi_discard_previous_recording", R.string.string_vi_discard_previous_recording));
            textView.setText(CommonUtils.findString("your_re_record_will_initiate_in", R.string.your_re_record_will_initiate_in));

        } else {
            ctvHeading.setText(CommonUtils.findString("vi_submit_your_response", R.string.vi_submit_your_response));
            ctvSubHeading.setText(CommonUtils.findString("vi_your_response_has_been_recorded_nyou_can_submit_it_now_or_re_record_it", R.string.vi_your_response_has_been_recorded_nyou_can_submit_it_now_or_re_record_it));
            textView.setText(CommonUtils.findString("your_response_will_be_submitted_automatically", R.string.your_response_will_be_submitted_automatically));
        }
    }

    /**
     * Binds all views, sets button labels through CommonUtils.findString with a key and a resource
     * id, and reads the arguments. getArguments() must return a bundle, since it is dereferenced
     * directly.
     */
    private void init(View view) {
        ctvNoOfAttempts = (CustomTextView) view.findViewById(R.id.ctvNoOfAttempts);
        ctvHeading = (CustomTextView) view.findViewById(R.id.ctvSubmitResponse);
        ctvSubHeading = (CustomTextView) view.findViewById(R.id.ctvResponseRecorded);

        ctvNoOfAttempts.setText(CommonUtils.findString("this_will_be_your_final_attempt", R.string.this_will_be_your_final_attempt));
        llReRecordSubmit = (LinearLayout) view.findViewById(R.id.llReRecordSubmit);
        llSubmitReRecord = (LinearLayout) view.findViewById(R.id.llSubmitReRecord);

        llTimerBefore10 = (LinearLayout) view.findViewById(R.id.llTimerBefore10);
        llTimerAfter10 = (LinearLayout) view.findViewById(R.id.llTimerAfter10);

        btnReRecord = (Button) view.findViewById(R.id.btnReRecord);
        btnReRecord.setText(CommonUtils.findString("rerecord_btn_txt", R.string.rerecord_btn_txt));

        btnSubmitResponse = (Button) view.findViewById(R.id.btnSubmitResponse);
        btnSubmitResponse.setText(CommonUtils.findString("vi_submit_response", R.string.vi_submit_response));

        btnReRecordDark = (Button) view.findViewById(R.id.btnReRecordDark);
        btnReRecordDark.setText(CommonUtils.findString("rerecord_btn_txt", R.string.rerecord_btn_txt));

        btnSubmitResponseDark = (Button) view.findViewById(R.id.btnSubmitResponseDark);
        btnSubmitResponseDark.setText(CommonUtils.findString("vi_submit_response", R.string.vi_submit_response));

        tvTimerAfter10 = (CustomTextView) view.findViewById(R.id.textViewRounded);
        tvTimerBefore10 = (CustomTextView) view.findViewById(R.id.tvTimerBefore10);
        progressBarCountdown = (ProgressBar) view.findViewById(R.id.progressBarCountdown);

        textView = (CustomTextView) view.findViewById(R.id.text_view);
        // Caps the text width at the screen width minus 145 dp, converted to pixels.
        textView.setMaxWidth(ViewUtil.getScreenWidth() - ViewUtil.getPixelFromDp(getResources(), 145));
        timerLayout = view.findViewById(R.id.timerLayout);

        Bundle bundle = getArguments();
        remainingCount = bundle.getInt("remaining_count");
        reRecord = bundle.getBoolean("re_record");

        ImageView ivInfoRerecord = (ImageView) view.findViewById(R.id.ivInfoRerecord);

        // With more than one attempt left, the info icon is tinted blue and the remaining count is
        // shown in bold. Otherwise the icon turns red and a final-attempt message in bold red
        // replaces the text set above.
        if(remainingCount > 1) {
            ivInfoRerecord.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.shl_vi_info_view_bg_blue));
            showAttemptsInfoText();
        }else{
            ivInfoRerecord.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.shl_vi_info_view_bg_red));
            if(reRecord)
                ctvNoOfAttempts.setText(CommonUtils.findString("string_vi_final_attempt",R.string.string_vi_final_attempt));
            else
                ctvNoOfAttempts.setText(CommonUtils.findString("this_will_be_your_final_attempt", R.string.this_will_be_your_final_attempt));

            ctvNoOfAttempts.setTextColor(CommonUtils.getColor(getResources(),R.color.shl_vi_red));
            ctvNoOfAttempts.setTypeface(Typeface.create(ResourcesCompat.getFont(getActivity(), R.font.montserrat_bold), Typeface.BOLD));
        }
    }

    /**
     * Builds the attempts sentence and bolds only the part that holds the count.
     */
    private void showAttemptsInfoText() {
        ctvNoOfAttempts.setTextColor(CommonUtils.getColor(getResources(),R.color.shl_vi_text_color));

        Typeface boldTypeface = Typeface.create(ResourcesCompat.getFont(getActivity(), R.font.montserrat_bold), Typeface.BOLD);
        // For a remaining count of 3 this produces "3 " followed by the text for the plural key,
        // which is then placed into the remaining-attempts template.
        String attempts = String.format("%s %s", remainingCount, CommonUtils.findString((remainingCount > 1 ? "string_vi_rerecording_attempts" : "string_vi_rerecording_attempt"), (remainingCount > 1 ? R.string.string_vi_rerecording_attempts : R.string.string_vi_rerecording_attempt)));
        String attemptStatement = String.format(CommonUtils.findString("string_vi_attempts_remaining", R.string.string_vi_attempts_remaining), attempts);
        // Finds where the count phrase landed in the formatted sentence, so the bold span covers
        // exactly that phrase.
        int attemptsStartIndex = attemptStatement.indexOf(attempts);
        int attemptsEndIndex = attemptsStartIndex + attempts.length();

        SpannableString boldDetails = new SpannableString(attemptStatement);
        // TypefaceSpan accepts a Typeface object only from API 28 (P) onward, so older versions
        // use CustomTypefaceSpan for the same bold span.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boldDetails.setSpan(new TypefaceSpan(boldTypeface), attemptsStartIndex, attemptsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            boldDetails.setSpan(new CustomTypefaceSpan(boldTypeface), attemptsStartIndex, attemptsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ctvNoOfAttempts.setText(boldDetails);
    }

    /**
     * Stops a pending start and any running countdown before reporting the click, so the countdown
     * cannot also fire its own action afterwards.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();

        timerPending = false;
        handler.removeCallbacks(startTimerRunnable);
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // The plain and dark variants of each button lead to the same listener call.
        if (i == R.id.btnReRecord) {
            responseClickListener.reRecordResponse();
        } else if (i == R.id.btnSubmitResponse) {
            responseClickListener.submitResponse();
        } else if (i == R.id.btnReRecordDark) {
            responseClickListener.reRecordResponse();
        } else if (i == R.id.btnSubmitResponseDark) {
            responseClickListener.submitResponse();
        }
    }

    public interface OnResponseClickListener {
        void submitResponse();

        void reRecordResponse();
    }

    public void setResponseClickListener(OnResponseClickListener listener) {
        this.responseClickListener = listener;
    }

    @Override
    public void onPause() {
        // Removes a not-yet-run delayed start and stops the countdown while the fragment is
        // paused; timerPending is left unchanged.
        handler.removeCallbacks(startTimerRunnable);
        if (countDown != null) {
            countDown.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a start that was still pending is reposted, again with the full 1.5-second delay;
        // the earlier removal keeps the runnable from being queued twice.
        if (timerPending) {
            handler.removeCallbacks(startTimerRunnable);
            handler.postDelayed(startTimerRunnable, 1500);
        }
    }


    @Override
    public void onDestroy() {
        countDown = null;
        super.onDestroy();
    }
}
