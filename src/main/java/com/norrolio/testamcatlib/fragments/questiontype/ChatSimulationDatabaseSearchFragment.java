/*
 * Lets the user search a simulated database: searchable form fields from the question's MIS tables
 * become text inputs, and the search button packs their attribute values and a table name into an
 * intent handed to the host callback. Results arrive separately as a local broadcast holding a
 * JSON array of records, which the receiver turns into one key–value map and one label per record.
 * setSearchResult then shows one radio button per record, and checking one fills the expandable
 * detail list with that record, using the first MIS table's tabs. Views exist only after
 * onActivityCreated, and the receiver listens only between onStart and onStop.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.CallSearchResultExpandableListAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ChatFormFields;
import com.norrolio.testamcatlib.model.ChatMisTable;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.TabItemSimulation;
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

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link ChatSimulationDatabaseSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class ChatSimulationDatabaseSearchFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; filldataInView and the radio listeners read its MIS
     * tables.
     */
    private ChatSimulationQuestion question;

    /**
     * Looked up in initViews, so they are null until onActivityCreated has run; onDetach empties
     * all of them except searchResultContainer.
     */
    private LinearLayout llDetailViewContainer, llSearchField, llSearchformContainer,
            searchResultContainer, llDetailFieldContainer;

    private CustomTextView ctvResultTitle, noResultView;

    private RadioGroup searchResultRadioGroup;

    private NoScrollExpandableListView searchResultExpandableList;

    private ProceedButtonView pbvSearch;

    private HashMap<TabLayout.Tab, LinearLayout> tabLinearLayoutMap;

    /**
     * Host activity, cast in handleOnAttach; it receives the search intent built in
     * handleSearchButtonClick and is null after onDetach.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    /**
     * Key–value map of each record from the last result broadcast; entry i belongs to the radio
     * button with id i and to entry i of recordDisplayStringList.
     */
    private ArrayList<HashMap<String, String>> recordsList;

    /**
     * One label per record, built alongside recordsList, so after a successful parse both lists
     * have the same length.
     */
    private ArrayList<String> recordDisplayStringList;

    private Tracker mTracker;

    /**
     * Maps a detail-group position to whether it is open. The expand and collapse listeners write
     * it, and it is replayed when another record is chosen, so the same tabs stay open across
     * records. It is cleared for each new result.
     */
    private HashMap<Integer, Boolean> expandableGroupPositions;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param questionModel fragment arguments.
     * @return A new instance of fragment ChatSimulationDatabaseSearchFragment.
     */
    public static ChatSimulationDatabaseSearchFragment newInstance(Bundle questionModel) {
        ChatSimulationDatabaseSearchFragment fragment = new ChatSimulationDatabaseSearchFragment();
        // The bundle must carry the question parcelable under EXTRA_QUESTION_MODEL, which onCreate
        // reads.
        fragment.setArguments(questionModel);
        return fragment;
    }

    //*****************************Broadcast receiver for MIS data**********************************//

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds a JSON array of flat objects, one per record. A JSONException is
            // logged and setSearchResult is skipped, so the shown results stay as they were.
            String json = intent.getStringExtra("EXTRA_MIS_SEARCH_RESULT");
            AMLog.d("json Response : " + json);
            try {
                JSONArray jsonArrayResponse = new JSONArray(json);
                // A fresh list for each broadcast, so records from an earlier search are dropped.
                recordsList = new ArrayList<HashMap<String, String>>();
                ArrayList<String> recordDisplayList = new ArrayList<>();

                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    JSONObject responseElement = (JSONObject) jsonArrayResponse.get(i);
                    HashMap<String, String> recordKeyValuePair = new HashMap<>();
                    Iterator<String> keysList = responseElement.keys();

                    int key_no = 0;
                    String keyValue;
                    // The label joins the first two values in the order keys() returns them, each
                    // followed by a space, e.g. {"name":"A","id":"7","city":"X"} gives "A 7 ". The
                    // label is added when a third key is read, or after the last key when a record
                    // has two or fewer keys.
                    String recordDisplayString = "";
                    while (keysList.hasNext()) {
                        keyValue = keysList.next();
                        String recordValue = responseElement.getString(keyValue);
                        recordKeyValuePair.put(keyValue, recordValue);
                        if (key_no < 2) {
                            // for first 2 key
                            recordDisplayString += recordValue + " ";
                        } else {
                            // for 3rd key
                            if (key_no == 2) {
                                AMLog.d("record display name : " + recordDisplayString);
                                recordDisplayList.add(recordDisplayString);
                                recordDisplayString = "";
                            }
                        }
                        key_no++;
                    }
                    // key_no is 2 or less only when the record had at most two keys, so the
                    // third-key branch never added a label; an empty object {} adds the label "".
                    if (key_no <= 2) {
                        recordDisplayList.add(recordDisplayString);
                    }
                    // add record key-value map to main full records list
                    recordsList.add(recordKeyValuePair);
                }

                // Each record contributed exactly one label, so labels line up with recordsList by
                // index.
                recordDisplayStringList = recordDisplayList;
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
     * Rebuilds the result radio buttons from recordsList and recordDisplayStringList. Old buttons,
     * the remembered expanded groups and the detail adapter are reset first, so nothing from an
     * earlier result carries over.
     */
    private void setSearchResult() {
        CommonUtils.hideSoftKeyboard(getActivity());
        searchResultRadioGroup.removeAllViews();
        expandableGroupPositions.clear();
        // clear expandable list view
        searchResultExpandableList.setAdapter((ExpandableListAdapter) null);
        // An empty array gives size 0 here, which shows the no-result text instead of the list.
        if (recordsList.size() <= 0 || recordDisplayStringList.size() <= 0) {
            searchResultRadioGroup.removeAllViews();
            searchResultContainer.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        } else {
            searchResultContainer.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            for (int i = 0; i < recordsList.size(); i++) {
                final RadioButton searchResultRadioBtn = new RadioButton(getActivity().getApplicationContext());
                searchResultRadioBtn.setText(recordDisplayStringList.get(i));
                searchResultRadioBtn.setButtonDrawable(getResources().
                        getDrawable(R.drawable.call_search_item_selector));
                searchResultRadioBtn.setGravity(Gravity.CENTER);
                searchResultRadioBtn.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin_20),
                        getResources().getDimensionPixelOffset(R.dimen.margin_10),
                        getResources().getDimensionPixelOffset(R.dimen.margin_20),
                        getResources().getDimensionPixelOffset(R.dimen.margin_10));
                // The loop index doubles as the view id, which the checked listener uses to pick
                // recordsList entry i.
                searchResultRadioBtn.setId(i);
                // setTextAppearance(int) exists only from API 23 (M); older platforms need the
                // overload that takes a Context.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    searchResultRadioBtn.setTextAppearance(getActivity().getApplicationContext(),
                            R.style.SHLRadioButton);
                } else {
                    searchResultRadioBtn.setTextAppearance(R.style.SHLRadioButton);
                }
                searchResultRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the newly checked button acts; the button the group unchecks also
                        // fires, with false, and is ignored.
                        if (isChecked) {
                            int radioClickedId = searchResultRadioBtn.getId();
                            ArrayList<ChatMisTable> chatMisTablesList = question
                                    .getChatMIS().getChatMisTablesList();
                            // The detail tabs come from the first MIS table in the list, whichever
                            // table the search fields were built from.
                            ArrayList<TabItemSimulation> tabItemSimulationList = chatMisTablesList.get(0)
                                    .getTabItemSimulationList();

                            // pass tab item simulation list along with formfieldslist to fill result
                            CallSearchResultExpandableListAdapter callSearchResultExpandableListAdapter =
                                    new CallSearchResultExpandableListAdapter(getActivity().getApplicationContext(),
                                            tabItemSimulationList, recordsList.get(radioClickedId), radioClickedId);
                            // A new adapter starts with every group collapsed, so the remembered
                            // expanded state is replayed below.
                            searchResultExpandableList.setAdapter(callSearchResultExpandableListAdapter);
                            callSearchResultExpandableListAdapter.notifyDataSetChanged();

                            // restore previously expanded groups
                            for (int i = 0; i < tabItemSimulationList.size(); i++) {
                                // Groups are matched by position, so if group 2 was open for one
                                // record, group 2 opens for the next; remembered positions at or
                                // beyond the tab count are not visited.
                                if (expandableGroupPositions.containsKey(i) && expandableGroupPositions.get(i).equals(true)) {
                                    searchResultExpandableList.expandGroup(i);
                                }
                            }
                        }
                    }
                });

                // Checking the first button fires the listener above at once, so the first
                // record's details show without a tap. Because it is checked before addView, the
                // group adopts it as its checked button.
                if (i == 0) {
                    // set first radio button check
                    searchResultRadioBtn.setChecked(true);
                }
                searchResultRadioGroup.addView(searchResultRadioBtn);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is non-null here because onAttach runs before onCreate.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // filldataInView dereferences question, so the arguments must supply it.
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_simulation_database_search, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews must find the views before filldataInView adds fields into
        // them, and the views exist only once onCreateView has returned.
        initDataStructures();
        initViews();
        filldataInView(question);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop on the same application-context manager, so a
        // result broadcast while the fragment is stopped never reaches the receiver.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_MIS_QUERY_RESULT"));
    }

    private void initDataStructures() {
        tabLinearLayoutMap = new HashMap<>();
    }

    /**
     * Builds a search input for each searchable form field of each tab of each MIS table that has
     * a tab list. A question without MIS data leaves the form as inflated.
     */
    private void filldataInView(ChatSimulationQuestion question) {
        ArrayList<TabItemSimulation> tabItemSimulationList;
        if (question.getChatMIS() == null) {
            return;
        }
        ArrayList<ChatMisTable> chatMisTablesList = question.getChatMIS().getChatMisTablesList();

        // The field container is emptied at the start of each table, so only the fields of the
        // last table with a non-null tab list remain on screen.
        for (ChatMisTable chatMISTable : chatMisTablesList) {
            if (chatMISTable.getTabItemSimulationList() == null) {
                continue;
            }

            // remove existing tabs and form fields
            llSearchField.removeAllViews();

            // hide details fragment initially
            llDetailViewContainer.setVisibility(View.GONE);
            // show search form container
            llSearchformContainer.setVisibility(View.VISIBLE);

            tabItemSimulationList = chatMISTable.getTabItemSimulationList();
            for (TabItemSimulation tabItemSimulation : tabItemSimulationList) {
                ArrayList<ChatFormFields> formFieldsList = tabItemSimulation.getFormFieldsList();
                for (ChatFormFields formField : formFieldsList) {
                    if (formField.isSearchable()) {
                        addFormSearchFields(formField);
                    }
                }
            }
        }
    }

    /**
     * Adds one empty, editable input for formField and keeps the search button's enabled state in
     * step with all inputs.
     */
    private void addFormSearchFields(ChatFormFields formField) {
        TextInputEditButtonView editText = createEditText(formField, null, false);
        editText.setPadding(0, 0, 0, 0);

        llSearchField.addView(editText);
        editText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enable search as soon as any field has a value
                if (llSearchField != null && llSearchField.getChildCount() > 0) {
                    // Children are cast to TextInputEditButtonView, so llSearchField must hold
                    // only such views. Each empty field before the first filled one disables the
                    // button, and the first filled one enables it and stops the loop. For example,
                    // fields "" and "x" end enabled, while "" and "" end disabled.
                    for (int i = 0; i < llSearchField.getChildCount(); i++) {
                        TextInputEditButtonView editText = (TextInputEditButtonView) llSearchField.getChildAt(i);
                        if (editText.getEdittextValue().length() > 0) {
                            pbvSearch.setEnabled(true);
                            break;
                        } else {
                            pbvSearch.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AMLog.d("child count : " + llSearchField.getChildCount());
    }

    /**
     * Builds an input themed with SHLAppTheme, hinted with the field name and tagged with
     * formField, so handleSearchButtonClick can read its attribute and table name back. In search
     * mode (isDetailMode false) value is ignored and the input starts empty. In detail mode a
     * non-empty value is shown but editing stays off.
     */
    public TextInputEditButtonView createEditText(ChatFormFields formField, String value,
                                                  boolean isDetailMode) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity()
                .getApplicationContext(), R.style.SHLAppTheme);
        TextInputEditButtonView editText = new TextInputEditButtonView(contextThemeWrapper);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);
        editText.setTextInputHint(formField.getName());

        if (value != null && value.length() > 0) {
            editText.setEditTextValue(value);
        } else {
            editText.setEditTextValue("");
            editText.clearValue();
        }
        if (!isDetailMode) {
            editText.clearValue();
            editText.setEditTextValue("");
        }
        editText.enableEditting(formField.isSearchable() && !isDetailMode);

        editText.setTag(formField);

        editText.setEditButtonVisibility(false);

        return editText;
    }


    private void initViews() {
        llSearchformContainer = (LinearLayout) getView()
                .findViewById(R.id.ll_search_container_chat_database);
        llDetailViewContainer = (LinearLayout) getView()
                .findViewById(R.id.ll_detail_container_chat_database);
        llSearchField = (LinearLayout) getView().
                findViewById(R.id.ll_search_field_container);

        ctvResultTitle = (CustomTextView) getView().findViewById(R.id.ctv_result_title);
        ctvResultTitle.setText(CommonUtils.findString("search_result", R.string.search_result));
        // The result title stays hidden until the first result broadcast arrives.
        ctvResultTitle.setVisibility(View.GONE);

        pbvSearch = (ProceedButtonView) getView()
                .findViewById(R.id.proceedButtonView_search_chat_database);
        pbvSearch.setText(CommonUtils.findString("label_button_search", R.string.label_button_search));
        pbvSearch.updateBtnProceedUI();
        pbvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSearchButtonClick();
            }
        });

        searchResultRadioGroup = (RadioGroup) getView().
                findViewById(R.id.ctv_result_radio_group);
        llDetailFieldContainer = (LinearLayout) getView().
                findViewById(R.id.ll_field_list_container_chat_database);

        // Created before the listeners below can write to it and before any setSearchResult call
        // clears it.
        expandableGroupPositions = new HashMap<>();
        searchResultExpandableList = (NoScrollExpandableListView) getView()
                .findViewById(R.id.ctv_search_result_expandable_list);
        // set listener
        searchResultExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                expandableGroupPositions.put(groupPosition, true);
            }
        });
        searchResultExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandableGroupPositions.put(groupPosition, false);
            }
        });

        noResultView = (CustomTextView) getView().findViewById(R.id.no_result_view);
        noResultView.setText(CommonUtils.findString("no_result_found", R.string.no_result_found));


        searchResultContainer = (LinearLayout) getView().findViewById(R.id.search_detail_container);
    }

    private void handleSearchButtonClick() {
        // Collects each field's attribute name and current value, empty values included, into one
        // JSON object; a repeated attribute name keeps the later field's value. For example,
        // fields name "A" and id "" give {"name":"A","id":""}.
        JSONObject jsonSearchParams = new JSONObject();
        try {
            if (llSearchField != null && llSearchField.getChildCount() > 0) {
                String tblName = "";
                for (int i = 0; i < llSearchField.getChildCount(); i++) {
                    TextInputEditButtonView editText = (TextInputEditButtonView) llSearchField.getChildAt(i);
                    String value = editText.getEdittextValue();

                    ChatFormFields formField = (ChatFormFields) editText.getTag();
                    // Each field overwrites tblName, so the table sent is the one on the last
                    // field.
                    tblName = formField.getTblName();
                    AMLog.d("chat simu search param: " + formField.getAttrname() + "  value:" + value);
                    jsonSearchParams.put(formField.getAttrname(), value);
                }

                Intent hitApiIntent = new Intent("ACTION_HIT_MIS_API");
                hitApiIntent.putExtra("EXTRA_MIS_SEARCH_PARAMS",
                        jsonSearchParams.toString());
                hitApiIntent.putExtra("EXTRA_MIS_SEARCH_TABLE_NAME",
                        tblName);
                // The intent is only passed to the host callback; nothing is broadcast from here.
                interactionListener.onActionPerformed(hitApiIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements FragmentSingleButtonInteractionCallback, so attaching
        // to any other activity fails at once.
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

    /**
     * Platforms before API 23 call only this overload. handleOnAttach only assigns the listener,
     * so running it from both overloads does no harm.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
        // These containers are set in initViews, so onDetach relies on the view having been
        // created.
        llDetailViewContainer.removeAllViews();
        llSearchField.removeAllViews();
        llSearchformContainer.removeAllViews();
        llDetailFieldContainer.removeAllViews();
        tabLinearLayoutMap.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()
                .getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Adds the question, screen type 3 and the search button's on-screen rectangle to _args before
     * starting the tutorial overlay. The host must be a QuestionFlowActivity because of the cast.
     */
    public void displayTutorialWithArgs(Bundle _args) {
        _args.putParcelable("EXTRA_QUESTION_OBJECT", question);
        _args.putInt("EXTRA_SCREEN_TYPE", 3);
        _args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), pbvSearch));
        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                .initTutorial(_args);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mTracker is set in onCreate, so a visibility change reported before then sends no event.
        if (isVisibleToUser && mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_database_cta", R.string.category_database_cta))
                    .build());
        }
    }
}
