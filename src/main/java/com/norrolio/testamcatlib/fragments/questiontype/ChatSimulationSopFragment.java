/*
 * Shows the question's SOP items as an expandable list with a guideline footer below, keeping at
 * most one group open at a time. The list is built in onViewCreated from the question read from
 * the arguments in onCreate. The tutorial and the selection helper work on the first row currently
 * laid out, and an analytics event is sent when the fragment becomes visible.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.ExpandableChatSopAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link ChatSimulationSopFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class ChatSimulationSopFragment extends Fragment {

    private ChatSimulationQuestion question;
    private ExpandableListView elvSop;
    /**
     * Group last expanded. As an int field it starts at 0, not -1, so the first expansion of
     * another group also collapses group 0, which does nothing if that group is closed.
     */
    private int selectedPosition;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private Tracker mTracker;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param questionModel fragment arguments.
     * @return A new instance of fragment ChatSimulationSopFragment.
     */
    public static ChatSimulationSopFragment newInstance(Bundle questionModel) {
        ChatSimulationSopFragment fragment = new ChatSimulationSopFragment();
        fragment.setArguments(questionModel);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initView dereferences question, so the bundle given to newInstance must carry it.
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_simulation_sop, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            // A host that does not implement the callback makes attaching fail at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Covers platforms before API 23, which call only this overload.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView is non-null here because onViewCreated runs after onCreateView has returned its
        // view.
        initView();
    }

    private void initView() {
        elvSop = (ExpandableListView) getView().findViewById(R.id.expandableListView_sop_items);

        LayoutInflater layoutInflater = (LayoutInflater) getView().getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.expandable_sop_guidelines_footer, null);

        elvSop.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        // The footer is added before setAdapter, which platforms before API 19 require.
        elvSop.addFooterView(footerView);

        ExpandableChatSopAdapter adapter = new ExpandableChatSopAdapter(getActivity(), question.getChatSOP().getSopItems());
        elvSop.setAdapter(adapter);

        // keep only one group expanded at a time
        elvSop.setOnGroupExpandListener(groupPosition -> {
            if (selectedPosition != -1 && groupPosition != selectedPosition) {
                elvSop.collapseGroup(selectedPosition);
            }
            // Scrolls the newly expanded group into view once the previous one is collapsed, when
            // the group's row is at its group position.
            elvSop.setSelection(groupPosition);
            selectedPosition = groupPosition;
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    public void displayTutorialWithArgs(Bundle _args) {
        _args.putParcelable("EXTRA_QUESTION_OBJECT", question);
        _args.putInt("EXTRA_SCREEN_TYPE", 1);
        if (_args.getBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION", true)) {
            // getChildAt(0) is the first row currently laid out, which is group 0 only while the
            // list is scrolled to the top. The tutorial is skipped only when the flag is passed as
            // false.
            _args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), elvSop.getChildAt(0)));
            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                    .initTutorial(_args);
        }
    }

    public void selectElementFromList() {
        // Flat position 0 is group 0, since no header views are added. The click expands or
        // collapses it as a tap would, and an expansion runs the onGroupExpand listener.
        elvSop.performItemClick(elvSop.getChildAt(0), 0, elvSop.getAdapter().getItemId(0));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mTracker != null) {
            // mTracker is set in onCreate, so a visibility change reported before then sends no
            // event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_sop_cta", R.string.category_sop_cta))
                    .build());
        }
    }
}
