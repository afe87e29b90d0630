/*
 * Runs a timed typing question: the question and directions fill the base fragment's containers,
 * an editor collects the answer, and a submit button sends it to the host activity as an intent.
 * The activity is stored in interactionListener on attach and cleared on detach. A single
 * scheduled executor, shared by all instances, runs autoSaveRunnable, which posts the trimmed
 * editor text as an "ACTION_AUTO_SAVE" intent on the UI thread; onPause and the end of the timer
 * save the same way. The executor is rebuilt in onCreate, shut down in onStop and recreated in
 * onStart. Submit is enabled only while the trimmed text is non-empty.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class TypingFragment extends BaseAmcatQuestionFragment implements
 AnswerSubmitButtonView.NextClickListener, TimeProgressView.TimeProgressCompleteListener {

    /**
     * Question parcel read from the arguments; it supplies the number, directions, time limit and
     * any saved answer.
     */
    private WritexModel writexModel;
    private int totalQuestionCount ;
    /**
     * Time limit in seconds, copied from the model in initializeWidgets and handed to the timer in
     * typingEditView.
     */
    private int totalTime ;
    public WritexEditorEditText writexEditorAnswerView;
    private AnswerSubmitButtonView btnSubmit;
    private FrameLayout flSubmitButton ;
    private TimeProgressView timeProgressView;

    LinearLayout llTimerContainer;
    private Runnable autoSaveRunnable;
    /**
     * Static, so one executor is shared by every TypingFragment; the instance that runs onCreate
     * last replaces it.
     */
    private static ScheduledExecutorService scheduledExecutorService;
    /**
     * Also static; null means no autosave is scheduled, and onStart and setUserVisibleHint test it
     * before scheduling again.
     */
    private static ScheduledFuture scheduledFuture;

    private FragmentSingleButtonInteractionCallback interactionListener;



    /**
     * The bundle should carry EXTRA_QUESTION_MODEL and EXTRA_TOTAL_QUESTIONS_IN_MODULE, which
     * onCreate reads.
     */
    public static TypingFragment newInstance(Bundle data) {
        TypingFragment fragment = new TypingFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the error is only logged, and writexModel stays null.
        if(getArguments()!=null){
            writexModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }
        // The executor runs this on its own worker thread, so it only forwards to initAutoSave,
        // which moves the work to the UI thread.
        autoSaveRunnable=new Runnable() {
            @Override
            public void run() {
                initAutoSave();
            }
        };
        // Any pending run is cancelled and the old executor stopped before it is replaced, so a
        // left-over executor does not keep posting autosaves.
        if(scheduledExecutorService!=null){
            if(scheduledFuture!=null){
                scheduledFuture.cancel(true);
                scheduledFuture=null;
            }
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        btnSubmitView(view);
        typingEditView();

        // Keeps the keyboard open and resizes the window so the editor stays visible above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Scheduling starts only once the view exists, because each run reads the editor text
        // through getDataBundle.
        scheduledFuture=CommonUtils.startScheduling(scheduledExecutorService,autoSaveRunnable,scheduledFuture);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Coming into view restarts autosave only when no future is held, so an existing schedule
        // is not doubled.
        if(isVisibleToUser){
            if(scheduledFuture==null){
                scheduledFuture=CommonUtils.startScheduling(scheduledExecutorService,autoSaveRunnable,scheduledFuture);
            }
        }
    }

    private void init(){

        llTimerContainer = getLlTimerView();
        timeProgressView = (TimeProgressView) llTimerContainer.findViewById(R.id.timerProgressView);
        timeProgressView.setUIForTyping();
        llTimerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Needs an attached activity; the save is skipped once onDetach has cleared
     * interactionListener.
     */
    public void initAutoSave() {

        // Reading the editor and calling the host must happen on the UI thread, and this method is
        // also reached from the executor thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(interactionListener==null){
                    return;
                }
                Bundle responseData = getDataBundle();

                Intent intent=new Intent("ACTION_AUTO_SAVE");
                intent.putExtras(responseData);
                interactionListener.onActionPerformed(intent);
            }
        });
    }
    private Bundle getDataBundle(){
        Bundle data=new Bundle();
        // The text is trimmed before saving, e.g. "  hello world \n" becomes "hello world".
        data.putString("WRITEX_DATA_STRING",writexEditorAnswerView.getText().toString().trim());
        return data;
    }
    @Override
    public void onStart() {
        super.onStart();
        // onStop sets the executor to null, so returning to the foreground builds a new one here
        // and clears the old future so the next check schedules again.
        if(scheduledExecutorService==null){
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledFuture=null;
        }
        if(scheduledFuture==null){
            scheduledFuture=CommonUtils.startScheduling(scheduledExecutorService,autoSaveRunnable,scheduledFuture);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown happens only when a future exists; the executor is set to null so that onStart
        // rebuilds it.
        if(scheduledFuture!=null&&scheduledExecutorService!=null){
            scheduledFuture.cancel(true);
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService=null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both onAttach overloads route here; a host that does not implement the callback gets a
     * RuntimeException.
     */
    private void handleOnAttach(Context context){
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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
        timeProgressView.shedTimer();
    }

    /**
     * Builds the question area, then the answer editor, then the single-tab header, with the total
     * count and the question number passed as strings.
     */
    @Override
    public void assembleViewFromParts() {
        bindQuestionView();
        bindAnswerView();
        setupViewForSingleTab(CommonUtils.findString("label_question_no",R.string.label_question_no),null,""+totalQuestionCount,
                ""+writexModel.getQuestionNumber(),false,true);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves right away on pause rather than waiting for the next scheduled run.
        initAutoSave();
    }

    private void bindAnswerView(){

        View answerView = View.inflate(getActivity(), R.layout.layout_typing_edit_text, null);
        initializeWidgets(answerView);
        getNestedScrollView().setNestedScrollingEnabled(false);

        FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) getFlAnswerContainer().getLayoutParams();
        // Left and right margins are 16 converted to pixels, while the top margin of 30 is used as
        // raw pixels.
        params.setMargins(CommonUtils.getDimensionsInPx(16.0F), 30, CommonUtils.getDimensionsInPx(16.0F), 0);
        getFlAnswerContainer().setLayoutParams(params);
        getFlAnswerContainer().addView(answerView);
    }

    private void initializeWidgets(View answerView){

        // The time limit is read here, before typingEditView starts the timer with it.
        totalTime = writexModel.getQuestionTimeInSecond();

        writexEditorAnswerView = answerView.findViewById(R.id.et_typing_editor);
        writexEditorAnswerView.setHint(CommonUtils.findString("please_type_here",R.string.please_type_here));
    }

    private void typingEditView() {


        // A non-empty saved answer is restored into the editor and enables submit, so the user can
        // resume.
        if(writexModel.getAnswerResponse()!=null&&!writexModel.getAnswerResponse().isEmpty()){
            writexEditorAnswerView.setText(writexModel.getAnswerResponse());
            countNoOfWords(writexModel.getAnswerResponse());
            enableButton();
        }

        // Keep the parent from intercepting touches while the editor is being scrolled
        writexEditorAnswerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_typing_editor) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits so only the action is compared; on
                    // ACTION_UP the parent may intercept touches again, and returning false leaves
                    // normal editor handling intact.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        writexEditorAnswerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length decides the button, so whitespace-only input such as "   "
                // becomes "" and keeps submit disabled.
                String testlenth = s.toString().trim();
                countNoOfWords(s.toString());
                if (testlenth.length() >= 1) {
                    enableButton();
                } else {
                    disableButton();
                }
            }
        });

        if(timeProgressView != null) {
            // When time runs out, the submit click sends the answer and an autosave then posts the
            // current text as well.
            timeProgressView.buildTimeProgressView(totalTime, new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    btnSubmit.performClick();
                    initAutoSave();
                }
            });
            timeProgressView.startTimer();
        }
        // The base layout's submit container is hidden; this fragment shows its own button in
        // flSubmitButton instead.
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    /**
     * Collapses runs of whitespace and removes newlines; if nothing is left, submit is disabled,
     * and non-empty text changes nothing here.
     */
    private void countNoOfWords(String s) {
        s = s.trim();
        String count = s.replaceAll("\\s+", " ");
        String trim = count.replaceAll("\n", "");

        if (!trim.isEmpty()) {
            for (int i = 0; i < trim.length(); ++i) {
                trim.charAt(i);
            }
        } else if (trim.length() == 0) {
            disableButton();
        }
    }

    /**
     * The disabled state also switches to the disabled text colour, so the state is visible as
     * well as enforced.
     */
    private void disableButton() {
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_button_text_color_disabled));
    }

    private void enableButton() {
        btnSubmit.setEnabled(true);
        btnSubmit.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
    }

    private void bindQuestionView() {

        setDataToInfoView(writexModel.getDirections());
        setQuestionNumberViewText(writexModel.getQuestionNumber(), totalQuestionCount);
        // The zoom listener is empty, so image zoom clicks do nothing in this fragment.
        QuestionView questionView=getQuestionView(writexModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imgUrl) {

            }
        });
        setQuestionView(questionView);
        questionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The question is wrapped in a transparent NestedScrollView so long content scrolls inside
        // the question container.
        NestedScrollView scrollView = new NestedScrollView(getActivity());
        scrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(questionView);
        getFlQuestionContainer().addView(scrollView);
    }

    private void btnSubmitView(View view) {

        // btnSubmit must exist before typingEditView runs, because restoring an answer and every
        // text change call enableButton or disableButton.
        btnSubmit = createSubmitDemoButtonView();
        SpannableString spanString = new SpannableString(CommonUtils.findString("submit_answer",R.string.submit_answer));
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        btnSubmit.setText(spanString);
        disableButton();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the question state using its number, then sends the untrimmed editor
                // text, unlike the trimmed autosave text.
                updateQuestionState(new QuestionState(3,writexModel.getQuestionNumber()));
                interactionListener.onActionPerformed(prepareAnswerIntent(writexEditorAnswerView.getText().toString()));
            }
        });
        // Whatever the base layout placed in the submit container is removed and replaced by this
        // button.
        flSubmitButton =view.findViewById(R.id.fl_container_base_amcat_submit_button);
        flSubmitButton.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        flSubmitButton.removeAllViews();
        flSubmitButton.addView(btnSubmit);
    }

    private Intent prepareAnswerIntent(String s) {
        Intent intent = new Intent();
        intent.setAction("ACTION_WRITEX_QUESTIOIN");
        intent.putExtra("EXTRA_WRITTEN_ANSWER", s);
        return intent;
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onTimeCompleteListener() {

    }
    /**
     * The submit bar is hidden while the keyboard is shown and restored by onHideKeyboard.
     */
    public void onShowKeyboard() {
        flSubmitButton.setVisibility(View.GONE);
    }

    public void onHideKeyboard() {
        flSubmitButton.setVisibility(View.VISIBLE);
    }
}
