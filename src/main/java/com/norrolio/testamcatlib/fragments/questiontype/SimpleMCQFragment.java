/*
 * Shows one multiple-choice question inside the shared question screen and reports the user's
 * choice to the host activity through `Intent`s sent to `interactionListener`. The host must
 * implement `FragmentSingleButtonInteractionCallback` and be a `BaseAmcatQuestionActivity`,
 * because the attach hooks cast it to both. `onCreate` reads the question and flags from the
 * argument bundle, and `assembleViewFromParts` then builds the question, the option views (text
 * list or image grid), the tabs and the buttons. The selection lives in
 * `selectedAnswerServerValue`, with `multiAnswerContainer` added for multi-answer questions.
 * Outcomes go out either as `ACTION_SIMPLE_MCQ_QUESTION_COMPLETE` (submit) or `SELECTED_QUESTION`
 * (skip, review or jump), and per-question states are recorded through `updateQuestionState`.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.tutorial.PassageMCQTutorialHelper;
import com.norrolio.testamcatlib.tutorial.SimpleMCQTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerGroupGridView;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.QuestionView;

import java.util.ArrayList;

/**
 * Implements `QuestionStatesClickListener` so this fragment can be handed to the tab setup as the
 * question-number navigation listener, which happens only in bidirectional mode.
 */
public class SimpleMCQFragment extends BaseAmcatQuestionFragment implements QuestionStatesClickListener {

    private Question question;
    /**
     * Read from the `multi_answer_mcq` argument; when true, taps toggle values in
     * `multiAnswerContainer` and Submit sends the whole list instead of one answer.
     */
    private boolean isQuestionTypeMultiAnswer;
    /**
     * Set in `assembleViewFromParts`; gates the skip/review button, the navigation listener and
     * the review handling in the text option listener.
     */
    private boolean shouldShowUIForBidirectional = false;
    /**
     * Holds the dialog most recently opened by `showDialog`, so that dialog's button listeners can
     * dismiss or cancel it.
     */
    private AlertDialog alertDialog;
    /**
     * Skip marker, passed around as the answer string "-5".
     */
    private int defaultSkipQuesAnsValue = -5;
    /**
     * Assigned only in the `Activity` overload of `onAttach`; used as the context for shared
     * preferences in `fetchNextQuestion` and as a fallback host in `onToggleOfQuestionNoView`.
     */
    private BaseAmcatQuestionActivity activity;
    /**
     * Only one of `answerGroup` and `answerGroupGridView` is built, chosen by whether the question
     * has answer images; the tutorial code checks the grid first.
     */
    private AnswerGroup answerGroup;
    private AnswerGroupGridView answerGroupGridView;
    /**
     * `optionImageView` and `optionTextView` form the preview under the image grid;
     * `setOptionImage` and `setOptionText` keep exactly one of them visible.
     */
    private ImageView optionImageView;
    private CustomTextView optionTextView;
    /**
     * Created in `onCreate` only when arguments exist; holds the server values of the currently
     * ticked options, in tap order.
     */
    private ArrayList<String> multiAnswerContainer;
    private boolean shouldShowTutorial;
    private int totalQuestionCount;
    private AnswerView tutorialAnswerView;
    /**
     * Created only in bidirectional mode, so it stays null otherwise, which is why the option
     * listeners check it before use.
     */
    private AnswerSubmitButtonView btnMarkForSkipAndReview;
    /**
     * Outer card around the image preview; its background colour switches to the highlight colour
     * once an image option is chosen.
     */
    private CardView imageOptionsCardView;
    private String ansIdxForLastQues = null;

    public SimpleMCQFragment() {
    }

    public static SimpleMCQFragment newInstance(Bundle bundle) {
        SimpleMCQFragment fragment = new SimpleMCQFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The question and every flag come from the argument bundle; without arguments these
            // fields keep their defaults.
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            isQuestionTypeMultiAnswer = getArguments().getBoolean("multi_answer_mcq", false);
            // Stores the multi-answer flag in preferences under the same key, replacing whatever
            // value was stored before.
            PrefUtil.writeBoolean(getHolderActivity(), "multi_answer_mcq", isQuestionTypeMultiAnswer);
            multiAnswerContainer = new ArrayList<>();
        }
    }

    /**
     * Opens the zoom dialog for the given path, passed under `EXTRA_IMAGE_ZOOM_TARGET`.
     */
    private void handleZoomClick(String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_IMAGE_ZOOM_TARGET", imagePath);
        ImageZoomDialogFragment.newInstance(bundle).show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    /**
     * Builds the whole screen in a fixed order: question content, then tabs, tutorial and undo
     * binding, then the skip or submit button, and the option views last.
     */
    @Override
    public void assembleViewFromParts() {
        createSubmitDemoButtonView();
        setDataToInfoView(question.getDirections());
        QuestionNumberView questionNumberView = setQuestionNumberViewText(question.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(question, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imagePath) {
                handleZoomClick(imagePath);
            }
        });
        getFlQuestionContainer().addView(questionView);
        setQuestionView(questionView);
        updateAnswerContainerUIForMCQ();

        // Bidirectional UI needs all three: a bidirectional module, no tutorial on this question,
        // and one of the question type codes accepted by `isQuestionTypeBidirectional`.
        shouldShowUIForBidirectional = getHolderActivity().checkIfModuleIsBidirectional()
                && !shouldShowTutorial && isQuestionTypeBidirectional();
        // Questions with a passage get the tabbed layout, others a single tab labelled with the
        // question number; in both cases this fragment is the listener only in bidirectional mode.
        if (question.getPassage() != null) {
            setupViewForTabs(shouldShowUIForBidirectional ? this : null, totalQuestionCount + "",
                    question.getQuestionNumber() + "", shouldShowUIForBidirectional, true);
        } else {
            setupViewForSingleTab(CommonUtils.findString("label_question_no", R.string.label_question_no),
                    shouldShowUIForBidirectional ? this : null, totalQuestionCount + "",
                    question.getQuestionNumber() + "", shouldShowUIForBidirectional, true);
        }

        displayTutorial(shouldShowTutorial);
        bindUndoButton(questionNumberView);

        // Bidirectional mode hides the number view and adds the skip/review button, disabled on
        // the last question and labelled from the stored state. The classic mode instead puts the
        // submit button into its container, disabled until an option is picked.
        if (shouldShowUIForBidirectional) {
            questionNumberView.setVisibility(View.GONE);
            onInfoFabShowing(true);
            btnMarkForSkipAndReview = createAddMarkForSkipButton();
            disableSkipButton();
            updateReviewButtonState();
            addSkipButtonClickListener();
        } else {
            FrameLayout flContainer = getView().findViewById(R.id.fl_container_base_amcat_submit_button);
            flContainer.addView(getBtnSubmit());
            getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
        }

        // A single answer is submitted with `confirmOnLastQuestion` set, so the last question of a
        // bidirectional module asks for confirmation first; -1 means no navigation target.
        getBtnSubmit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuestionTypeMultiAnswer) {
                    submitMultipleAnswer();
                } else {
                    submitAnswer(question.getQuestionNumber(), selectedAnswerServerValue, true, -1, false);
                }
            }
        });

        getSubmitButtonContainer().setVisibility(View.GONE);
        // A non-empty `isHasAnswerImage` list selects the image grid; a null or empty list falls
        // back to text options.
        if (question.isHasAnswerImage() != null && question.isHasAnswerImage().size() > 0) {
            setImageOptions();
        } else {
            setTextOptions();
        }
    }

    /**
     * Only the last question is affected, e.g. question 20 of 20; the skip listener targets
     * question number + 1, which has no question behind it there.
     */
    private void disableSkipButton() {
        if (question.getQuestionNumber() == totalQuestionCount) {
            btnMarkForSkipAndReview.setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt));
        }
    }

    /**
     * Records state 3 for this question and sends every ticked value under
     * `EXTRA_MULTI_SELECTED_ANSWER`. Unlike `submitAnswer`, there is no last-question confirmation
     * and no `SELECTED_QUESTION_NO` extra.
     */
    private void submitMultipleAnswer() {
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("multi_answer_mcq", true);
        intent.putStringArrayListExtra("EXTRA_MULTI_SELECTED_ANSWER", multiAnswerContainer);
        interactionListener.onActionPerformed(intent);
    }

    /**
     * True for seven type codes; any other type keeps the classic submit flow even inside a
     * bidirectional module.
     */
    private boolean isQuestionTypeBidirectional() {
        return question.getQuestionType() == 0
                || question.getQuestionType() == 100
                || question.getQuestionType() == 112
                || question.getQuestionType() == 101
                || question.getQuestionType() == 104
                || question.getQuestionType() == 113
                || question.getQuestionType() == 1;
    }


    /**
     * State 2 shows "marked for review". State 5 (skipped) shows the skip label.
     * The size check keeps the 1-based lookup inside the list.
     */
    private void updateReviewButtonState() {
        // For example, question 3 reads index 2 and therefore needs a list of at least three
        // states.
        if (getHolderActivity() != null
                && getHolderActivity().getQuestionStatesList() != null
                && getHolderActivity().getQuestionStatesList().size() > question.getQuestionNumber() - 1) {

            QuestionState questionState = getHolderActivity().getQuestionStatesList()
                    .get(question.getQuestionNumber() - 1);

            // Any state other than 2 or 5 leaves the button's current label and mode untouched.
            if (questionState.getState() == 2) {
                if (btnMarkForSkipAndReview != null) {
                    btnMarkForSkipAndReview.setButtonState(AnswerSubmitButtonView.REVIEW,
                            CommonUtils.findString("marked_for_review", R.string.marked_for_review));
                }
            } else if (questionState.getState() == 5) {
                if (btnMarkForSkipAndReview != null) {
                    btnMarkForSkipAndReview.setButtonState(
                            AnswerSubmitButtonView.REVIEW,
                            CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt));
                }
            }
        }

    }

    /**
     * Skipping from the button targets the next question and counts as not navigated, so the
     * first-skip info dialog can appear.
     */
    private void addSkipButtonClickListener() {
        btnMarkForSkipAndReview.setOnClickListener(v -> skipAndFetchNextQues(question.getQuestionNumber() + 1, question.getQuestionNumber(), false));
    }

    /**
     * The info dialog appears only for a button skip while the activity still asks for skip info;
     * it carries the skip marker as `ansIdx`, so confirming clears that flag and continues the
     * skip. Jumps from the question-number view skip the dialog and go straight to
     * `fetchNextQuestion`.
     */
    private void skipAndFetchNextQues(int selectedQuestionNo, int questionNo, boolean isQuestionNavigated) {
        if (getHolderActivity() != null
                && getHolderActivity().isShouldShowSkipInfo()
                && !isQuestionNavigated) {
            showDialog(
                    CommonUtils.findString("video_interview_instruction_info", R.string.video_interview_instruction_info),
                    CommonUtils.findString("skip_message", R.string.skip_message),
                    "",
                    CommonUtils.findString("btnTextOK", R.string.btnTextOK),
                    defaultSkipQuesAnsValue + "",
                    selectedQuestionNo);
        } else {
            fetchNextQuestion(questionNo, selectedQuestionNo, defaultSkipQuesAnsValue + "", isQuestionNavigated);
        }
    }

    private void setImageOptions() {
        answerGroupGridView = getImageOnlyOptionViews(question, shouldShowTutorial, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String imageFilePath) {
                AMLog.d("answer received: " + answer);
                // The proceed views are keyed by server value, so picking a different option
                // unticks the view of the previous one before the stored value is replaced.
                if (!answer.equals(selectedAnswerServerValue)) {
                    AnswerImageProceedView previousProceedView = answerImageProceedViewHashMap.get(selectedAnswerServerValue);
                    if (previousProceedView != null) {
                        previousProceedView.handleCheckFalse();
                    }
                }
                selectedAnswerServerValue = answer;
                // The preview card turns to the highlight colour to show that an image option is
                // held.
                updateCardViewBackgroundColor(getResources().getColor(R.color.shl_blue));

                if (getBtnSubmit() != null)
                    getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }

            @Override
            public void onNoneSelected() {
                // The stored selection is not reset here, unlike the text path; the view of the
                // still-stored value is ticked again, so an image choice cannot be cleared by
                // tapping it off.
                AnswerImageProceedView previousProceedView = answerImageProceedViewHashMap.get(selectedAnswerServerValue);
                if (previousProceedView != null) {
                    previousProceedView.handleCheckTrue();
                }
            }
        },
                imageFilePath -> {
                    AMLog.d("handle zoom click for ImageOptions only imageFilePath: " + imageFilePath);
                    // The path is kept in `imageMCQPath` so `addImageOptionsToAnswerContainer` can
                    // restore the preview when the views are built again with a selection already
                    // held.
                    imageMCQPath = imageFilePath;
                    // Paths in the app's own storage (they contain its package name) are shown in
                    // the preview as an image URI. Any other value is shown as text.
                    if (imageMCQPath.contains(getHolderActivity().getPackageName())) {
                        setOptionImage(Uri.parse(imageMCQPath));
                    } else {
                        setOptionText(imageMCQPath);
                    }
                });

        addImageOptionsToAnswerContainer();
    }

    /**
     * Tapping the preview forwards a click to the grid view of the current selection; "-1" is the
     * no-selection value, so nothing happens then.
     */
    private void handleClickOnOption() {
        if (selectedAnswerServerValue.equalsIgnoreCase("-1"))
            return;
        //perform click on selected answer image
        AnswerImageProceedView imageProceedView = answerImageProceedViewHashMap.get(selectedAnswerServerValue);
        if (imageProceedView != null) {
            imageProceedView.performClick();
        }
    }

    /**
     * Layout, top to bottom: the image grid, a 16 px-converted spacer, and an outer grey card (4
     * padding, radius 8). Inside that card sits a transparent inner card (radius 6) holding the
     * text and image preview views stacked in the same frame.
     */
    private void addImageOptionsToAnswerContainer() {
        LinearLayout linearLayout = new LinearLayout(getHolderActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(answerGroupGridView);

        Space space = new Space(getHolderActivity());
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getDimensionsInPx(16)));
        linearLayout.addView(space);

        imageOptionsCardView = new CardView(getHolderActivity());
        imageOptionsCardView.setCardBackgroundColor(CommonUtils.getColor(getResources(), R.color.shl_gray));
        imageOptionsCardView.setContentPadding(CommonUtils.getDimensionsInPx(4), CommonUtils.getDimensionsInPx(4),
                CommonUtils.getDimensionsInPx(4), CommonUtils.getDimensionsInPx(4));
        imageOptionsCardView.setRadius(CommonUtils.getDimensionsInPx(8));
        imageOptionsCardView.setCardElevation(0);

        CardView cardView = new CardView(getHolderActivity());
        cardView.setRadius(CommonUtils.getDimensionsInPx(6));
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setCardElevation(0);

        optionTextView = new CustomTextView(getHolderActivity());
        // Both preview views are squares of `getScreenWidth()` minus `getDimensionsInPx(76)`; for
        // example, 1080 and 228 give sides of 852.
        optionTextView.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth() - CommonUtils.getDimensionsInPx(76),
                getScreenWidth() - CommonUtils.getDimensionsInPx(76)));
        optionTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_8),
                getResources().getDimensionPixelSize(R.dimen.padding_8),
                getResources().getDimensionPixelSize(R.dimen.padding_8),
                getResources().getDimensionPixelSize(R.dimen.padding_8));
        optionTextView.setGravity(Gravity.CENTER);
        optionTextView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        // The bold font is loaded from assets each time this container is built.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-Bold.ttf");
        optionTextView.setTypeface(typeface);
        optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        optionTextView.setTextColor(getResources().getColor(R.color.shl_gray));
        optionTextView.setOnClickListener(v -> handleClickOnOption());
        cardView.addView(optionTextView);

        optionImageView = new ImageView(getHolderActivity());
        optionImageView.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth() - CommonUtils.getDimensionsInPx(76),
                getScreenWidth() - CommonUtils.getDimensionsInPx(76)));
        optionImageView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_8),
                getResources().getDimensionPixelSize(R.dimen.padding_8),
                getResources().getDimensionPixelSize(R.dimen.padding_8),
                getResources().getDimensionPixelSize(R.dimen.padding_8));
        optionImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        optionImageView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        optionImageView.setOnClickListener(v -> handleClickOnOption());
        cardView.addView(optionImageView);

        // Shows the "select from above" prompt until an image option is chosen.
        setOptionText(CommonUtils.findString("string_select_from_above", R.string.string_select_from_above));

        imageOptionsCardView.addView(cardView);
        linearLayout.addView(imageOptionsCardView);
        getFlAnswerContainer().addView(linearLayout);

        // If a selection already exists when the views are rebuilt, the highlight and the preview
        // are restored from `imageMCQPath` using the same package-name test as the live callback.
        if (!selectedAnswerServerValue.equalsIgnoreCase("-1")) {
            updateCardViewBackgroundColor(getResources().getColor(R.color.shl_blue));
            if (imageMCQPath.contains(getHolderActivity().getPackageName())) {
                setOptionImage(Uri.parse(imageMCQPath));
            } else {
                setOptionText(imageMCQPath);
            }
        }
    }

    /**
     * The card exists only for image options, so text-option questions make this a no-op.
     */
    private void updateCardViewBackgroundColor(int color) {
        if (imageOptionsCardView != null) {
            imageOptionsCardView.setCardBackgroundColor(color);
        }
    }

    private void setOptionImage(Uri imageFilePath) {
        if (optionTextView != null) {
            optionTextView.setVisibility(View.GONE);
        }
        if (optionImageView != null) {
            optionImageView.setImageURI(imageFilePath);
            optionImageView.setVisibility(View.VISIBLE);
        }
    }

    private void setOptionText(String message) {
        if (optionImageView != null) {
            optionImageView.setVisibility(View.GONE);
        }
        if (optionTextView != null) {
            optionTextView.setText(message);
            optionTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On the last question of a bidirectional module, a call with `confirmOnLastQuestion` opens a
     * confirmation dialog instead of submitting. That dialog passes the answer as `ansIdx` and
     * calls back here with `confirmOnLastQuestion` false, so the second call goes through.
     */
    private void submitAnswer(int questionNo, String answer, boolean confirmOnLastQuestion, int nextQuestionIndex, boolean isQuestionNavigated) {

        if (question.getQuestionNumber() == totalQuestionCount && confirmOnLastQuestion && getHolderActivity() != null && getHolderActivity().checkIfModuleIsBidirectional()) {
            String str = CommonUtils.findString("dialog_title_warning", R.string.dialog_title_warning);
            // Normalises the title's case, e.g. "wARNING" becomes "Warning".
            showDialog(str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase(),
                    CommonUtils.findString("submit_module_message_with_unattempted_questions", R.string.submit_module_message_with_unattempted_questions),
                    CommonUtils.findString("action_CANCEL", R.string.action_CANCEL),
                    CommonUtils.findString("action_submit", R.string.action_submit),
                    answer,
                    0);
            return;
        }
        // Records state 3 for `questionNo`, then sends the answer, the navigation target (-1 for a
        // plain submit) and whether the user came from the number view.
        updateQuestionState(new QuestionState(3, questionNo));
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", answer);
        intent.putExtra("SELECTED_QUESTION_NO", nextQuestionIndex);
        intent.putExtra("EXTRA_QUES_CLICKED_FROM_NAV", isQuestionNavigated);
        interactionListener.onActionPerformed(intent);
    }

    private void setTextOptions() {
        answerGroup = getMCQTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String imageFilePath) {
                AMLog.d("answer received: " + answer);
                // Holds the last tapped value even in multi-answer mode, where the list is the
                // real answer.
                selectedAnswerServerValue = answer;
                if (isQuestionTypeMultiAnswer) {
                    // Each tap toggles membership: taps on "2", "3", "2" leave ["3"].
                    if (multiAnswerContainer.contains(selectedAnswerServerValue)) {
                        multiAnswerContainer.remove(selectedAnswerServerValue);
                    } else {
                        multiAnswerContainer.add(selectedAnswerServerValue);
                    }
                }
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("submit_answer", R.string.submit_answer));

                // Once an answer is picked, the skip button turns into a review button, labelled
                // "marked for review" if the stored state is 2 and "review later" otherwise, and
                // its skip listener is replaced.
                if (shouldShowUIForBidirectional && btnMarkForSkipAndReview != null) {
                    if (getHolderActivity().getQuestionStatesList().get(question.getQuestionNumber() - 1)
                            .getState() == 2) {
                        btnMarkForSkipAndReview.setButtonState(
                                AnswerSubmitButtonView.REVIEW,
                                CommonUtils.findString("marked_for_review", R.string.marked_for_review));
                    } else {
                        btnMarkForSkipAndReview.setButtonState(AnswerSubmitButtonView.REVIEW,
                                CommonUtils.findString("review_later", R.string.review_later));
                    }
                    btnMarkForSkipAndReview.setOnClickListener(v -> {
                        // While the activity still asks for review info, a dialog is shown with
                        // `ansIdx` "0"; confirming it clears that flag and performs the same
                        // mark-for-review step as below.
                        if (getHolderActivity() != null && getHolderActivity().isShouldShowMarkForReviewInfo()) {
                            showDialog(
                                    CommonUtils.findString("video_interview_instruction_info", R.string.video_interview_instruction_info),
                                    CommonUtils.findString("review_later_message", R.string.review_later_message),
                                    "",
                                    CommonUtils.findString("btnTextOK", R.string.btnTextOK),
                                    0 + "",
                                    0);
                        } else {
                            // The button is refreshed from the current stored state first; passing
                            // 0 as the target tells `fetchNextQuestion` this is a mark-for-review.
                            updateReviewButtonState();
                            fetchNextQuestion(question.getQuestionNumber(), 0, selectedAnswerServerValue, false);
                        }
                    });

                }
            }

            @Override
            public void onNoneSelected() {
                // Clearing the selection resets both the single value and the multi list, disables
                // submit, and restores the skip label, the skip listener and the last-question
                // disable.
                selectedAnswerServerValue = "-1";
                multiAnswerContainer.clear();
                getBtnSubmit().setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));
                if (shouldShowUIForBidirectional && btnMarkForSkipAndReview != null) {
                    btnMarkForSkipAndReview.setButtonState(AnswerSubmitButtonView.REVIEW,
                            CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt));
                    addSkipButtonClickListener();
                    disableSkipButton();
                }
            }
        });
        getFlAnswerContainer().addView(answerGroup);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Throws if the host lacks the callback interface, so the fragment fails at attach time rather
     * than at its first submit.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
        // This cast throws `ClassCastException` when the host is not a
        // `BaseAmcatQuestionActivity`.
        this.activity = (BaseAmcatQuestionActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void displayTutorial(boolean shouldShowTutorial) {
        if (shouldShowTutorial) {
            // The overlay is chosen by `EXTRA_TUTORIAL_TYPE` from the arguments, not by the
            // question's own type; codes not listed show nothing.
            int questionType = getArguments().getInt("EXTRA_TUTORIAL_TYPE");
            switch (questionType) {
                case 1:
                case 101:
                case 113:
                    showPassageMCQTutorial();
                    break;
                case 0:
                case 5:
                case 100:
                case 112:
                    showSimpleMCQTutorial();
                    break;
                case 104:
                    showImageMCQTutorial();
                    break;
            }
        }
    }

    private void showSimpleMCQTutorial() {
        if (answerGroupGridView != null) {
            tutorialAnswerView = (AnswerView) answerGroupGridView.getChildAt(0);
        } else {
            tutorialAnswerView = (AnswerView) answerGroup.getChildAt(0);
        }
        if (tutorialAnswerView != null) {
            // Waits for the first layout, removes the listener so it fires once, then waits
            // `view_inflation_delay` before measuring the first option's on-screen rectangle for
            // the overlay.
            tutorialAnswerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tutorialAnswerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    tutorialAnswerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("EXTRA_VIEW_RECT_1",
                                    ViewUtil.getViewRectangle(getActivity(), tutorialAnswerView));
                            bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                            SimpleMCQTutorialHelper.getSimpleMCQOverlayDialog((QuestionFlowActivity) getActivity())
                                    .initTutorial(bundle);
                        }
                    }, getResources().getInteger(R.integer.view_inflation_delay));
                }
            });
        }
    }


    /**
     * Only records the first grid option; no overlay is opened for this type.
     */
    private void showImageMCQTutorial() {
        if (answerGroupGridView != null) {
            tutorialAnswerView = (AnswerView) answerGroupGridView.getChildAt(0);
        }
    }


    private void showPassageMCQTutorial() {
        // Anchored on the toggle-passage button's layout. The option view is looked up inside the
        // delayed runnable, after `assembleViewFromParts` has added the options; the tutorial type
        // is forwarded only for the grid, and the first rectangle only if an option exists.
        getTogglePassageLabelButton().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getTogglePassageLabelButton().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getTogglePassageLabelButton().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        if (answerGroupGridView != null) {
                            tutorialAnswerView = (AnswerView) answerGroupGridView.getChildAt(0);
                            bundle.putInt("EXTRA_TUTORIAL_TYPE",
                                    getArguments().getInt("EXTRA_TUTORIAL_TYPE"));
                        } else {
                            tutorialAnswerView = (AnswerView) answerGroup.getChildAt(0);
                        }
                        if (tutorialAnswerView != null) {
                            bundle.putParcelable("EXTRA_VIEW_RECT_1",
                                    ViewUtil.getViewRectangle(getActivity(), tutorialAnswerView));
                        }
                        bundle.putParcelable("EXTRA_VIEW_RECT_2",
                                ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButton()));
                        bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                        PassageMCQTutorialHelper.getPassageMCQOverlayDialog((QuestionFlowActivity) getActivity())
                                .initTutorial(bundle);
                    }
                }, getResources().getInteger(R.integer.view_inflation_delay));
            }
        });
    }

    /**
     * Jumping to another question submits the held answer when there is one, otherwise it skips,
     * both flagged as navigated. For example, on question 4 with nothing selected, tapping 7
     * records state 5 for question 4 and requests question 7 with no answer extra.
     */
    @Override
    public void onClickOfQuestionNumber(int selectedQuesNumber, int currentQuestionNumber) {
        if (getHolderActivity() != null && getHolderActivity().getQuestionStatesView() != null) {
            getHolderActivity().getQuestionStatesView().hideView();
        }
        if (selectedAnswerServerValue != null && !selectedAnswerServerValue.equals("-1")) {
            submitAnswer(currentQuestionNumber, selectedAnswerServerValue, false, selectedQuesNumber, true);
        } else {
            skipAndFetchNextQues(selectedQuesNumber, currentQuestionNumber, true);
        }
    }

    /**
     * Language buttons show only when requested and the module is bilingual or multilingual; the
     * stored activity is used when the holder is unavailable.
     */
    @Override
    public void onToggleOfQuestionNoView(boolean shouldShow) {
        if (getHolderActivity() != null) {
            getHolderActivity().makeFabButtonsVisible(shouldShow && (isBilingualModule || isMultiLingual), false);
        } else if (activity != null){
            activity.makeFabButtonsVisible(shouldShow && (isBilingualModule || isMultiLingual), false);
        }
    }

    /**
     * A target of 0 means mark for review and records state 2 for the current question. The skip
     * marker records state 5 for `questionNo`. Anything else only sends the jump.
     */
    private void fetchNextQuestion(int questionNo, int selectedQuesNumber, String answer, boolean isQuestionNavigated) {
        if (selectedQuesNumber == 0) {
            updateQuestionState(new QuestionState(2, question.getQuestionNumber()));
            // On the last question, review stays on this screen and saves the answer and question
            // count to shared preferences instead of sending an intent.
            if (question.getQuestionNumber() == totalQuestionCount) {
                CommonUtils.saveStringDataIntoSharedPreference(activity, "selected_answer", answer);
                CommonUtils.saveStringDataIntoSharedPreference(activity, "total_question", String.valueOf(totalQuestionCount));
                updateReviewButtonState();
                return;
            }
        } else if (answer.equals(defaultSkipQuesAnsValue + "")) {
            updateQuestionState(new QuestionState(5, questionNo));
            // A skip on the last question stays on screen unless it came from the number view,
            // which still sends the jump.
            if (question.getQuestionNumber() == totalQuestionCount) {
                updateReviewButtonState();
                if (!isQuestionNavigated) {
                    return;
                }
            }
        }
        // For example, a review on question 5 with answer "2" sends target 0 plus the answer "2";
        // "-1" and the skip marker are never attached as answers.
        Intent intent = new Intent();
        intent.setAction("SELECTED_QUESTION");
        intent.putExtra("SELECTED_QUESTION_NO", selectedQuesNumber);
        if (answer != null && !answer.equals("-1") && !answer.equals(defaultSkipQuesAnsValue + "")) {
            intent.putExtra("EXTRA_SELECTED_ANSWER", answer);
        }

        interactionListener.onActionPerformed(intent);
    }

    /**
     * The `ansIdx` value picks the action the confirming button runs: "0" for mark for review, the
     * skip marker for skip, and any other value is submitted as the answer.
     */
    private void showDialog(String title, String message,
                            String dialogActionLeftBtnText,
                            String dialogActionRightBtnText,
                            String ansIdx,
                            int nextQuestionIndex) {

        // The constructor's listener only cancels the dialog; the action lives in the listener set
        // by `setLeftButtonClickListener` below.
        DialogMetaData dialogMetaData = new DialogMetaData(message, dialogActionRightBtnText, dialogActionLeftBtnText, false, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the action runs, because the action may send an
                // intent that moves to another question.
                alertDialog.dismiss();
                if (ansIdx != null) {
                    if (ansIdx.equals("0")) {
                        if (getHolderActivity() != null) {
                            getHolderActivity().setShouldShowMarkForReviewInfo(false);
                        }
                        fetchNextQuestion(question.getQuestionNumber(), 0, selectedAnswerServerValue, false);
                    } else if (ansIdx.equals(defaultSkipQuesAnsValue + "")) {
                        if (getHolderActivity() != null) {
                            getHolderActivity().setShouldShowSkipInfo(false);
                        }
                        fetchNextQuestion(question.getQuestionNumber(),
                                nextQuestionIndex,
                                defaultSkipQuesAnsValue + "",
                                false);
                    } else {
                        submitAnswer(question.getQuestionNumber(), ansIdx + "", false, -1, false);
                    }
                }
            }
        });
        // Outside touches cannot close the dialog, but back press can, and closing it that way
        // runs no action.
        dialogMetaData.setCancelableOutsideTouch(false);
        dialogMetaData.setCancelableBackPress(true);
        dialogMetaData.setTitle(title);
        alertDialog = TestUtil.showAppAlertDialog(getHolderActivity(), dialogMetaData);
    }
}
