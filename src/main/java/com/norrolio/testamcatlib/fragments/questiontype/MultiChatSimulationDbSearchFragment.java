/*
 * Builds a database-search form for a chat simulation question, with one text field per
 * ChatDatabaseFields entry, a search button and a result area. A search packs the field values
 * into two JSON strings and sends them in an "ACTION_CHAT_DB_SEARCH_API" intent to the host's
 * callback. Results arrive later as an "ACTION_MIS_QUERY_RESULT" local broadcast, which is only
 * heard between onStart and onStop. Each returned record becomes a radio button, and checking one
 * fills an expandable list from that record's "info" JSON array. Views are looked up in
 * onActivityCreated, so every handler here assumes initViews has already run.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.MultiChatSearchResultExpandableListAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ChatDatabaseFields;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.NoScrollExpandableListView;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.norrolio.testamcatlib.views.TextInputEditButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiChatSimulationDbSearchFragment extends Fragment {

    /**
     * Question model read from the "EXTRA_QUESTION_MODEL" argument in onCreate; its
     * ChatDatabaseFields define the form's inputs.
     */
    private MultiChatSimulationQuestion question;
    private LinearLayout llSearchformContainer,llDetailViewContainer,llSearchField,llDetailFieldContainer;
    private ProceedButtonView pbvSearch;
    private HashMap<TabLayout.Tab, LinearLayout> tabLinearLayoutMap;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private NoScrollExpandableListView searchResultExpandableList;
    private RadioGroup searchResultRadioGroup;
    private CustomTextView ctvResultTitle,noResultView;
    private LinearLayout searchResultContainer;
    /**
     * Parallel lists: entry i of recordDisplayStringList is the "name" value of record i in
     * recordsList, and radio button id i indexes both.
     */
    private ArrayList<HashMap<String,String>> recordsList;
    private ArrayList<String> recordDisplayStringList;
    /**
     * Group index mapped to its last expanded or collapsed state, filled by the list's expand and
     * collapse listeners; it is keyed by position only, so it carries over when a different record
     * is checked.
     */
    private HashMap<Integer,Boolean> expandableGroupPositions;
    private Tracker mTracker;

    public static MultiChatSimulationDbSearchFragment newInstance(Bundle args) {
        MultiChatSimulationDbSearchFragment fragment = new MultiChatSimulationDbSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the broadcast's JSON array of objects into string maps, with each value read through
     * JSONObject.getString, which turns non-string values into text. Every object needs a "name"
     * key; if one lacks it, or the text is not a JSON array, the JSONException is logged and the
     * shown results stay as they were.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String searchResponseString = intent.getStringExtra("EXTRA_MIS_SEARCH_RESULT");
            AMLog.d("json Response : "+searchResponseString);
            JSONArray responseArray;
            try {
                responseArray = new JSONArray(searchResponseString);
                ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
                ArrayList<String> resultElementList = new ArrayList<>();
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject object = (JSONObject) responseArray.get(i);
                    Iterator<String> keys = object.keys();
                    HashMap<String, String> hashMap = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = object.getString(key);
                        hashMap.put(key, value);
                    }
                    resultElementList.add(object.getString("name"));
                    resultList.add(hashMap);
                }
                // The fields are replaced only after the whole array has parsed, so a failure
                // partway through never leaves half-filled lists.
                recordsList=resultList;
                recordDisplayStringList=resultElementList;

                ctvResultTitle.setVisibility(View.VISIBLE);
                llDetailViewContainer.setVisibility(View.VISIBLE);
                setSearchResult();

            } catch (JSONException e) {
                AMLog.e(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the result area from recordsList. It clears the radio group, the stored expansion
     * states and the list adapter, so nothing from the previous search stays on screen. With three
     * records it adds buttons with ids 0, 1 and 2 and checks the first one. An empty response
     * shows the no-results view instead.
     */
    private void setSearchResult() {
        CommonUtils.hideSoftKeyboard(getActivity());
        searchResultRadioGroup.removeAllViews();
        expandableGroupPositions.clear();
        searchResultExpandableList.setAdapter((ExpandableListAdapter) null);
        if(recordsList.size()>0 && recordDisplayStringList.size()>0) {
            searchResultContainer.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            for (int i = 0; i < recordsList.size(); i++) {
                // The check listener is attached before setChecked(true) runs for index 0, so the
                // first record's details are shown at once without a tap.
                final RadioButton searchResultRadioBtn = new RadioButton(getActivity().getApplicationContext());
                searchResultRadioBtn.setText(recordDisplayStringList.get(i));
                searchResultRadioBtn.setButtonDrawable(getResources().getDrawable(R.drawable.call_search_item_selector));
                searchResultRadioBtn.setGravity(Gravity.CENTER);
                searchResultRadioBtn.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin_20), getResources().getDimensionPixelOffset(R.dimen.margin_10), getResources().getDimensionPixelOffset(R.dimen.margin_20), getResources().getDimensionPixelOffset(R.dimen.margin_10));
                // The view id doubles as the record index that the check listener reads back.
                searchResultRadioBtn.setId(i);

                // The Context-taking setTextAppearance is the only form available before API 23
                // (M), hence the version branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    searchResultRadioBtn.setTextAppearance(getActivity().getApplicationContext(), R.style.SHLRadioButton);
                } else {
                    searchResultRadioBtn.setTextAppearance(R.style.SHLRadioButton);
                }

                searchResultRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Fires only for the button being checked; the button losing its check is
                        // ignored.
                        if (b) {

                            int checkId = searchResultRadioBtn.getId();
                            MultiChatSearchResultExpandableListAdapter expandableListAdapter;
                            try {
                                // The "info" value must be a JSON array string. Any failure here
                                // is only printed, and the list keeps whatever adapter it had
                                // before.
                                String jsonResponse = recordsList.get(checkId).get("info");

                                JSONArray responseArray=new JSONArray(jsonResponse);
                                expandableListAdapter = new MultiChatSearchResultExpandableListAdapter(getActivity().getApplicationContext(), responseArray);
                                searchResultExpandableList.setAdapter(expandableListAdapter);
                                expandableListAdapter.notifyDataSetChanged();

                                // Re-expands groups that were left expanded for an earlier record.
                                // For example, if group 1 was expanded before, group 1 opens again
                                // here if the new array has at least two entries, because the loop
                                // stops at the array length.
                                for (int j = 0; j < responseArray.length(); j++) {
                                    if (expandableGroupPositions.containsKey(j) && expandableGroupPositions.get(j).equals(true)) {
                                        searchResultExpandableList.expandGroup(j);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                if (i == 0) {
                    searchResultRadioBtn.setChecked(true);
                }
                searchResultRadioGroup.addView(searchResultRadioBtn);
            }
        }
        else
        {
            searchResultRadioGroup.removeAllViews();
            searchResultContainer.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics tracker is fetched in onCreate, so setUserVisibleHint calls made before
        // this point send nothing.
        mTracker=BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_simulation_database_search, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: initViews looks up the views and creates expandableGroupPositions,
        // and filldataInView then writes into those views.
        super.onActivityCreated(savedInstanceState);
        initDataStructures();
        initViews();
        filldataInView(question);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop. A result broadcast while the fragment is
        // stopped is not received.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver((mBroadcastReceiver),
                new IntentFilter("ACTION_MIS_QUERY_RESULT")
        );
    }

    private void initDataStructures() {
        tabLinearLayoutMap = new HashMap<>();
    }

    /**
     * If the question has no field list, the form keeps its layout defaults. Otherwise old fields
     * are removed first so a repeat call does not duplicate them, and the detail area stays hidden
     * until a result arrives.
     */
    private void filldataInView(MultiChatSimulationQuestion question) {
        if (question.getChatDatabaseFields() != null) {
            llSearchField.removeAllViews();
            llDetailViewContainer.setVisibility(View.GONE);
            llSearchformContainer.setVisibility(View.VISIBLE);
            for (ChatDatabaseFields formSearchFields : question.getChatDatabaseFields()) {
                addFormSearchFields(formSearchFields);
            }
        }
    }

    private void addFormSearchFields(ChatDatabaseFields formSearchFields) {

        // Passing no value and isClickable false gives an empty editable field that starts a
        // search on the keyboard's search action.
        TextInputEditButtonView searchField = createEditText(formSearchFields, null, false);
        searchField.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin), 0, 0);
        llSearchField.addView(searchField);

        searchField.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rescans every field on each change, because the button depends on all of them
                // and not just the one edited. For example, with field A empty and field B holding
                // "x", step 0 disables the button, then step 1 enables it and stops the loop.
                if (llSearchField != null && llSearchField.getChildCount() > 0) {
                    for (int j = 0; j < llSearchField.getChildCount(); j++) {
                        TextInputEditButtonView searchField = (TextInputEditButtonView) llSearchField.getChildAt(j);
                        String searchQuery = searchField.getEdittextValue();

                        if (searchQuery.length() > 0) {
                            pbvSearch.setEnabled(true);
                            break;
                        } else {
                            pbvSearch.setEnabled(false);
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AMLog.d("child count : " + llSearchField.getChildCount());

    }


    /**
     * Returns a themed input whose hint is the field's value text. The ChatDatabaseFields object
     * is stored as the view's tag, and handleSearchButtonClick later reads its key from that tag.
     */
    public TextInputEditButtonView createEditText(ChatDatabaseFields question, String value, boolean isClickable) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.SHLAppTheme);
        TextInputEditButtonView editText = new TextInputEditButtonView(contextThemeWrapper);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);
        editText.setTextInputHint(question.getValue());
        if (value != null && value.length() > 0) {
            editText.setEditTextValue(value);
        } else {
            editText.setEditTextValue("");
            editText.clearValue();
        }

        // Only non-clickable fields are editable and react to the search action; clickable ones
        // get editing turned off below.
        if(!isClickable)
        {
            editText.clearValue();
            editText.setEditTextValue("",true);
            editText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int optId, KeyEvent event) {
                    if (optId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        handleSearchButtonClick();
                    }
                    // Returning false leaves the keyboard's default handling of the action in
                    // place.
                    return false;
                }
            });
        }
        editText.enableEditting(!isClickable);

        editText.setTag(question);

        return editText;
    }


    /**
     * Looks up every view and wires the search button and the list's expand and collapse
     * listeners. It must run before filldataInView, before setSearchResult and before onDetach,
     * all of which use these fields.
     */
    private void initViews() {
        llSearchformContainer = (LinearLayout) getView().findViewById(R.id.ll_search_container_chat_database);
        llDetailViewContainer = (LinearLayout) getView().findViewById(R.id.ll_detail_container_chat_database);
        ctvResultTitle=(CustomTextView)getView().findViewById(R.id.ctv_result_title);
        ctvResultTitle.setText(CommonUtils.findString("search_result",R.string.search_result));
        ctvResultTitle.setVisibility(View.GONE);
        llSearchField = (LinearLayout) getView().findViewById(R.id.ll_search_field_container);
        pbvSearch = (ProceedButtonView) getView().findViewById(R.id.proceedButtonView_search_chat_database);
        pbvSearch.setText(CommonUtils.findString("label_button_search",R.string.label_button_search));
        pbvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSearchButtonClick();
            }
        });

        llDetailFieldContainer = (LinearLayout) getView().findViewById(R.id.ll_field_list_container_chat_database);
        searchResultRadioGroup=(RadioGroup)getView().findViewById(R.id.ctv_result_radio_group);

        noResultView=(CustomTextView)getView().findViewById(R.id.no_result_view);
        noResultView.setText(CommonUtils.findString("no_result_found",R.string.no_result_found));

        searchResultContainer=(LinearLayout)getView().findViewById(R.id.search_detail_container);
        expandableGroupPositions=new HashMap<>();

        searchResultExpandableList=(NoScrollExpandableListView) getView().findViewById(R.id.ctv_search_result_expandable_list);

        // These two listeners keep expandableGroupPositions in step with what the user opens and
        // closes, and the check listener in setSearchResult reads that map.
        searchResultExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                expandableGroupPositions.put(groupPosition,true);
            }
        });

        searchResultExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandableGroupPositions.put(groupPosition,false);
            }
        });
    }

    /**
     * Builds two request objects from the form. requestJson holds every field key, including empty
     * ones, while searchParamReq holds only the non-empty ones. For example, fields id="" and
     * name="Ann" give {"id":"","name":"Ann"} and {"name":"Ann"}. Two fields with the same key keep
     * only the later value. If every field is empty, a toast is shown and no intent is sent.
     */
    private void handleSearchButtonClick() {
        try {
            JSONObject requestJson = new JSONObject();
            JSONObject searchParamReq = new JSONObject();
            if (llSearchField != null && llSearchField.getChildCount() > 0)
            {
                boolean isSearchValid = false;

                for (int j = 0; j < llSearchField.getChildCount(); j++) {

                    TextInputEditButtonView searchField = (TextInputEditButtonView) llSearchField.getChildAt(j);
                    String searchQuery = searchField.getEdittextValue();

                    if (!searchQuery.equals("")) {
                        isSearchValid = true;
                    }

                    ChatDatabaseFields fields=(ChatDatabaseFields) searchField.getTag();
                    requestJson.put(fields.getKey(),searchQuery);
                    if(!searchQuery.equals(""))
                    {
                        searchParamReq.put(fields.getKey(),searchQuery);
                    }
                }

                if (isSearchValid == false)
                {
                    Toast.makeText(getActivity(), CommonUtils.findString("error_enter_a_value_to_search",R.string.error_enter_a_value_to_search), Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    Intent actionIntent= new Intent("ACTION_CHAT_DB_SEARCH_API");
                    actionIntent.putExtra("EXTRA_MIS_SEARCH_PARAMS",requestJson.toString());
                    actionIntent.putExtra("EXTRA_SEARCH_PARAMS",searchParamReq.toString());
                    // The search runs through the host's callback; its result is expected back
                    // through the broadcast receiver above.
                    interactionListener.onActionPerformed(actionIntent);

                    // hideSoftInputFromWindow needs a view to take a window token from, so a
                    // throwaway View is used when nothing has focus.
                    View view = getActivity().getCurrentFocus();
                    if (view == null) {
                        view = new View(getActivity());
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * The host must implement FragmentSingleButtonInteractionCallback, or attaching throws. The
     * platform's onAttach(Context) forwards to onAttach(Activity) when an activity hosts the
     * fragment, so this check can run twice, and it assigns the same listener both times.
     */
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

    /**
     * Drops the host callback so no action reaches a detached activity, then empties the
     * containers. This relies on initViews having set those fields.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.interactionListener = null;
        llDetailViewContainer.removeAllViews();
        llSearchField.removeAllViews();
        llSearchformContainer.removeAllViews();
        llDetailFieldContainer.removeAllViews();
        tabLinearLayoutMap.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver((mBroadcastReceiver));
    }

    /**
     * Fills the tutorial bundle with the question, screen type 3 and the search button's on-screen
     * rectangle. The host activity must be a QuestionFlowActivity, or the cast fails.
     */
    public void displayTutorialWithArgs(Bundle bundle) {
        bundle.putParcelable("EXTRA_QUESTION_OBJECT",question);
        bundle.putInt("EXTRA_SCREEN_TYPE", 3);
        bundle.putParcelable("EXTRA_VIEW_RECT_1",ViewUtil.getViewRectangle(getActivity(),pbvSearch));
        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                .initTutorial(bundle);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends the event only when the page becomes visible and the tracker was already created
        // in onCreate.
        if(isVisibleToUser && mTracker != null)
        {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_database_cta", R.string.category_database_cta))
                    .build());
        }
    }
}
