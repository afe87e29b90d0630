/*
 * Lists the resumable tests passed in as arguments in an expandable list, filters them through a
 * search box, switches between listing by amcat id and by email id, and hands the chosen test to
 * the host activity. The host must implement FragmentSingleButtonInteractionCallback; onAttach
 * stores it, and both buttons report through it with an Intent whose action names the next step.
 * Once the activity exists, initViews wires every widget and listener, then populateViewsWithData
 * installs the amcat id adapter. prepareAdapter builds each adapter from a fresh copy of the list
 * and records it in expandableAmcatAdapter, which the search filter and the child-click selection
 * both act on.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ExpandableResumeTestAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class SearchAmcatFragment extends Fragment{
    /**
     * Bundle key under which newInstance stores the test list and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private ExpandableListView expandableListView;
    /**
     * Full list from the arguments; it stays null when no arguments were set, and then
     * prepareAdapter shows an error dialog instead of building an adapter.
     */
    private ArrayList<ResumableTest> resumableTestList;
    /**
     * Most recently installed adapter; runFilter and the child-click handler act on it, and it is
     * replaced each time the radio selection changes.
     */
    private ExpandableResumeTestAdapter expandableAmcatAdapter;
    private AlertDialog alertDialog;
    private Button proceedButtonView;
    private FragmentSingleButtonInteractionCallback mListener;
    /**
     * Test picked in the list; Proceed sends it to the host, and while it is null Proceed shows an
     * error dialog instead.
     */
    private ResumableTest selectedResumableTest;

    /**
     * The platform recreates fragments through this no-argument constructor, so data has to travel
     * in the arguments Bundle rather than in constructor parameters.
     */
    public SearchAmcatFragment() {
        // Required empty public constructor
    }

    /**
     * The list is put into the arguments as a parcelable array, so it is restored along with the
     * fragment after recreation.
     */
    public static SearchAmcatFragment newInstance(ArrayList<ResumableTest> resumableTest) {
        SearchAmcatFragment fragment = new SearchAmcatFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, resumableTest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resumableTestList = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_amcat, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once both the view and the host activity exist, so initViews can use getActivity()
        // and the inflated layout.
        initViews(getView());
        populateViewsWithData();
    }

    /**
     * Sets texts, list styling and every listener; it has to run before populateViewsWithData,
     * which needs the expandableListView assigned here.
     */
    private void initViews(final View view){
        CustomTextView txtView_select_your_amcat_id = (CustomTextView)view.findViewById(R.id.select_your_amcat_id);
        txtView_select_your_amcat_id.setText(CommonUtils.findString("select_your_amcat_id", R.string.select_your_amcat_id));
        CustomTextView txtView_search_by = (CustomTextView)view.findViewById(R.id.search_by);
        txtView_search_by.setText(CommonUtils.findString("search_by", R.string.search_by));
        expandableListView = (ExpandableListView)view.findViewById(R.id.expandable_list_resume_test);
        // Null indicators remove the default expand arrows; group rows swap their own arrow image
        // in the group-click listener instead.
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        expandableListView.setChildDivider(getResources().getDrawable(R.color.white_full));
        expandableListView.setDivider(getResources().getDrawable(R.color.shl_app_view_border_color));
        expandableListView.setDividerHeight(CommonUtils.getDimensionsInPx(1.0f));
        Button btnStartNewTest = (Button)view.findViewById(R.id.btn_negative);
        proceedButtonView = (Button)view.findViewById(R.id.btn_positive);
        proceedButtonView.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        proceedButtonView.setAllCaps(false);
        // Proceed stays disabled until a row is selected in the child-click listener.
        proceedButtonView.setEnabled(false);
        btnStartNewTest.setText(CommonUtils.findString("start_new_test", R.string.start_new_test));
        btnStartNewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("negative button clicked");
                // Proceed is made unclickable so it cannot also fire once the host starts a new
                // test; nothing in this handler turns it back on.
                proceedButtonView.setClickable(false);
                mListener.onActionPerformed(new Intent("ACTION_START_NEW_TEST"));
            }
        });
        // getEnclosingMethod() is null for a top-level class, so the logged method name is the
        // class's fully qualified name.
        CommonUtils.saveLogBeforeFetchingUserDetails(getActivity()
                , "Class: " + this.getClass().getSimpleName()
                , " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName())
                , "", false, "");
        if (!UserDatabaseHelper.fetchUserDetailDB(getActivity()).isCanStartNewTest()) {
            /**
             * if start new test parameter is set to false, it will hide start new test button
             */
            btnStartNewTest.setVisibility(View.GONE);
        }
        proceedButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedButtonView.setClickable(false);
                AMLog.d("Proceed clicked");
                if (null!=selectedResumableTest){
                    Intent intent = new Intent("ACTION_SEARCH_SHOW_QUESTION");
                    intent.putExtra("EXTRA_SELECTED_RESUMABLE_TEST", selectedResumableTest);
                    mListener.onActionPerformed(intent);
                }else{
                    alertDialog = TestUtil.showAlertDialog(getActivity()
                            , CommonUtils.findString("error_dialog_title", R.string.error_dialog_title)
                            , "No AmcatId or EmailId selected", "", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                }
                // Restored on both branches, so after dismissing the error dialog the user can
                // pick a test and tap Proceed again.
                proceedButtonView.setClickable(true);
            }
        });
        final RadioGroup radioGroupResumeTest = (RadioGroup)view.findViewById(R.id.radiogroup_resume_test);
        // The radio setup and mode switching are wired only when checkForNullObject returns true
        // for the group.
        if (TestUtil.checkForNullObject("Radio Group is null", radioGroupResumeTest)){
            final RadioButton rbtnAmcatId_radioGroup = (RadioButton)view.findViewById(R.id.radiobutton_amcatId_resume_test);
            rbtnAmcatId_radioGroup.setText(CommonUtils.findString("amcat_id", R.string.amcat_id));
            if (rbtnAmcatId_radioGroup != null) {
                rbtnAmcatId_radioGroup.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.OpenSansRegular)));
            }
            final RadioButton rbtnEmailId_radioGroup = (RadioButton)view.findViewById(R.id.radiobutton_email_resume_test);
            rbtnEmailId_radioGroup.setText(CommonUtils.findString("email_id", R.string.email_id));
            if (rbtnEmailId_radioGroup != null) {
                rbtnEmailId_radioGroup.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.OpenSansRegular)));
            }
            // The amcat id button is checked before the listener is attached, so this initial
            // check matches the adapter populateViewsWithData installs without rebuilding it.
            radioGroupResumeTest.check(R.id.radiobutton_amcatId_resume_test);
            radioGroupResumeTest.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    hideKeyBoardWithViewFocus();
                    int selectedId = group.getCheckedRadioButtonId();
                    if (selectedId == R.id.radiobutton_amcatId_resume_test){
                        // false lists by amcat id and true by email id; the copied list holds the
                        // same ResumableTest objects, so their selected flags carry over to the
                        // new adapter.
                        expandableListView.setAdapter(prepareAdapter(false));
                    }else if (selectedId == R.id.radiobutton_email_resume_test){
                        expandableListView.setAdapter(prepareAdapter(true));
                    }
                }
            });
        }
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView)view.findViewById(R.id.searchView_resume_test);
        final ImageView imgSearchIcon = (ImageView)view.findViewById(R.id.imgSearchIcon);
        searchView.setQueryHint(CommonUtils.findString("searchView_hint_text", R.string.searchView_hint_text));
        if (TestUtil.checkForNullObject("searchView is null", searchView)){
            // Links the SearchView to the host activity's searchable configuration obtained from
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Not iconified, the field is always expanded; SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps
            // the keyboard from opening on its own when the window gains focus.
            searchView.setIconifiedByDefault(false);
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    runFilter(query);
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // The separate search icon is hidden while there is text, e.g. typing "a"
                    // hides it and clearing back to "" shows it again; every change refilters the
                    // list.
                    if (newText.length()>0){
                        imgSearchIcon.setVisibility(View.INVISIBLE);
                    }else {
                        imgSearchIcon.setVisibility(View.VISIBLE);
                    }
                    runFilter(newText);
                    return false;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imgSearchIcon.setVisibility(View.VISIBLE);
                    // Closing clears the filter by passing the empty query.
                    runFilter("");
                    return false;
                }
            });
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Runs before the list toggles the group, so the arrow shows the state after the
                // click: an expanded group gets the down arrow as it collapses, a collapsed one
                // the up arrow.
                parent.smoothScrollToPosition(groupPosition);
                if (parent.isGroupExpanded(groupPosition)){
                    ImageView imageView3 = (ImageView)v.findViewById(R.id.imageView3);
                    imageView3.setImageDrawable(getResources().getDrawable(R.drawable.shl_arrow_down));
                }else{
                    ImageView imageView3 = (ImageView)v.findViewById(R.id.imageView3);
                    imageView3.setImageDrawable(getResources().getDrawable(R.drawable.shl_arrow_up));
                }
                // Returning false lets the list perform the expand or collapse itself.
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                AMLog.d("Group expanded");
                // Hides any keyboard still open from the search field.
                hideKeyBoardWithViewFocus();
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                hideKeyBoardWithViewFocus();
                // Keeps at most one test selected: the item for the clicked group toggles and
                // every other group's item is cleared. E.g. with three groups and nothing
                // selected, a click in group 1 selects its item and enables Proceed; a second
                // click there deselects it and disables Proceed.
                for (int i = 0; i < expandableAmcatAdapter.getGroupCount(); i++) {
                    ResumableTest resumableTest = expandableAmcatAdapter.getChild(i,i);
                    if (i == groupPosition) {
                        if (resumableTest.isSelected()) {
                            resumableTest.setSelected(false);
                            proceedButtonView.setEnabled(false);
                        }else{
                            proceedButtonView.setEnabled(true);
                            selectedResumableTest = resumableTest;
                            resumableTest.setSelected(true);
                        }
                    }else{
                        resumableTest.setSelected(false);
                    }
                }
                // Redraws the rows so the new selected flags show; returning true marks the click
                // as handled.
                expandableAmcatAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void hideKeyBoardWithViewFocus(){
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);

        }
    }

    private void runFilter(String enteredText) {
        // Guarded because expandableAmcatAdapter stays null when prepareAdapter found no list.
        if (null!=expandableAmcatAdapter){
            expandableAmcatAdapter.filterData(enteredText);
        }
    }
    /**
     * Both onAttach overloads store the host as the callback and throw RuntimeException if it does
     * not implement it, so later calls on mListener need no type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FragmentSingleButtonInteractionCallback)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }else{
            mListener = (FragmentSingleButtonInteractionCallback)activity;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentSingleButtonInteractionCallback)) {
            throw new RuntimeException(context.toString()  + " must implement OnFragmentInteractionListener");
        }else{
            mListener = (FragmentSingleButtonInteractionCallback)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        mListener = null;
    }

    private void populateViewsWithData(){
        // The initial mode lists by amcat id, matching the radio button checked in initViews.
        expandableListView.setAdapter(prepareAdapter(false));
    }

    private ExpandableResumeTestAdapter prepareAdapter(boolean isEmailId){
        ExpandableResumeTestAdapter expandableResumeTestAdapter;
        if(TestUtil.checkForNullObject("ResumableTestList is null", resumableTestList)){
            // Each adapter gets its own list, so changes an adapter makes to that list leave
            // resumableTestList intact; the ResumableTest objects themselves are shared.
            ArrayList<ResumableTest> resumableTestArrayList_copy = new ArrayList<>(resumableTestList);
            if (isEmailId) {
                expandableResumeTestAdapter = new ExpandableResumeTestAdapter(getActivity(), resumableTestArrayList_copy, true);
            } else {
                expandableResumeTestAdapter = new ExpandableResumeTestAdapter(getActivity(), resumableTestArrayList_copy, false);
            }
            this.expandableAmcatAdapter = expandableResumeTestAdapter;
            return expandableResumeTestAdapter;
        }
        // With no list, an error dialog is shown, null goes back to the caller's setAdapter call,
        // and expandableAmcatAdapter keeps its previous value.
        alertDialog = TestUtil.showAlertDialog(getActivity()
                , CommonUtils.findString("error_dialog_title", R.string.error_dialog_title)
                , CommonUtils.findString("dialog_msg_no_resumable_test", R.string.dialog_msg_no_resumable_test), ""
                , false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
        return null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
