/*
 * Shows one content moderation question and reports its answer to the host activity. onCreate
 * reads the question details and the module's question count from the arguments. onAttach requires
 * the activity to implement the single-button callback. assembleViewFromParts builds the question
 * and answer views, and setDialog links the answer view to a list dialog for the second question
 * and to the submit button's state. The Proceed button starts disabled and is enabled by
 * selections. onNextClickListener packs the answer view's result into an Intent with the
 * completion action and hands it to the listener. The question view's onDestroy is called both on
 * proceed and on pause.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.dialogs.ListDialog;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.ContentModerationAnswerView;
import com.norrolio.testamcatlib.views.ContentModerationQuestionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class ContentModerationQuestionFragment extends BaseAmcatQuestionFragment {

    private FrameLayout flSubmitButton;
    private ContentModerationAnswerView mModerationAnswerView;
    private ContentModerationQuestionView mContentModerationQuestionView;
    private ContentModerationDetails mContentModerationDetails;
    private ListDialog dialog;
    private FragmentSingleButtonInteractionCallback interactionListener;

    private AnswerSubmitButtonView btnSubmit;
    private int totalQuestion;


    public ContentModerationQuestionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the onAttach(Activity) overload does this check; a host without the callback fails
        // as soon as it attaches.
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Missing arguments throw a NullPointerException with this message.
        Objects.requireNonNull(bundle, "we are not getting question data");
        // Null if the key is absent; assembleViewFromParts dereferences it without a check.
        mContentModerationDetails = bundle.getParcelable("EXTRA_QUESTION_MODEL");
        totalQuestion = bundle.getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

    }

    private void init(View view) {
        flSubmitButton = view.findViewById(R.id.fl_container_base_amcat_submit_button);
        // createAddSubmitDemoButtonView also assigns btnSubmit, which the selection callbacks in
        // setDialog rely on.
        flSubmitButton.addView(createAddSubmitDemoButtonView());
        flSubmitButton.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
    }

    @Override
    public AnswerSubmitButtonView createAddSubmitDemoButtonView() {
        // Wrapping the application context applies AnswerSubmitViewStyle to the button.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(ctw);
        SpannableString ss = new SpannableString(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        // The bold span covers the whole label, from 0 to its length.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
        btnSubmit.setText(ss);
        // Starts DISABLED; it only changes when a second-question option is picked or the answer
        // view calls setButtonState.
        btnSubmit.setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)", btnSubmit)) {
            btnSubmit.buildNextButton(this);
            return btnSubmit;
        } else {
            return null;
        }
    }

    @Override
    public void assembleViewFromParts() {
        // Only the left toggle is shown, and its click sends the host pager back to page 0 without
        // animation.
        getTogglePassageLabelButtonRight().setVisibility(View.GONE);
        getTogglePassageLabelButton().setVisibility(View.VISIBLE);

        getTogglePassageLabelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager viewPager = ((QuestionFlowActivity) getActivity())
                        .getViewPager();
                if (viewPager != null)
                    viewPager.setCurrentItem(0, false);
            }
        });
        getNestedScrollView().setFillViewport(false);

        // With null or empty directions the info view is hidden, and the question number view gets
        // 16 dp of top padding, converted to pixels.
        if (mContentModerationDetails.getDirections() == null || mContentModerationDetails.getDirections().isEmpty()) {
            getInfoView().setVisibility(View.GONE);
            questionNumberView.setPadding(0, ViewUtil.getPixelFromDp(getResources(), 16), 0, 0);
        }

        mContentModerationQuestionView = new ContentModerationQuestionView(getActivity(), mContentModerationDetails.getQuestionStatement());
        mModerationAnswerView = new ContentModerationAnswerView(getActivity(), mContentModerationDetails);

        // The question number is shown against the total read from the arguments.
        setQuestionNumberViewText(mContentModerationDetails.getQuestionNumber(), totalQuestion);

        getFlQuestionContainer().addView(mContentModerationQuestionView);
        getFlAnswerContainer().addView(mModerationAnswerView);
        setDialog();
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    private void setDialog() {
        // dialog stays null when there is no second question; showDialog uses it without a check.
        if (mContentModerationDetails.getSecondQuestion() != null) {
            dialog = ListDialog.newInstance(mContentModerationDetails.getSecondQuestion().getOption(), "Select an Option");
            dialog.setDialogClickListener(new ListDialog.DialogListListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking any option sets the button to CONFIRM and passes the option at the
                    // same position to the answer view.
                    btnSubmit.setButtonState(AnswerSubmitButtonView.CONFIRM, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
                    mModerationAnswerView.setSecondAnswer(mContentModerationDetails.getSecondQuestion().getOption().get(position));

                }
            });
        }
        // The answer view asks this fragment to open the dialog or change the button state through
        // this callback.
        mModerationAnswerView.setInteractionWithAnswerView(new ContentModerationAnswerView.InteractionWithAnswerView() {
            @Override
            public void showDialog() {
                dialog.show(getFragmentManager(), "select Option");
            }

            @Override
            public void setButtonState(int state) {
                btnSubmit.setButtonState(state, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
            }
        });

    }

    @Override
    public void onNextClickListener() {
        Intent intent = new Intent();
        HashMap<String, Object> map = new HashMap<>();
        // The result goes under the single key "answers", so the extra is a JSON string of the
        // form {"answers": ...}.
        map.put("answers", mModerationAnswerView.getResult());
        intent.setAction("ACTION_CONTENT_MODERATION_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", new JSONObject(map).toString());
        interactionListener.onActionPerformed(intent);
        // Runs after the answer has been dispatched to the listener.
        mContentModerationQuestionView.onDestroy(getActivity());
    }

    public static Fragment newInstance(Bundle bundle) {
        ContentModerationQuestionFragment fragment = new ContentModerationQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because this also runs on pause, onDestroy can be called on the question view twice,
        // once on proceed and again when the fragment pauses.
        mContentModerationQuestionView.onDestroy(getActivity());
    }
}
