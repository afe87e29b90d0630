/*
 * Shows an email-writing answer editor with three fields (to, subject and body), and restores an
 * earlier answer from JSON stored on the question model. It keeps a submit button enabled only
 * while all three fields hold text. The current text is packed into an Intent and handed to the
 * host's callback, both on submit and as periodic or on-pause saves. onCreate reads the model and
 * builds a scheduler, onViewCreated inflates and fills the editor before it starts auto-save, and
 * onStart and onStop restart or tear down the scheduling. The executor and its future are static,
 * so every instance of this fragment shares them.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its answer UI inside the base fragment's answer container and hides the base question and
 * info views.
 */
public class EmailWritingFragmentEditor extends BaseAmcatQuestionFragment {
    /**
     * These three keys are read from the saved answer JSON in allEditorViews and written into the
     * answer map in prepareAnswerIntent, so both sides must stay in step.
     */
    public static final String TO_DATA_STRING = "toContent";
    public static final String SUBJECT_DATA_STRING = "subjectContent";
    public static final String EMAIL_DATA_STRING = "emailContent";
    private WritexEditorEditText etSubjectEditText;
    private WritexEditorEditText etEmailBodyEditText;
    private WritexEditorEditText etToEditText;
    /**
     * Set in handleOnAttach and cleared in onDetach; initAutoSave returns early while it is null.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    private WritexModel writexModel;
    /**
     * Wraps initAutoSave so the scheduler can run it. Created in onCreate before anything
     * schedules it.
     */
    private Runnable autoSaveRunnable;
    /**
     * Static, so a new instance's onCreate shuts down whatever executor an earlier instance left
     * running.
     */
    private static ScheduledExecutorService scheduledExecutorService = null;
    private static ScheduledFuture scheduledFuture = null;
    private AnswerSubmitButtonView submitBtn;
    private FrameLayout flSubmitButton;

    /**
     * Checks the raw, untrimmed text of each field, so a field holding only spaces still counts as
     * filled. For example, to "a", subject " " and body "b" enables the button with white text.
     */
    private void updateSubmitButtonState() {
        if (!TextUtils.isEmpty(etEmailBodyEditText.getText()) && !TextUtils.isEmpty(etSubjectEditText.getText()) && !TextUtils.isEmpty(etToEditText.getText())) {
            submitBtn.setEnabled(true);
            submitBtn.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
        } else {
            submitBtn.setEnabled(false);
            submitBtn.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_button_text_color_disabled));
        }
    }

    /**
     * Passes the bundle through as fragment arguments; onCreate reads the question model from it.
     */
    public static EmailWritingFragmentEditor newInstance(Bundle bundle) {
        EmailWritingFragmentEditor fragment = new EmailWritingFragmentEditor();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The model is read under this key; if the arguments are absent the error is only
            // logged and writexModel stays null.
            writexModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }

        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                initAutoSave();
            }
        };
        // Stops the executor a previous instance may have left and clears the future, so
        // onViewCreated schedules a fresh task on the new executor.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        scheduledFuture = null;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first because it assigns the three edit-text fields. btnSubmitView
        // reads them through updateSubmitButtonState, and allEditorViews fills them.
        bindAnswerBottomSheetView(view);
        btnSubmitView(view);
        try {
            allEditorViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pan mode moves the window so the focused field stays visible above the keyboard without
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Scheduling only when no future exists keeps onViewCreated, onStart and
        // setUserVisibleHint from stacking duplicate auto-save tasks.
        if(scheduledFuture == null) {
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }

    }

    /**
     * Also runs on the executor's thread, so it posts to the UI thread before reading the EditText
     * contents.
     */
    public void initAutoSave() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interactionListener == null) {
                    return;
                }
                try {
                    // The save action string lets the host tell an auto-save from a final submit;
                    // both carry the same three-value map.
                    interactionListener.onActionPerformed(prepareAnswerIntent(etToEditText.getText().toString(), etSubjectEditText.getText().toString(), etEmailBodyEditText.getText().toString(), "ACTION_EMAIL_SAVE"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both onAttach overloads route here, so a host that does not implement the callback fails at
     * once with a RuntimeException.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop nulls the executor, so returning from the background rebuilds it here before
        // auto-save is scheduled again.
        if(scheduledFuture == null) {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves immediately on pause so text typed since the last scheduled save is sent to the
        // host.
        initAutoSave();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels with interruption and shuts the executor down, nulling both so the null checks
        // in onStart recreate them.
        if(scheduledFuture != null && scheduledExecutorService != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Starts auto-save when the page becomes visible, as long as no task is already scheduled.
        if(isVisibleToUser && scheduledFuture == null) {
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }
    }

    @Override
    public void assembleViewFromParts() {
        // Hides the base layout's info and question areas so only the email editor is shown.
        getInfoView().setVisibility(View.GONE);
        getFlQuestionContainer().setVisibility(View.GONE);
    }


    @Override
    public void onNextClickListener() {
    }

    private void bindAnswerBottomSheetView(View view) {
        // Inflated without a parent, then added to the base answer container by hand.
        View answerBottomSheetView = View.inflate(getActivity(), R.layout.email_editor_view, null);
        initializeWidgets(answerBottomSheetView);
        getFlAnswerContainer().addView(answerBottomSheetView);
    }

    private void initializeWidgets(View answerBottomSheetView) {
        etEmailBodyEditText = (WritexEditorEditText) answerBottomSheetView.findViewById(R.id.et_email_editor);
        etEmailBodyEditText.setHint(CommonUtils.findString("email_editor_view_compose", R.string.email_editor_view_compose));

        etToEditText = (WritexEditorEditText) answerBottomSheetView.findViewById(R.id.ll_et_com);
        etToEditText.setHint(CommonUtils.findString("email_editor_view_to", R.string.email_editor_view_to));

        etSubjectEditText = (WritexEditorEditText) answerBottomSheetView.findViewById(R.id.ll_et_subject);
        etSubjectEditText.setHint(CommonUtils.findString("email_editor_view_subject", R.string.email_editor_view_subject));
        // The base submit container is hidden because btnSubmitView places its own button in a
        // separate frame.
        getSubmitButtonContainer().setVisibility(View.GONE);
        // Turning off nested scrolling here works with the field touch listeners below, which
        // decide when the parent may intercept.
        getNestedScrollView().setNestedScrollingEnabled(false);

    }


    private void allEditorViews() throws JSONException {
        // The saved answer is parsed only when one is present and non-empty; otherwise the fields
        // start blank.
        if(writexModel.getAnswerResponse()!=null && !writexModel.getAnswerResponse().isEmpty()){
            String answerResponse = writexModel.getAnswerResponse();
            answerResponse.replaceAll("\\\\", "");
            try {
                JSONObject jsonObject = new JSONObject(answerResponse);
                String toContent = jsonObject.optString(TO_DATA_STRING);
                String subjectContent = jsonObject.optString(SUBJECT_DATA_STRING);
                String emailContent = jsonObject.optString(EMAIL_DATA_STRING);
                etEmailBodyEditText.setText(emailContent);
                etSubjectEditText.setText(subjectContent);
                etToEditText.setText(toContent);
                isValidData(etToEditText.getText().toString(),etSubjectEditText.getText().toString(),etEmailBodyEditText.getText().toString());
                updateSubmitButtonState();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The watchers are added after the restore above, so setting the saved text does not fire
        // them. From here on every edit recomputes the button state.
        etToEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed value feeds only isValidData; updateSubmitButtonState reads each
                // field's raw text.
                String to = s.toString().trim();
                String subject = etSubjectEditText.getText().toString();
                String body = etEmailBodyEditText.getText().toString();
                isValidData(to, subject, body);
                updateSubmitButtonState();
            }
        });

        // While a finger is down on the field, the parent is asked not to intercept, so the field
        // can scroll its own text. ACTION_UP hands control back. Returning false lets the EditText
        // still handle the touch as usual.
        etToEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ll_et_com) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking strips the pointer-index bits, so the action compares cleanly
                    // against ACTION_UP on multi-touch events.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });


        etSubjectEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String subject = s.toString().trim();
                String to = etToEditText.getText().toString();
                String body = etEmailBodyEditText.getText().toString();
                isValidData(to, subject, body);
                updateSubmitButtonState();
            }
        });

        // Same touch handling as the to field, for the subject field.
        etSubjectEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ll_et_subject) {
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

        // Same touch handling again for the body, which most needs to scroll its own content.
        etEmailBodyEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_email_editor) {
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

        // Same rule as the other two watchers, with the body value trimmed before the check.
        etEmailBodyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String body = s.toString().trim();
                String to = etToEditText.getText().toString();
                String subject = etSubjectEditText.getText().toString();
                isValidData(to, subject, body);
                updateSubmitButtonState();
            }
        });

    }


    /**
     * Returns true only when all three strings are non-empty; for example ("a", "", "b") gives
     * false.
     */
    private boolean isValidData(String to, String subject, String body) {
        if (to.length() < 1 || subject.length() < 1 || body.length() < 1) {
            return false;
        }
        return true;
    }


    /**
     * Both auto-save and submit go through here. The three values are put in a HashMap, which is
     * Serializable, so it travels as a single extra under one key, and the action string tells the
     * host which kind of call it is.
     */
    private Intent prepareAnswerIntent(String toContent, String subjectContent, String emailContent, String action) throws JSONException {
        HashMap emailResponse = new HashMap();
        emailResponse.put(TO_DATA_STRING, toContent);
        emailResponse.put(SUBJECT_DATA_STRING, subjectContent);
        emailResponse.put(EMAIL_DATA_STRING, emailContent);
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("EXTRA_WRITTEN_EMAIL_ANSWER", emailResponse);
        return intent;

    }

    /**
     * Creates the base class's submit button view and sets its enabled state first; the fields
     * already exist because binding ran before this.
     */
    private void btnSubmitView(View view) {
        submitBtn = createSubmitDemoButtonView();
        updateSubmitButtonState();
        String strSubmitAnswer = CommonUtils.findString("submit_answer", R.string.submit_answer);
        SpannableString spannableString = new SpannableString(strSubmitAnswer);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers the whole label, from 0 to its length.
        spannableString.setSpan(boldSpan, 0, spannableString.length(), 0);
        submitBtn.setText(spannableString);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click checks the fields again before sending; if any field is empty it shows
                // a long toast instead of submitting.
                if (isValidData(etToEditText.getText().toString(), etSubjectEditText.getText().toString(), etEmailBodyEditText.getText().toString())) {

                    try {
                        // The submit action string is what the host receives to treat this as the
                        // final answer, not a save.
                        interactionListener.onActionPerformed(prepareAnswerIntent(etToEditText.getText().toString(), etSubjectEditText.getText().toString(), etEmailBodyEditText.getText().toString(), "ACTION_EMAIL_QUESTIOIN"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), CommonUtils.findString("error_all_mandatory_fields", R.string.error_all_mandatory_fields), Toast.LENGTH_LONG).show();
                }
            }

        });
        // Clears the base submit frame, gives it a white background and puts this button in its
        // place, while the separate base submit container stays hidden.
        flSubmitButton = view.findViewById(R.id.fl_container_base_amcat_submit_button);
        flSubmitButton.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        flSubmitButton.removeAllViews();
        flSubmitButton.addView(submitBtn);
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

}
