package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.views.TextPassageView;

/**
 * The passage page of a passage question (page 0 of the question pager): the passage's text,
 * tables and images, with zoomable images. The question and its answers are on the next page.
 */
public class PassageFragment extends BaseAmcatQuestionFragment {

    private Question question;

    public PassageFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        PassageFragment fragment = new PassageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    /**
     * The directions, the question number and the submit controls belong to the question page,
     * so this page hides them.
     */
    @Override
    public void assembleViewFromParts() {
        setDataToInfoView("");
        setQuestionNumberViewText("", false);
        getView().findViewById(R.id.view_separator).setVisibility(View.GONE);
        getSubmitButtonContainer().setVisibility(View.GONE);

        TextPassageView textPassageView = new TextPassageView(getActivity());
        textPassageView.fillPassageWithData(question, imagePath -> handleZoomClick(imagePath));
        getFlQuestionContainer().addView(textPassageView);
    }

    private void handleZoomClick(String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_IMAGE_ZOOM_TARGET", imagePath);
        ImageZoomDialogFragment.newInstance(bundle).show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    @Override
    public void onNextClickListener() {

    }
}
