/*
 * Drives a multi-step answer button whose integer state picks its label, colours, enabled flag and
 * background. Host code sets a state with setButtonState, optionally replacing a label. Each click
 * advances the state in handleClick, and every state change is drawn by handleStateChange. The
 * three label strings are static, so a label set on one button is seen by every instance and is
 * reloaded whenever any instance is constructed. A listener registered through buildNextButton is
 * called once the NEXT state is reached.
 */
package com.norrolio.testamcatlib.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.junit.Assert;

public class AnswerSubmitButtonView extends Button {
    /**
     * State codes: DISABLED is the state set during construction, and NEXT is the one that fires
     * the listener.
     */
    public static final int DISABLED = - 1;
    public static final int READY = 0;
    public static final int CONFIRM = 1;
    public static final int NEXT = 2;
    public static final int REVIEW = 3;

    private static String CONFIRM_ANSWER;
    private static String NEXT_QUESTION;
    private static String MARK_FOR_REVIEW;

    int disabledBackgroundColor;
    int nextBackgroundColor;

    int confirmTextColor;
    int nextTextColor;
    int markForReviewTextColor;

    int disabledTextColor;
    int confirmBgColor;
    int markForReviewBgColor;

    /**
     * Holds one of the five state codes; any other value matches no case and leaves the view
     * unchanged when it is drawn.
     */
    private int buttonState;
    private NextClickListener nextClickListener;

    public interface NextClickListener {
        void onNextClickListener();
    }

    public AnswerSubmitButtonView(Context context) {
        this(context, null);
    }

    public AnswerSubmitButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerSubmitButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    @TargetApi(21)
    public AnswerSubmitButtonView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context, attrs, defStyle, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        CONFIRM_ANSWER = CommonUtils.findString("label_confirm_answer", R.string.label_confirm_answer);
        NEXT_QUESTION = CommonUtils.findString("label_button_proceed", R.string.label_button_proceed);
        MARK_FOR_REVIEW = CommonUtils.findString("review_later", R.string.review_later);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        // The default background drawable is set only here; once REVIEW replaces it, no other
        // state puts it back.
        setBackground(getResources().getDrawable(R.drawable.shl_custom_button));
        setTextAppearance(context, R.style.SHLTextViewWhiteBold);
        // Called last so the disabled text colour overrides the colour from the text appearance
        // applied just above.
        setButtonState(DISABLED);
    }

    /**
     * Return the Activity this view is currently associated with.
     */
    public Activity getActivityContext() {
        Context context = getContext();
        // Returns null when the view's context is not itself an Activity instance.
        if (context != null && context instanceof Activity) {
            return ((Activity) context);
        }
        return null;
    }

    public void buildNextButton(NextClickListener listener) {
        TestUtil.checkForNullObject(getActivityContext(), "Please make fragment or your class" +
                " implement interface/callback NextClickListener ", listener);
        nextClickListener = listener;
    }

    private void handleClick() {
        // Worked flow: after the host sets READY, a first click moves to CONFIRM and shows the
        // proceed label, and a second click moves to NEXT, which disables the button and calls the
        // listener. DISABLED and REVIEW redraw the same state, and a click in NEXT does nothing.
        switch (buttonState) {
            case DISABLED:
                setButtonState(DISABLED);
                break;
            case READY:
                setButtonState(CONFIRM);
                break;
            case REVIEW:
                setButtonState(REVIEW);
                break;
            case CONFIRM:
                setButtonState(NEXT);
                break;
            case NEXT:
                break;
        }
    }

    public void setButtonState(int state) {
        buttonState = state;
        handleStateChange();
    }

    public void setButtonState(int state, String buttonText) {
        buttonState = state;
        // DISABLED and READY share the confirm label, CONFIRM replaces the proceed label and
        // REVIEW the review label; NEXT stores no text. The new label stays in effect for later
        // states and for other instances.
        switch (buttonState) {
            case DISABLED:
                CONFIRM_ANSWER = buttonText;
                break;
            case READY:
                CONFIRM_ANSWER = buttonText;
                break;
            case CONFIRM:
                NEXT_QUESTION = buttonText;
                break;
            case REVIEW:
                MARK_FOR_REVIEW = buttonText;
                break;
        }
        handleStateChange();
    }

    private void handleStateChange() {
        switch (buttonState) {
            case DISABLED:
                setEnabled(false);
                setClickable(false);
                // Each label is wrapped in a bold StyleSpan covering its whole length before it is
                // set as the text.
                SpannableString spanBold = new SpannableString(CONFIRM_ANSWER);
                spanBold.setSpan(new StyleSpan(Typeface.BOLD), 0, spanBold.length(), 0);
                setText(spanBold);
                setTextColor(CommonUtils.getColor(getResources(),R.color.shl_button_text_color_disabled));
                break;
            case READY:
                setEnabled(true);
                setClickable(true);
                SpannableString spanBold2 = new SpannableString(CONFIRM_ANSWER);
                spanBold2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanBold2.length(), 0);
                setText(spanBold2);
                setTextColor(CommonUtils.getColor(getResources(),R.color.white_full));
                break;
            case REVIEW:
                setEnabled(true);
                setClickable(true);
                setBackground(getResources().getDrawable(R.drawable.shl_mark_for_review_button));
                setTextColor(CommonUtils.getColor(getResources(),R.color.shl_orange));
                SpannableString spanBold4 = new SpannableString(MARK_FOR_REVIEW);
                spanBold4.setSpan(new StyleSpan(Typeface.BOLD), 0, spanBold4.length(), 0);
                setText(spanBold4);
                break;
            case CONFIRM:
                setEnabled(true);
                setClickable(true);
                SpannableString spanBold1 = new SpannableString(NEXT_QUESTION);
                spanBold1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanBold1.length(), 0);
                setText(spanBold1);
                setTextColor(CommonUtils.getColor(getResources(),R.color.white_full));
                break;
            case NEXT:
                try {
                    // A missing listener makes assertNotNull throw AssertionError, which is caught
                    // and logged, so the button stays enabled and no callback runs.
                    Assert.assertNotNull("Use SubmitButtonView.build(NextClickListener) and add " +
                            "NextClickListener callback", nextClickListener);
                    setEnabled(false);
                    setClickable(false);
                    nextClickListener.onNextClickListener();
                    // The text keeps the label of the previous state; only its colour changes to
                    // the disabled colour.
                    setTextColor(CommonUtils.getColor(getResources(),R.color.shl_button_text_color_disabled));
                } catch (AssertionError e) {
                    AMLog.e(e);
                }
                break;
        }
    }

}
