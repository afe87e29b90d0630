package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.ZoomImageView;
import com.google.gson.Gson;

/**
 * Biometric image question (types 110 and 128): the question, the image of its imagePath, which
 * a tap shows zoomed, and text options. The chosen option's server value is the answer.
 */
public class BiometricImageFragment extends BaseAmcatQuestionFragment {

    private static final String BIOMETRIC_IMAGE_REQUEST = "BIOMETRIC_IMAGE_REQUEST";
    protected Question question;
    protected int totalQuestionCount;

    public BiometricImageFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        BiometricImageFragment fragment = new BiometricImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void assembleViewFromParts() {
        createSubmitDemoButtonView();
        setDataToInfoView(question.getDirections());
        setQuestionNumberViewText(question.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(question, imagePath -> handleZoomClick(imagePath));
        getFlQuestionContainer().addView(questionView);
        setQuestionView(questionView);
        // The biometric media sits between the question and its options.
        getFlStatementContainer().addView(getBiometricView());
        updateAnswerContainerUIForMCQ();
        setupViewForSingleTab(CommonUtils.findString("label_question_no", R.string.label_question_no), null,
                totalQuestionCount + "", question.getQuestionNumber() + "", false, true);

        AnswerGroup answerGroup = getMCQTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String answerText) {
                selectedAnswerServerValue = answer;
                getBtnSubmit().setButtonState(1, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }

            @Override
            public void onNoneSelected() {
                selectedAnswerServerValue = "-1";
                getBtnSubmit().setButtonState(-1, CommonUtils.findString("submit_answer", R.string.submit_answer));
            }
        });
        getFlAnswerContainer().addView(answerGroup);

        FrameLayout flContainer = getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        flContainer.addView(getBtnSubmit());
        // An answer restored while the options were built keeps the button enabled.
        getBtnSubmit().setButtonState(selectedAnswerServerValue.equals("-1") ? -1 : 1, CommonUtils.findString("submit_answer", R.string.submit_answer));
        getSubmitButtonContainer().setVisibility(View.GONE);
    }

    /**
     * The image of the question: a saved file is shown at once, a URL once it is downloaded.
     */
    protected View getBiometricView() {
        final ZoomImageView imageView = new ZoomImageView(getActivity());
        imageView.addZoomClickListeners(imagePath -> handleZoomClick(imagePath));
        String imagePath = question.getBioMetricData() != null ? question.getBioMetricData().getData() : null;
        if (CommonUtils.getFileByPath(imagePath) != null) {
            imageView.setImage(imagePath);
        } else if (imagePath != null) {
            new ImageDownloaderTask(getActivity().getApplicationContext(), new ApiCallBacks() {
                @Override
                public void onApiError(Exception exception) {
                    AMLog.e(exception);
                }

                @Override
                public void onApiSuccess(ApiResponse response) {
                    DownloadBid downloadBid = new Gson().fromJson(String.valueOf(response.getData()), DownloadBid.class);
                    if (BIOMETRIC_IMAGE_REQUEST.equals(downloadBid.getRequestId())) {
                        imageView.setImage(downloadBid.getFilePath());
                    }
                }
            }, 1, BIOMETRIC_IMAGE_REQUEST).executeAsyncBgTask(imagePath);
        }
        return imageView;
    }

    private void handleZoomClick(String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_IMAGE_ZOOM_TARGET", imagePath);
        ImageZoomDialogFragment.newInstance(bundle).show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    /**
     * Reached when the enabled submit button is pressed. The question is recorded as answered
     * (state 3) before the host moves on.
     */
    @Override
    public void onNextClickListener() {
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswerServerValue);
        interactionListener.onActionPerformed(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}
