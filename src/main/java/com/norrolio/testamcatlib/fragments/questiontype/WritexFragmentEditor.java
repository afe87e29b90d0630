/*
 * Shows a free-text answer editor for a question from a `WritexModel` and reports the text to the
 * host activity through `FragmentSingleButtonInteractionCallback`. The base question area is
 * hidden, and the editor is inflated into the answer container. Each edit recounts words against
 * the model's word limit and sets the submit button's state. A static single-thread scheduled
 * executor keeps running `autoSaveRunnable`, and each run sends the trimmed text as an
 * "ACTION_AUTO_SAVE" intent. `onStop` tears the schedule down, and `onStart` or
 * `setUserVisibleHint` set it up again. Submitting sends the untrimmed text as an
 * "ACTION_WRITEX_QUESTIOIN" intent, and the submit button's container is hidden while the soft
 * keyboard is showing.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.KeyboardUtils;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class WritexFragmentEditor extends BaseAmcatQuestionFragment implements AnswerSubmitButtonView.NextClickListener {

    /**
     * Read in `onCreate` from the arguments key "EXTRA_QUESTION_MODEL". It supplies the question
     * type, the word limit and any earlier answer to restore.
     */
    private WritexModel writexModel;

    private CustomTextView tvWordsLeft;

    private WritexEditorEditText etWritexEditor;
    private View viewSeparator;
    private AnswerSubmitButtonView submitBtn;
    private FrameLayout flSubmitButton;
    private FragmentSingleButtonInteractionCallback interactionListener;
    public static final String WRITEX_DATA_STRING = "WRITEX_DATA_STRING";

    /**
     * Static, so every instance of this fragment shares one executor and one scheduled task, and
     * `onStop` in any instance clears both.
     */
    private static ScheduledExecutorService scheduledExecutorService;
    private Runnable autoSaveRunnable;
    /**
     * Handle to the running autosave task. Null means nothing is scheduled, and `onStart` and
     * `setUserVisibleHint` test for that before scheduling again.
     */
    private static ScheduledFuture scheduledFuture;

    public WritexFragmentEditor() {
    }

    /**
     * The bundle must carry the question model as a parcelable under "EXTRA_QUESTION_MODEL",
     * because `onCreate` reads it from there.
     */
    public static WritexFragmentEditor newInstance(Bundle arguments) {
        WritexFragmentEditor fragment = new WritexFragmentEditor();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            writexModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        else
            AMLog.e(new Exception("Bundle is null"));
        // Runs on the executor thread, so it only calls `initAutoSave`, which moves the work to
        // the UI thread.
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                initAutoSave();
            }
        };
        // Created only when absent, because the static field may already hold an executor made by
        // another instance.
        if (scheduledExecutorService == null)
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `writexEditor` may call `enableButton` while restoring an earlier answer, and that uses
        // `submitBtn`, so the button is built first.
        btnSubmitView(view);
        writexEditor();
        // Opens the keyboard at once and resizes the window, so the editor and its button stay
        // above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The returned future is kept so that `onStop` can cancel it and `onStart` can see that a
        // task is already running.
        scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        KeyboardUtils.addKeyboardToggleListener(getHolderActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    onShowKeyboard();
                } else {
                    onHideKeyboard();
                }
            }
        });
    }

    /**
     * The runnable is posted to the UI thread because the text is read from the editor view. After
     * `onDetach` the listener is null, so no save intent is sent.
     */
    public void initAutoSave() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = getDataBundle();
                Intent intent = new Intent("ACTION_AUTO_SAVE");
                intent.putExtras(extras);
                if (interactionListener != null)
                    interactionListener.onActionPerformed(intent);
            }
        });
    }

    /**
     * The text is trimmed, so leading and trailing blank lines or spaces are not saved.
     */
    private Bundle getDataBundle() {
        Bundle extras = new Bundle();
        extras.putString(WRITEX_DATA_STRING, etWritexEditor.getText().toString().trim());
        return extras;
    }

    /**
     * Schedules only when no future exists. After `onStop` has cleared both static fields, this
     * makes a new executor before scheduling.
     */
    public void onStart() {
        super.onStart();
        if (scheduledFuture == null) {
            if (scheduledExecutorService == null)
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }
    }

    /**
     * Saves at once on pause, as well as on the periodic schedule, so text typed since the last
     * tick is sent.
     */
    public void onPause() {
        super.onPause();
        initAutoSave();
    }

    /**
     * Schedules again only if an executor still exists. It does not create one after `onStop`,
     * which is left to `onStart`.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (scheduledFuture == null && scheduledExecutorService != null) {
                scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
            }
        }
    }

    public void onStop() {
        super.onStop();
        // The task is cancelled and the executor is shut down and cleared; onStart creates a new
        // executor and reschedules.
        if (scheduledFuture != null && scheduledExecutorService != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both `onAttach` overloads route here. A host that does not implement the callback makes
     * attaching throw a `RuntimeException`.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    /**
     * Clearing the listener stops autosave runs from reaching a host that is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void assembleViewFromParts() {
        bindQuestionView();
        bindAnswerView();
    }

    /**
     * Nested scrolling on the outer scroll view is turned off, and the editor intercepts touches
     * itself. The answer container gets margins of 34, 8, 34 and 34 dp, converted to pixels.
     */
    private void bindAnswerView() {
        View bindedView = View.inflate(getActivity(), R.layout.layout_writex_edit_text, null);
        initializeWidgets(bindedView);

        getNestedScrollView().setNestedScrollingEnabled(false);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getFlAnswerContainer().getLayoutParams();
        params.setMargins(CommonUtils.getDimensionsInPx(34f), CommonUtils.getDimensionsInPx(8f), CommonUtils.getDimensionsInPx(34f), CommonUtils.getDimensionsInPx(34f));
        getFlAnswerContainer().setLayoutParams(params);
        getFlAnswerContainer().addView(bindedView);
    }

    /**
     * Label texts come from `findString`, with the string resource as fallback. The counter row is
     * made visible for every question type except 108, and both the total and the words-left
     * labels start at the word limit.
     */
    private void initializeWidgets(View convertView) {
        ((CustomTextView) convertView.findViewById(R.id.tv_word_left)).setText(CommonUtils.findString("words_left", R.string.words_left));
        ((CustomTextView) convertView.findViewById(R.id.tv_total_out_of)).setText(CommonUtils.findString("out_of", R.string.out_of));
        LinearLayout llWritex = (LinearLayout) convertView.findViewById(R.id.ll_writex);
        if (writexModel.getQuestionType() != 108) {
            llWritex.setVisibility(View.VISIBLE);
        }
        ((CustomTextView) convertView.findViewById(R.id.tv_total_word)).setText(String.valueOf(writexModel.getWordLimit()));
        tvWordsLeft = (CustomTextView) convertView.findViewById(R.id.tv_no_of_words_left);
        tvWordsLeft.setText(String.valueOf(writexModel.getWordLimit()));
        etWritexEditor = (WritexEditorEditText) convertView.findViewById(R.id.et_writex_editor);
        etWritexEditor.setHint(CommonUtils.findString("email_editor_view_compose", R.string.email_editor_view_compose));
        viewSeparator = convertView.findViewById(R.id.view_separator);

    }

    /**
     * The earlier answer is set before the `TextWatcher` is added, so that text does not fire the
     * watcher, and the count or button state is applied here directly.
     */
    private void writexEditor() {
        if (writexModel.getAnswerResponse() != null && !writexModel.getAnswerResponse().isEmpty()) {
            etWritexEditor.setText(writexModel.getAnswerResponse());
            if (writexModel.getQuestionType() != 108) {
                countNoOfWords(writexModel.getAnswerResponse());
            } else {
                enableButton();
            }
        }

        // Keep the parent from scrolling while the editor is being touched
        etWritexEditor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the editor, the parent may not take over the gesture; on
                // `ACTION_UP` it may again. Returning false lets the `EditText` still handle the
                // event itself.
                if (v.getId() == R.id.et_writex_editor) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        etWritexEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed value is used only for type 108, where any non-blank text enables
                // the button. The other types pass the raw text, which `countNoOfWords` trims
                // itself.
                String val = s.toString().trim();
                if (writexModel.getQuestionType() != 108) {
                    countNoOfWords(s.toString());
                } else {
                    if (val.length() >= 1) {
                        enableButton();
                    } else {
                        disableButton();
                    }
                }
            }
        });
        // A focused editor gets a 2 dp gray separator; otherwise the separator is 1 dp in the
        // border color.
        etWritexEditor.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                viewSeparator.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.shl_gray));
                setHeightOfSeparator(2);
            } else {
                viewSeparator.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.shl_app_view_border_color));
                setHeightOfSeparator(1);
            }
        });
    }

    private void setHeightOfSeparator(int heightInDp) {
        ViewGroup.LayoutParams layoutParams = viewSeparator.getLayoutParams();
        layoutParams.height = CommonUtils.getDimensionsInPx((float) heightInDp);
        viewSeparator.setLayoutParams(layoutParams);
    }

    // Counts space-separated words, updates the words-left label and the submit button state
    private void countNoOfWords(String string) {
        int count = 0;
        int total_word_limit;
        int temp, word_left;
        total_word_limit = writexModel.getWordLimit();
        string = string.trim();
        // Runs of whitespace, newlines included, become one space, so words are spaces plus one.
        // For example, "  one two\n\nthree " becomes "one two three", giving 3 words, and with a
        // limit of 250 the label shows 247.
        string = string.replaceAll("\\s+", " ");
        string = string.replaceAll("\n", "");
        if (!string.isEmpty()) {
            count = 1;
            for (int i = 0; i < string.length(); i++) {
                if (string.charAt(i) == ' ') {
                    count++;
                }
            }
            word_left = total_word_limit - count;
            // At or past the limit, this filter strips whitespace from new input, so no new word
            // can begin. Typed letters still extend the last word. Input of " x" is kept as "x",
            // and deletions, whose source is empty, pass through as null, meaning unchanged.
            if (word_left <= 0) {
                etWritexEditor.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder kept = new StringBuilder();
                        for (int i = start; i < end; i++) {
                            if (!Character.isWhitespace(source.charAt(i))) kept.append(source.charAt(i));
                        }
                        return kept.length() == end - start ? null : kept;
                    }
                }});
            } else {
                // Below the limit, the filters are replaced with an empty array, so spaces can be
                // typed again.
                etWritexEditor.setFilters(new InputFilter[]{});
            }
            temp = writexModel.getWordLimit();
            // When the count is over the limit, for example after pasting, the label keeps its
            // last value instead of showing a negative number.
            if (count <= temp) {
                tvWordsLeft.setText(String.valueOf(word_left));
            }
        } else {
            tvWordsLeft.setText(String.valueOf(writexModel.getWordLimit()));
        }
        // Count is zero only when the trimmed text is empty, so any word enables the button.
        if (count >= 1)
            enableButton();
        else
            disableButton();

    }

    private void disableButton() {
        submitBtn.setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
    }

    private void enableButton() {
        submitBtn.setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));
    }

    private void bindQuestionView() {
        getInfoView().setVisibility(View.GONE);
        getFlQuestionContainer().setVisibility(View.GONE);
    }

    /**
     * The button starts disabled and is placed in this fragment's own frame. The base layout's
     * submit container is hidden, and a click sends the text without trimming.
     */
    private void btnSubmitView(View view) {
        submitBtn = createSubmitDemoButtonView();
        submitBtn.setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionListener.onActionPerformed(prepareAnswerIntent(etWritexEditor.getText().toString()));
            }
        });
        flSubmitButton = (FrameLayout) view.findViewById(R.id.fl_container_base_amcat_submit_button);
        flSubmitButton.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        flSubmitButton.removeAllViews();
        flSubmitButton.addView(submitBtn);
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    private Intent prepareAnswerIntent(String writtenAnswer) {
        Intent intent = new Intent();
        intent.setAction("ACTION_WRITEX_QUESTIOIN");
        intent.putExtra("EXTRA_WRITTEN_ANSWER", writtenAnswer);
        return intent;
    }


    @Override
    public void onNextClickListener() {

    }

    /**
     * Called by the keyboard listener. Hiding the button frame while the keyboard is up leaves
     * more room for the editor.
     */
    public void onShowKeyboard() {
        flSubmitButton.setVisibility(View.GONE);
    }

    public void onHideKeyboard() {
        flSubmitButton.setVisibility(View.VISIBLE);
    }

}
