/*
 * Shows the question's SOP items in an expandable list with a guidelines footer, keeping at most
 * one group expanded at a time. The question comes from the arguments in onCreate, and the list is
 * built in onViewCreated, so the tutorial and selection methods only work once the view exists.
 * The host must implement FragmentSingleButtonInteractionCallback.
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
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.google.android.gms.analytics.Tracker;

public class MultiChatSimulationSopFragment extends Fragment {

    private MultiChatSimulationQuestion question;
    private ExpandableListView elvSop;
    /**
     * Index of the group last expanded. It starts at the int default of 0, not -1, so the first
     * expansion of another group also calls collapse on group 0, which does nothing if group 0 is
     * already closed.
     */
    private int selectedPosition;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private Tracker mTracker;

    public static MultiChatSimulationSopFragment newInstance(Bundle args) {
        MultiChatSimulationSopFragment fragment = new MultiChatSimulationSopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTracker=BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_simulation_sop, container, false);
        return view;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView()
    {
        elvSop=(ExpandableListView)getView().findViewById(R.id.expandableListView_sop_items);
        LayoutInflater layoutInflater=(LayoutInflater)getView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sopFooterView=layoutInflater.inflate(R.layout.expandable_sop_guidelines_footer,null);
        // Single choice mode lets only one list item be checked at a time.
        elvSop.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        // The footer is added before setAdapter, which older platform versions require for list
        // footers.
        elvSop.addFooterView(sopFooterView);
        // Needs a non-null question with a chat SOP, because the adapter is built from its items.
        ExpandableChatSopAdapter expandableChatSopAdapter=new ExpandableChatSopAdapter(getActivity(),question.getChatSOP().getSopItems());
        elvSop.setAdapter(expandableChatSopAdapter);

        // keep only one group expanded at a time
        elvSop.setOnGroupExpandListener(groupPosition -> {
            if(selectedPosition!=-1) {
                if(groupPosition!=selectedPosition)
                    elvSop.collapseGroup(selectedPosition);
            }
            // Scrolls the just-opened group to the top. With the earlier group collapsed, the
            // group's row is at its group position.
            elvSop.setSelection(groupPosition);
            // Remembered so the next expansion can close this group. For example, opening group 1
            // and then group 3 collapses group 1 and stores 3, while reopening group 3 collapses
            // nothing.
            selectedPosition=groupPosition;
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.interactionListener = null;
    }

    /**
     * Adds the question and screen type 1 to the tutorial bundle. The overlay is shown only when
     * "EXTRA_SHOW_SOP_ITEM_SELECTION" is true or absent, and it points at the first visible row of
     * the list.
     */
    public void displayTutorialWithArgs(Bundle bundle) {
        bundle.putParcelable("EXTRA_QUESTION_OBJECT",question);
        bundle.putInt("EXTRA_SCREEN_TYPE", 1);
        if(bundle.getBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION",true))
        {
            bundle.putParcelable("EXTRA_VIEW_RECT_1",ViewUtil.getViewRectangle(getActivity(),elvSop.getChildAt(0)));
            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                    .initTutorial(bundle);
        }
    }

    public void selectElementFromList() {
        // Simulates a tap on position 0 through the list's click handling, using the first visible
        // row as the clicked view.
        elvSop.performItemClick(elvSop.getChildAt(0),0,elvSop.getAdapter().getItemId(0));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
