/*
 * Builds one page of a registration form from the list of RegistrationForm items in the fragment
 * arguments, adding one RegistrationFormView per item to groupBodyLayout, with labelled items
 * drawn under a generated subgroup drop-down after the unlabelled ones. Drop-down option maps
 * reach dataListMap through loadData and setDataIntoMap, and showList later finds the spinner by
 * field name, gives it a DropDownAdapter and wires selection handling that asks the host
 * RegistrationActivity for dependent lists. Single-select, multi-select and resume fields launch
 * CommonSearchActivity or a file picker, and onActivityResult routes their results by request
 * code. fetchValues reads every child view back into a name-keyed map and returns null once a
 * mandatory value is empty. The host must implement FragmentSingleButtonInteractionCallback, which
 * receives action intents for data fetches, the picked resume and label changes.
 */
package com.norrolio.testamcatlib.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.legacy.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.CommonSearchActivity;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.adapter.BubbleAdapter;
import com.norrolio.testamcatlib.adapter.DropDownAdapter;
import com.norrolio.testamcatlib.callbacks.BubbleClickListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.LoadDataIntoMap;
import com.norrolio.testamcatlib.callbacks.ShowDataIntoList;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.model.SecurityQuestion;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.FilePathPicker;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.views.CustomTextInputLayout;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.RegistrationFormView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for Showing Registration Form
 */
public class RegistrationFragment extends Fragment implements ShowDataIntoList, LoadDataIntoMap {
    /**
     * Bundle key shared by newInstance, which writes the field list, and onCreate, which reads it
     * back.
     */
    private static final String ARG_PARAM_REGISTRATION_FORM = "param_registration_form";
    /**
     * Field descriptions for this page, sorted in place in onCreate; stays null when there are no
     * arguments or the key holds nothing, and then no views are built.
     */
    private ArrayList<RegistrationForm> registrationFormArrayList;
    /**
     * Option maps for drop-downs, keyed by strings of the form subgroupId + "_" + kind, for
     * example "2_college", which is how fetchValues looks them up. Each inner map goes from option
     * key to display text. loadData and setDataIntoMap replace any map already stored under the
     * same key.
     */
    private MyLinkedHashMap<String,MyLinkedHashMap<String,String>> dataListMap = new MyLinkedHashMap<>();
    private LinearLayout groupBodyLayout;
    /**
     * Outcome of the mandatory-field check in fetchValues; each mandatory field read overwrites
     * it, and it lives on the instance between calls.
     */
    private boolean isAllChecked = true;
    /**
     * Fields grouped by non-empty subgroup label, built by categoriesDataBySubgroup; null when the
     * page has no fields.
     */
    private HashMap<String,ArrayList<RegistrationForm>> subGroupIdMap;
    /**
     * The host activity as cast in handleOnAttach; all requests leaving this fragment go through
     * its onActionPerformed.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    /**
     * Set in both onAttach overloads before super runs; used for layout managers, the package
     * manager lookup and toasts.
     */
    private Context context;
    /**
     * nextIndex and previousIndex are only stored and returned through the accessors below; no
     * code in this class reads them.
     */
    private int nextIndex;
    private int previousIndex;
    /**
     * Root view kept from onCreateView so setResumeUploadButtonText can find the button after the
     * layout is built.
     */
    private View fragmentView;
    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 123;
    /**
     * Local path resolved by FilePathPicker for the last file picked; null when the path could not
     * be resolved.
     */
    private String resumeFilePath;
    /**
     * Size limit in bytes, taken as the "maxFileSize" number from the validation JSON times 1024;
     * for example 500 becomes 512000.
     */
    private int maxResumeFileSizeInBytes;
    /**
     * Extensions from the "allowedExt" array exactly as given; startUploadResume drops the first
     * character of each to build a MIME type and checkNewResumeFileType matches them as path
     * suffixes.
     */
    private ArrayList<String> allowedFileTypesList;
    /**
     * Validation JSON of the field last passed to checkPermissionAndUploadResume; kept because
     * startUploadResume may run later, after the permission dialog returns.
     */
    private JSONObject validationJson;
    /**
     * The single-select input last wired in onMultiSelect; it is assigned during setup rather than
     * when the picker opens, and the request code 24 result is written into it.
     */
    private TextInputLayout textInputLayout;
    /**
     * Option list parsed from a multi-select field's data just before its picker opens.
     */
    private ArrayList<SearchModel> multiSelectionSearchingList;
    /**
     * Looked up again on each setResumeUploadButtonText call.
     */
    private CustomTextView resumeUploadButton;
    private String multiSearchListFormName;

    /**
     * Stores the list in the arguments bundle so it is kept when the framework re-creates the
     * fragment; onCreate reads it back. A null list leaves the page empty.
     */
    public static RegistrationFragment newInstance(ArrayList<? extends Parcelable> registrationForm) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM_REGISTRATION_FORM, registrationForm);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Index accessors for the host; this class only stores the values.
     */
    public int getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    public void setPreviousIndex(int previousIndex) {
        this.previousIndex = previousIndex;
    }


    /**
     * Restores the field list from the arguments before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            registrationFormArrayList = getArguments().getParcelableArrayList(ARG_PARAM_REGISTRATION_FORM);

            if(registrationFormArrayList!=null){
                // Sorting by RegistrationForm's own ordering happens before grouping, so each
                // subgroup list built later keeps the same relative order.
                Collections.sort(registrationFormArrayList);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        // init fills groupBodyLayout before the view is returned, so every field view exists as
        // soon as the fragment is shown.
        init(view);
        fragmentView=view;
        return view;
    }

    /**
     * initialize view  of layout and pass the data into it
     */
    private void init(View view) {


        // Order matters: groupBodyLayout must be found before either builder adds to it, and
        // subGroupIdMap must be built before bindViews decides which builders to run.
        initializeWidgets(view);
        categoriesDataBySubgroup();
        bindViews();

    }

    /**
     * find all widgets
     */
    private void initializeWidgets(View view) {

        groupBodyLayout = (LinearLayout) view.findViewById(R.id.groupBodyLayout);

    }

    /**
     * Groups fields into subGroupIdMap by subgroup label, appending in list order and skipping
     * null or empty labels. Example: labels A, null, A, B give {A: [first, third], B: [fourth]}.
     * Because the map is a HashMap, the order of subgroups when iterated later is not the list
     * order. With no fields, subGroupIdMap stays null.
     */
    private void categoriesDataBySubgroup() {

        if (registrationFormArrayList != null && registrationFormArrayList.size() > 0) {
                subGroupIdMap = new HashMap<String, ArrayList<RegistrationForm>>();
                for (int i = 0; i < registrationFormArrayList.size(); i++) {
                    RegistrationForm registrationForm = registrationFormArrayList.get(i);
                    String subgroupId = registrationForm.getSubgroupLabel();
                    if(subgroupId!=null && !subgroupId.isEmpty()) {
                        if (!subGroupIdMap.containsKey(subgroupId)) {
                            ArrayList<RegistrationForm> subGroupList = new ArrayList<RegistrationForm>();
                            subGroupList.add(registrationForm);
                            subGroupIdMap.put(subgroupId, subGroupList);
                        } else {
                            ArrayList<RegistrationForm> subGroupList = subGroupIdMap.get(subgroupId);
                            subGroupList.add(registrationForm);

                        }
                    }
                }
            AMLog.d("sub group id map size : "+subGroupIdMap.size());
        }
    }


    /**
     * to make view objects from the data
     */
    private void bindViews() {
        // Nothing is built while the host activity is finishing. Ungrouped fields are always drawn
        // first; grouped sections follow only when at least one subgroup exists.
        if (!getParentActivity().isFinishing()) {
            if(subGroupIdMap!=null && subGroupIdMap.size()>0){
                createLayoutWithoutSubGroup();
                createLayoutWithSubGroup();
            }else{
                createLayoutWithoutSubGroup();
            }
        }
    }
    /**
     * Stores an option map delivered in an intent under its "EXTRA_DATA_KEY" extra, replacing any
     * earlier map for that key; a null intent is ignored.
     */
    public void setDataIntoMap(Intent intent){

        if(intent!=null) {
            String key = intent.getStringExtra("EXTRA_DATA_KEY");
            MyLinkedHashMap data = (MyLinkedHashMap)intent.getSerializableExtra("REGISTRATION_FORM_DATA");
            dataListMap.put(key, data);
        }

    }
    /**
     * For each subgroup builds a synthetic mandatory "Drop Down" form with typeSpecialCase
     * "subgroup_case" and the subgroup label, adds its view as a header, then adds each field of
     * that subgroup below it. Only the header passes true to getInstance.
     */
    private void createLayoutWithSubGroup(){

        for (Map.Entry<String, ArrayList<RegistrationForm>> entry : subGroupIdMap.entrySet()) {
            String subGroupId = entry.getKey();
            //subgroup view
            RegistrationForm registrationForm = new RegistrationForm();
            registrationForm.setTypeSpecialCase("subgroup_case");
            registrationForm.setType("Drop Down");
            registrationForm.setName("subgroup");
            registrationForm.setIsMandatory(true);
            registrationForm.setSubgroupLabel(subGroupId);
            View elementView = RegistrationFormView.getInstance(registrationForm, getParentActivity(), this, this,true,context);

            if (elementView != null) {
                // The tag is what later lookups cast back to RegistrationForm, so the synthetic
                // header is read like any other field in fetchValues.
                elementView.setTag(registrationForm);
                groupBodyLayout.addView(elementView);
            }
            ArrayList<RegistrationForm> subGroupRegistrationForm = entry.getValue();

            for (int i=0; i< subGroupRegistrationForm.size(); i++) {
                RegistrationForm form = subGroupRegistrationForm.get(i);
                // Field views of a subgroup are added straight after their header, so on screen
                // each section stays together.
                View elementViews = RegistrationFormView.getInstance(form, getParentActivity(), this, this,false,context);
                groupBodyLayout.addView(elementViews);
            }
        }


    }
    /**
     * Adds views, in sorted order, for non-null fields whose subgroup label is null; a null view
     * from getInstance is skipped.
     */
    private void createLayoutWithoutSubGroup(){
        if (registrationFormArrayList!= null && registrationFormArrayList.size() > 0) {

            for (RegistrationForm form :registrationFormArrayList) {
                if(form!=null) {
                    AMLog.d("registration form is n ot null");
                    if (form.getSubgroupLabel() == null) {
                        View elementView = RegistrationFormView.getInstance(form, getParentActivity(), this, this,false,context);
                        if (elementView != null) {
                            groupBodyLayout.addView(elementView);
                        }
                    }
                }
            }
        }

    }

    /**
     * The context is stored before super.onAttach so it is available to anything the framework
     * triggers from there. On platforms where this overload forwards to onAttach(Activity),
     * handleOnAttach runs twice, and both runs assign the same values.
     */
    @Override
    public void onAttach(Context context) {
        this.context=context;
        super.onAttach(context);
        handleOnAttach(context);
    }
    /**
     * Fails at attach time when the host cannot receive action intents, so later onActionPerformed
     * calls can rely on interactionListener being set.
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
        this.context=activity;
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    /**
     * Only calls super; interactionListener and context keep their values after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds the option map stored under key to the field named value; nothing happens until a map
     * for that key has been stored by loadData or setDataIntoMap.
     */
    @Override
    public void showList(String value, String key){
        if(dataListMap.containsKey(key)) {
            MyLinkedHashMap<String,String> map = dataListMap.get(key);
            getViewElementAndSetAdapter(value, map);
        }
    }

    /**
     * Wires a picker field. A TextInputLayout is a single-select field: its options come from the
     * form data and a focus or click opens CommonSearchActivity with action "actionSingleSearch"
     * and request code 24. Any other view holds a bubble RecyclerView: clicking the view opens the
     * picker with "actionMultipleSearch" and request code 23, passing all options and the current
     * bubbles.
     */
    @Override
    public void onMultiSelect(View view, final RegistrationForm form) {

        // Built once here and shared by both listeners below, so every launch sends the same
        // options.
        final List<SearchModel> searchingList = new ArrayList<>();
        // One intent is created per field and reused on every launch; each launch overwrites its
        // extras before starting.
        final Intent multipleSelectIntent = new Intent(getActivity(), CommonSearchActivity.class);
        multipleSelectIntent.putExtra("name",form.getName());
            // This is a shared field that each onMultiSelect call overwrites. A bubble click sets
            // it again from the field its bubbles belong to.
            multiSearchListFormName = form.getName();
        if (view instanceof TextInputLayout) {
            TextInputLayout textInputLayout = (TextInputLayout) view;
            this.textInputLayout=textInputLayout;

            // The form data is split with "," and the regex "\\|", a literal pipe, through
            // CommonUtils; each resulting entry becomes one SearchModel in map iteration order.
            Map<String,String> map = CommonUtils.getKeyValMapFromSplit(form.getData(),",","\\|",form);
            for(Map.Entry<String,String>entry:map.entrySet()){

                SearchModel searchModel = new SearchModel();
                searchModel.setKey(entry.getKey());
                searchModel.setValue(entry.getValue());
                searchingList.add(searchModel);
            }
            // The focus listener covers the tap that first gives the field focus, and the click
            // listener covers taps while it already has focus, so the picker opens in both cases.
            textInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {

                        multipleSelectIntent.putExtra("Searching List", (ArrayList<SearchModel>) searchingList);

                        multipleSelectIntent.setAction("actionSingleSearch");
                        startActivityForResult(multipleSelectIntent, 24);
                        // Raised on every launch of a picker, file chooser or permission request
                        // in this class.
                        RegistrationActivity.IS_START_FOR_RESULT = true;

                    }
                }
            });
            textInputLayout.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    multipleSelectIntent.putExtra("Searching List", (ArrayList<SearchModel>) searchingList);
                    multipleSelectIntent.setAction("actionSingleSearch");
                    startActivityForResult(multipleSelectIntent, 24);
                    RegistrationActivity.IS_START_FOR_RESULT = true;

                }
            });

            } else {
             // Multi-select fields start with an empty bubble list. The bubble list keeps its
             // field, so an edit of its bubbles goes back to that field.
             view.findViewById(R.id.recycler_view).setTag(form);
             // The bubble list starts empty; a request code 23 result replaces this adapter with
             // one holding the chosen items.
             setMultiSelectAdapter((RecyclerView) view.findViewById(R.id.recycler_view), new ArrayList<SearchModel>());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The RecyclerView and its adapter are read at click time, so an adapter
                    // replaced after an earlier result is the one whose bubbles are sent.
                    RecyclerView recyclerViews = (RecyclerView) v.findViewById(R.id.recycler_view);
                    BubbleAdapter bubbleAdapter = (BubbleAdapter) recyclerViews.getAdapter();

                    // The bubble-edit path in setMultiSelectAdapter sets it again from its own
                    // field.
                    multiSelectionSearchingList = SearchModel.parseMultiSelectData(form.getData());
                    // A freshly parsed copy of the options goes into the intent, separate from the
                    // list stored in multiSelectionSearchingList.
                    multipleSelectIntent.putExtra("Searching List", SearchModel.parseMultiSelectData(form.getData()));
                    // Sent under the same "Searched List" key that onActivityResult reads back for
                    // request code 23.
                    multipleSelectIntent.putExtra("Searched List", (ArrayList<SearchModel>) bubbleAdapter.getBubbleList());
                    multipleSelectIntent.setAction("actionMultipleSearch");
                    startActivityForResult(multipleSelectIntent,23);

                    RegistrationActivity.IS_START_FOR_RESULT = true;

                }
            });
        }


    }

    /**
     * Parses the field's validation string first, so malformed JSON throws to the caller before
     * any permission request. With storage read permission granted the picker opens at once;
     * otherwise the request is made and onRequestPermissionsResult continues the upload.
     */
    @Override
    public void checkPermissionAndUploadResume(RegistrationForm form) throws JSONException {
        validationJson = new JSONObject(form.getValidation());
        if(checkReadExternalPermission()) {
            startUploadResume();

        }else{
            RegistrationActivity.IS_START_FOR_RESULT = true;
            String[] permissionsArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissionsArray , PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE through the activity, which reports on this process when no
     * other process is calling.
     */
    private boolean checkReadExternalPermission() {
        int res = getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Handles only the storage request code; a grant continues with startUploadResume and a denial
     * is logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE){

            // An empty grantResults array means the request was cancelled, which is treated like a
            // denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUploadResume();

            }else{

                CommonUtils.saveLogIntoDB(getActivity(), "Permission Denied", "Camera Permission Request Denied", "info", "", false, "");

                // When the system reports that no rationale should be shown after a denial, the
                // user chose not to be asked again, so only the settings route remains and the
                // message says so.
                if(permissions.length>0 && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permissions[0])){

                    DebugToast.show(getActivity(),"You have permanently denied storage request, If you want to allow the request in future then you have to allow it from your phone's settings.");

                }
            }
        }
    }
    /**
     * Reads the allowed extensions and the size limit from validationJson's "fileUpload" object,
     * then opens a content chooser. Each MIME type is "application/" plus the extension minus its
     * first character, so ".pdf" becomes "application/pdf". If getAllowedFileTypesArray throws,
     * the empty list created above stays and maxResumeFileSizeInBytes keeps its previous value,
     * zero on first use.
     */
    private void startUploadResume(){

        allowedFileTypesList = new ArrayList<>();
        ArrayList<String> mimeTypes = new ArrayList<String>();
        try {
            allowedFileTypesList = getAllowedFileTypesArray(validationJson);
            // The JSON limit is multiplied by 1024 to get bytes; for example 2048 gives 2097152.
            maxResumeFileSizeInBytes = (validationJson.optJSONObject("fileUpload").optInt("maxFileSize")) * 1024;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);

        // On KitKat and later the chooser type comes from the allowed extensions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for(int i=0;i<allowedFileTypesList.size();i++){
               mimeTypes.add("application/"+allowedFileTypesList.get(i).substring(1,allowedFileTypesList.get(i).length()));
            }
            String[] mimeTypesString = mimeTypes.toArray(new String[mimeTypes.size()]);
            // Only one allowed type can be set on the intent, so with two or more (or none) the
            // chooser shows every file and checkNewResumeFileType filters the pick afterwards.
            getContentIntent.setType(mimeTypesString.length == 1 ? mimeTypesString[0] : "*/*");
        } else {

            String mimeTypesString="";
            getContentIntent.setType(mimeTypesString.substring(0, mimeTypesString.length() - 1));
        }
        // The chooser opens only when some activity can handle the intent; otherwise nothing opens
        // and no message is shown.
        if (context.getPackageManager().resolveActivity(
                getContentIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(getContentIntent, RegistrationFormView.REQUEST_CODE_FILE_UPLOAD);
            RegistrationActivity.IS_START_FOR_RESULT = true;
        }
    }

    /**
     * Copies each entry of fileUpload.allowedExt as a string, keeping array order.
     */
    private ArrayList<String> getAllowedFileTypesArray(JSONObject validationJsonFileUpload) throws JSONException {
        ArrayList<String> array = new ArrayList<>();
       JSONArray jArray = validationJsonFileUpload.optJSONObject("fileUpload").optJSONArray("allowedExt");
        for (int i=0;i<jArray.length(); i++)
        {
            array.add(jArray.getString(i));
        }

        return array;
    }
    /**
     * Installs a horizontal BubbleAdapter over list, replacing any previous adapter. Removing a
     * bubble animates it out through the current adapter; clicking a bubble reopens the
     * multi-select picker for this field with request code 23 and the current bubbles as already
     * chosen.
     */
    private void setMultiSelectAdapter(final RecyclerView recyclerView, List<SearchModel> list){
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new BubbleAdapter(list, getActivity(), new BubbleClickListener() {


            // Looks up the adapter at call time rather than capturing it, so the adapter that
            // currently owns the bubble performs the removal.
            @Override
            public void onBubbleRemove(SearchModel searchModel, int removeIndex, int activeLevel) {
                ((BubbleAdapter) recyclerView.getAdapter()).removeWithAnimation(removeIndex);
            }

            @Override
            public void onBubbleClick(SearchModel bubbleModel, int position, int tag) {
                // The adapter is read from the RecyclerView at click time, so the bubbles sent are
                // the ones currently shown.
                BubbleAdapter bubbleAdapter = (BubbleAdapter) recyclerView.getAdapter();
                final Intent multipleEditSelectIntent = new Intent(getActivity(), CommonSearchActivity.class);
                // Uses the list and name of the field this RecyclerView belongs to.
                RegistrationForm bubbleForm = (RegistrationForm) recyclerView.getTag();
                multiSelectionSearchingList = SearchModel.parseMultiSelectData(bubbleForm.getData());
                multiSearchListFormName = bubbleForm.getName();
                multipleEditSelectIntent.putExtra("Searching List", multiSelectionSearchingList);
                multipleEditSelectIntent.putExtra("Searched List", (ArrayList<SearchModel>) bubbleAdapter.getBubbleList());
                multipleEditSelectIntent.putExtra("name",multiSearchListFormName);
                multipleEditSelectIntent.setAction("actionMultipleSearch");
                startActivityForResult(multipleEditSelectIntent, 23);
                RegistrationActivity.IS_START_FOR_RESULT = true;
            }
        }));
    }

    /**
     * Routes picker results by request code: 23 for multi-select, 24 for single-select, and
     * RegistrationFormView.REQUEST_CODE_FILE_UPLOAD for the resume file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The field is found again by the name returned in the result, so the answer reaches the
        // field that opened the picker.
        if(requestCode == 23){
            if(resultCode == Activity.RESULT_OK && data!= null) {
                List<SearchModel> multiSelectedList = data.getParcelableArrayListExtra("Searched List");
                String formName = data.getStringExtra("name");
                // findMultiSelectRecyclerView first resets the summary text to the field's info
                // text in the placeholder colour, so an empty selection leaves the placeholder
                // shown.
                RelativeLayout multiSelectParentLayout = findMultiSelectRecyclerView(formName);
                // The parent layout is expected to hold the summary text at child 0 and the bubble
                // RecyclerView at child 1.
                CustomTextView textView = (CustomTextView) multiSelectParentLayout.getChildAt(0);
                if(textView!=null) {
                    String scrollViewText = "";
                    // Joins the chosen values with ", "; for example A, B and C give "A, B, C",
                    // with no separator after the last item.
                    for (int i = 0; i < multiSelectedList.size(); i++) {
                        scrollViewText += multiSelectedList.get(i).getValue();
                        if(i < multiSelectedList.size()-1){
                            scrollViewText += ", ";
                        }
                    }
                    if(!scrollViewText.equals("")) {
                        textView.setText(scrollViewText);
                        textView.setTextColor(getResources().getColor(R.color.shl_text_color_black_body));
                    }
                }

                RecyclerView recyclerView = (RecyclerView) multiSelectParentLayout.getChildAt(1);
                if(recyclerView!=null){
                    // A new adapter holding the returned list replaces the old one, so bubbles
                    // always mirror the last result.
                    setMultiSelectAdapter(recyclerView, multiSelectedList);
                }
            }else{
                // A cancelled multi-select picker or one returning no data closes the whole host
                // activity.
                getActivity().finish();
            }

        }else if(requestCode == 24){
            // Writes the chosen display value into the single-select input last wired in
            // onMultiSelect.
            if(resultCode == Activity.RESULT_OK && data!= null) {
                SearchModel searchModel = data.getParcelableExtra("selectedItem");
                // A result whose value is null changes nothing, including the visibility of the
                // city categorization input.
                if(searchModel.getValue() != null) {
                    textInputLayout.getEditText().setText(searchModel.getValue().toString());

                    TextInputLayout otherCityCategorizationLayout =(TextInputLayout) groupBodyLayout.findViewById(R.id.otherCityCategorizationView);
                    // The key is compared, ignoring case, with the string CommonUtils.findString
                    // returns for "Zero"; on a match the extra input is shown and cleared,
                    // otherwise it is hidden.
                    if (searchModel.getKey().equalsIgnoreCase(CommonUtils.findString("Zero",R.string.Zero))) {
                        otherCityCategorizationLayout.setVisibility(View.VISIBLE);
                        otherCityCategorizationLayout.getEditText().setText("");
                    }else{
                        otherCityCategorizationLayout.setVisibility(View.GONE);
                    }
                }
            }
        }else  {
            try {
                if(requestCode == RegistrationFormView.REQUEST_CODE_FILE_UPLOAD &&
                        resultCode == Activity.RESULT_OK && data!= null){

                    //path of the picked resume file
                    resumeFilePath = FilePathPicker.getPath(context, data.getData(), true, 2);
                    if (resumeFilePath != null) {
                        File file = new File(resumeFilePath);
                        // Type is checked before size, so a file with a wrong extension gets the
                        // type message even if it is also too large.
                        if (checkNewResumeFileType(resumeFilePath)) {
                            // The limit is inclusive: with 512000 bytes allowed, a 512000-byte
                            // file passes and a 512001-byte file is refused.
                            if (file.length() <= maxResumeFileSizeInBytes) {
                                Intent intent = new Intent();
                                // The accepted path is handed to the host with action
                                // "checkPermissionAndUploadResume" under the "path" extra; this
                                // fragment performs no upload itself.
                                intent.setAction("checkPermissionAndUploadResume");
                                intent.putExtra("path", resumeFilePath);
                                interactionListener.onActionPerformed(intent);
                            } else {
                                Toast.makeText(context,
                                        CommonUtils.findString("maximum_file_size_exceed",R.string.maximum_file_size_exceed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context,
                                    CommonUtils.findString("invalid_file_type", R.string.invalid_file_type),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AMLog.e(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lowercases the path and returns true when it ends with any allowed extension entry. Entries
     * are compared as given, so "/docs/CV.PDF" becomes "/docs/cv.pdf" and matches ".pdf". A null
     * or empty path, or an empty extension list, gives false.
     */
    private Boolean checkNewResumeFileType(String file) throws JSONException {
        boolean check = false;
        if(!Utility.isNullOrEmpty(file)){
            file = file.toLowerCase();
            if(!file.isEmpty()){
                for(String fileType: allowedFileTypesList){
                    if(file.endsWith(fileType)){
                        return true;
                    }
                }
            }
        }
        return check;
    }

    /**
     * Scans the field views for the first whose form name equals formName ignoring case, resets
     * its summary text to the form's info text in the placeholder colour, and returns the
     * RelativeLayout at child 1 of its first child. Returns null when no field matches.
     */
    private RelativeLayout findMultiSelectRecyclerView(String formName){

        RelativeLayout multiSelectParentLayout = null;
        LinearLayout formLayout=null;
        if(groupBodyLayout != null && groupBodyLayout.getChildCount()>0){
            AMLog.d("Child Count : "+groupBodyLayout.getChildCount());
            for(int i=0;i<groupBodyLayout.getChildCount();i++){
                // Every child of groupBodyLayout is cast to RegistrationFormView and its tag to
                // RegistrationForm, so the builders must only add such views.
                RegistrationFormView elementView = (RegistrationFormView)groupBodyLayout.getChildAt(i);
                RegistrationForm form = (RegistrationForm)elementView.getTag();
                if(form.getName().toLowerCase().equals(formName.toLowerCase())) {
                    formLayout = (LinearLayout) elementView.getChildAt(0);
                    multiSelectParentLayout = (RelativeLayout) formLayout.getChildAt(1);
                    CustomTextView textView = (CustomTextView) multiSelectParentLayout.getChildAt(0);

                    String scrollViewText = form.getInfoText();
                    textView.setText(scrollViewText);
                    textView.setTextColor(getResources().getColor(R.color.shl_placeholder_color));
                    return multiSelectParentLayout;
                }
            }
        }

        return multiSelectParentLayout;
    }

    /**
     * With a non-empty map, stores it under key and, for degree selector keys, records the key of
     * the option whose text is value in the host at position. With no data, asks the host to fetch
     * a list, choosing the action by the first test that matches; when none matches, nothing is
     * sent. Example: key "3_State" with empty data sends ACTION_FETCH_STATE_LIST with group id 3
     * passed in.
     */
    @Override
    public void loadData(String value,String key,int groupId, MyLinkedHashMap<String,String> loadedData,int position) {

        if(loadedData!=null && loadedData.size()>0){
            //loaded data
            dataListMap.put(key, loadedData);

            if(key.contains("degreeSelector")){
                // Finds the option key whose display text equals value, turning the shown text
                // back into its id.
                String selectorId = CommonUtils.getKeyFromValueHashMap(loadedData,value);
                getParentActivity().setDegreeSelectorId(selectorId,position);
            }
            // Logged after every non-empty load, whether or not the key was a degree selector.
            AMLog.d("set degree selector id  : "+getParentActivity().getDegreeSelectorId());

        }else{
            //make request
            if(value.toLowerCase().contains("degree")){
                Intent intent = new Intent("ACTION_FETCH_DEGREE_LIST");
                intent.putExtra("EXTRA_REG_FORM_SUB_GROUP_ID",groupId);
                interactionListener.onActionPerformed(intent);
            }
            else if(key.contains("college")){
                Intent intent = new Intent("ACTION_FETCH_COLLEGE_LIST");
                intent.putExtra("EXTRA_REG_FORM_SUB_GROUP_ID",groupId);
                interactionListener.onActionPerformed(intent);
            }
            else if(key.contains("university")){
                Intent intent = new Intent("ACTION_FETCH_UNIVERSITY_LIST");
                intent.putExtra("EXTRA_REG_FORM_SUB_GROUP_ID",groupId);

                interactionListener.onActionPerformed(intent);
            }
            else if(key.contains("country")){
                Intent intent = new Intent("ACTION_FETCH_COUNTRY_LIST");
                intent.putExtra("EXTRA_REG_FORM_SUB_GROUP_ID",groupId);
                interactionListener.onActionPerformed(intent);
            }
            else if(key.contains("State")){
                Intent intent = new Intent("ACTION_FETCH_STATE_LIST");
                intent.putExtra("EXTRA_REG_FORM_SUB_GROUP_ID",groupId);
                interactionListener.onActionPerformed(intent);
            }


        }
    }

    /**
     * For each field named name, ignoring case, attaches a selection listener to the spinner at
     * child 0 of its first child and then sets a DropDownAdapter over the map. Child 1 holds the
     * text input shown for "other". Nothing happens while the activity is finishing or when the
     * map is null or empty.
     */
    public void getViewElementAndSetAdapter(String name, MyLinkedHashMap<String,String> linkedHashMap){

        if(!getParentActivity().isFinishing()){
            if(linkedHashMap!=null && linkedHashMap.size()>0) {

                LinearLayout formLayout;
                if (groupBodyLayout != null && groupBodyLayout.getChildCount() > 0) {
                    AMLog.d("Child Count : " + groupBodyLayout.getChildCount());
                    for (int i = 0; i < groupBodyLayout.getChildCount(); i++) {
                        RegistrationFormView elementView = (RegistrationFormView) groupBodyLayout.getChildAt(i);
                        final RegistrationForm form = (RegistrationForm) elementView.getTag();
                        if (form.getName().toLowerCase().equals(name.toLowerCase())) {
                            formLayout =(LinearLayout) elementView.getChildAt(0);
                            Spinner spinner = (Spinner)formLayout.getChildAt(0);
                            final LinearLayout finalFormLayout = formLayout;
                            // The listener is attached before the adapter, so it is in place for
                            // the initial selection the Spinner reports once it has an adapter.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if(!getParentActivity().isFinishing()) {

                                        // Position 0 is ignored, so the initial selection and
                                        // resets to position 0 made by setSpinnerToInitialValue
                                        // trigger no fetches.
                                        if(i>0) {
                                            // Name tests run in this order and the first match
                                            // wins: country, state, college, city, the exact
                                            // degree selector, degree without "has", stream. For
                                            // example "bachelorState" contains "state" and takes
                                            // the state branch, so it requests cities.
                                            if (form.getName().toLowerCase().contains("country".toLowerCase())) {
                                                getParentActivity().runStateParamApi(linkedHashMap.getKey(i), form.getSubgroupId());
                                            }  else if(form.getName().toLowerCase().contains("State".toLowerCase())){

                                                checkForOther(finalFormLayout.getChildAt(1),i,linkedHashMap);
                                                getParentActivity().runCityParamApi(linkedHashMap.getKey(i), form.getSubgroupId());
                                                // Only when the subgroup id is -1 are the college
                                                // list fetched and the college spinner reset as
                                                // well; the city spinner is reset in every state
                                                // case.
                                                if(form.getSubgroupId() == -1){
                                                    getParentActivity().runCollegeParamApi(linkedHashMap.getKey(i), form.getSubgroupId());
                                                    setSpinnerToInitialValue(form.getName(),true);
                                                }
                                                setSpinnerToInitialValue(form.getName(),false);
                                            }else if(form.getName().toLowerCase().contains("college".toLowerCase())){

                                                checkForOther(finalFormLayout.getChildAt(1),i,linkedHashMap);
                                            }  else if(form.getName().toLowerCase().contains("city".toLowerCase())){
                                                checkForOther(finalFormLayout.getChildAt(1),i,linkedHashMap);
                                                AMLog.d("get degree selector id : "+getParentActivity().getDegreeSelectorId());
                                            }
                                            else if(form.getName().toLowerCase().contains("degreeSelector".toLowerCase()) &&
                                                    form.getName().toLowerCase().length() <= "degreeSelector".length()){
                                            }
                                            else if(form.getName().toLowerCase().contains("degree".toLowerCase()) &&
                                                    !form.getName().toLowerCase().contains("has")){
                                                checkForOther(finalFormLayout.getChildAt(1),i,linkedHashMap);
                                                // The subject request uses the option key at the
                                                // chosen position, and the stream spinner is then
                                                // sent back to its first entry.
                                                getParentActivity().runSubjectParamApi(linkedHashMap.getKey(i), form.getSubgroupId());
                                                setSpinnerToInitialValue(form.getName(),false);
                                            }
                                            else if(form.getName().toLowerCase().contains("stream".toLowerCase())){
                                                checkForOther(finalFormLayout.getChildAt(1),i,linkedHashMap);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            setAdapter(linkedHashMap,spinner);

                        }
                    }
                }


            }
        }


    }

    /**
     * Shows the companion "other" input when the option key at position equals "0" ignoring case,
     * and hides it for any other key.
     */
    private void checkForOther(View editText,int position,MyLinkedHashMap<String,String> linkedHashMap){

        if(linkedHashMap.getKey(position).equalsIgnoreCase("0")){
            editText.setVisibility(View.VISIBLE);
        }else{
            editText.setVisibility(View.GONE);
        }
    }

    private void setSpinnerToInitialValue(String formName,boolean isCollege){
        // Maps a state or degree field name to the dependent spinner that must go back to position
        // 0. A name with no dependent spinner here (not listed, or a state with no college) resets
        // nothing, so the spinner just chosen keeps its choice.
        final String chosenName = formName;
        switch (formName){

            case "pState":
                if(!isCollege){
                    formName="pCity";
                }else{
                    formName = "pCollege";
                }
                break;
            case "diplomaState":
                if(!isCollege){
                    formName="diplomaCity";
                }else{
                    formName = "diplomaCollege";
                }
                break;
            case "secondaryState":
                if(!isCollege){
                    formName="secondaryCity";
                }
                break;
            case "intermediateState":
                if(!isCollege){
                    formName="intermediateCity";
                }
                break;
            case "bachelorState":
                if(!isCollege){
                    formName="bachelorCity";
                }else{
                    formName = "bachelorCollege";
                }
                break;
            case "masterState":
                if(!isCollege){
                    formName="masterCity";
                }else{
                    formName = "masterCollege";
                }
                break;
            case "docState":
                if(!isCollege){
                    formName="docCity";
                }else{
                    formName = "docCollege";
                }
                break;
            case "cState":
                if(!isCollege){
                    formName="cCity";
                }else{
                    formName = "cCollege";
                }
                break;
            case "State":
                if(!isCollege){
                    formName="city";
                }else{
                    formName = "college";
                }
                break;
            case "degree":
                formName = "stream";
                break;
            case "bachelorDegree":
                formName = "bachelorStream";
                break;
            case "masterDegree":
                formName = "masterStream";
                break;
            case "diplomaDegree":
                formName = "diplomaStream";
                break;
            case "docDegree":
                formName = "docStream";
                break;
        }

        // No mapping matched, or the state has no college entry for this case (for example
        // "secondaryState" with isCollege true), so no spinner is reset.
        if (formName.equals(chosenName)) {
            return;
        }

        LinearLayout formLayout;
        if(groupBodyLayout != null && groupBodyLayout.getChildCount()>0){
            AMLog.d("Child Count : "+groupBodyLayout.getChildCount());
            for(int i=0;i<groupBodyLayout.getChildCount();i++){
                RegistrationFormView elementView = (RegistrationFormView)groupBodyLayout.getChildAt(i);
                final RegistrationForm form = (RegistrationForm)elementView.getTag();
                // Every field whose name equals the mapped name ignoring case is reset, so "pCity"
                // also matches a field named "pcity".
                if(form.getName().toLowerCase().equals(formName.toLowerCase())){
                    formLayout =(LinearLayout) elementView.getChildAt(0);
                    Spinner spinner = (Spinner)formLayout.getChildAt(0);
                    // Selecting position 0 reaches the listener from getViewElementAndSetAdapter,
                    // which ignores position 0.
                    spinner.setSelection(0);
                }
            }
        }

    }
    /**
     * Creates a new adapter on each call, replacing whatever the spinner showed before.
     */
    private void setAdapter(MyLinkedHashMap<String,String> linkedHashMap,Spinner spinner){
        DropDownAdapter adapter = new DropDownAdapter(getParentActivity(), linkedHashMap);
        spinner.setAdapter(adapter);
    }
       /**
        * Casts the host activity; getActivity returns null while the fragment is not attached, and
        * a host that is not a RegistrationActivity fails the cast.
        */
       private RegistrationActivity getParentActivity(){
         return (RegistrationActivity)getActivity();
    }

    /**
     * Reads each field view in layout order into a map keyed by field name. Drop-down fields read
     * their value through the option map at subgroupId + "_" + kind. Returns the map when every
     * mandatory value is present and the map is not empty, and null otherwise or when there are no
     * views. Once both security question parts are known, the map is returned at once with the
     * "securityQuestion" JSON added, and later fields are not read.
     */
    public MyLinkedHashMap<String,Object>fetchValues(){
        MyLinkedHashMap<String,Object> dataMap = new MyLinkedHashMap<String,Object>();
        RegistrationForm registrationForm;
        SecurityQuestion questionObj = new SecurityQuestion();
        if(groupBodyLayout != null && groupBodyLayout.getChildCount()>0){
            AMLog.d("Child Count : "+groupBodyLayout.getChildCount());
            Object value =null;
            String dataKey;
            LinearLayout wrapper;
            CustomTextInputLayout editTextParent;
            for(int i=0;i<groupBodyLayout.getChildCount();i++){
                RegistrationFormView elementView = (RegistrationFormView)groupBodyLayout.getChildAt(i);
                registrationForm = (RegistrationForm)elementView.getTag();

                // Branches are tried in order and the first match wins, so a name containing both
                // "state" and "college" is read as a state. "nationality" drop-downs share the
                // country option key.
                if(registrationForm.getType().equals("Drop Down") && (registrationForm.getName().toLowerCase().contains("country".toLowerCase()) ||
                        registrationForm.getName().toLowerCase().contains("nationality".toLowerCase()))){
                    dataKey = registrationForm.getSubgroupId()+"_country";
                    value = elementView.getValue(dataListMap.get(dataKey));

                }
                else if(registrationForm.getName().toLowerCase().contains("State".toLowerCase())){
                    // With subgroup id 2 the state options are looked up under "2_State".
                    dataKey = registrationForm.getSubgroupId()+"_State";
                    wrapper = (LinearLayout)elementView.getChildAt(0);
                    editTextParent = (CustomTextInputLayout) wrapper.getChildAt(1);
                    value = elementView.getValue(dataListMap.get(dataKey));

                    // The "Zero" string is parsed as a double and printed as an integer, so text
                    // such as "5.0" compares as "5". On a match the typed text from the companion
                    // input is used instead, and an empty entry shows the required error and takes
                    // focus.
                    if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){

                        value = editTextParent.getEditText().getText().toString();
                        if(value.toString().isEmpty()){
                            editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                            editTextParent.requestFocus();
                        }else{
                            editTextParent.resetError();
                        }
                    }
                }
                else if(registrationForm.getName().toLowerCase().contains("college".toLowerCase())){
                    dataKey = registrationForm.getSubgroupId()+"_college";
                    wrapper = (LinearLayout)elementView.getChildAt(0);
                    editTextParent = (CustomTextInputLayout) wrapper.getChildAt(1);
                    value = elementView.getValue(dataListMap.get(dataKey));
                    if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){

                        value = editTextParent.getEditText().getText().toString();
                        if(value.toString().isEmpty()){
                            editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                            editTextParent.requestFocus();
                        }else{
                            editTextParent.resetError();
                        }
                    }
                }
                else if(registrationForm.getName().toLowerCase().contains("city".toLowerCase())
                        && !registrationForm.getName().toLowerCase().contains("categorization")){
                    dataKey = registrationForm.getSubgroupId()+"_city";
                    wrapper = (LinearLayout)elementView.getChildAt(0);
                    editTextParent = (CustomTextInputLayout) wrapper.getChildAt(1);
                    value = elementView.getValue(dataListMap.get(dataKey));

                    if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){
                        value = editTextParent.getEditText().getText().toString();
                        if(value.toString().isEmpty()){
                            editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                            editTextParent.requestFocus();
                        }else{
                            editTextParent.resetError();
                        }
                    }
                }
                else if(registrationForm.getName().toLowerCase().contains("selector".toLowerCase())){
                    dataKey = registrationForm.getSubgroupId()+"_degreeSelector";
                    value = elementView.getValue(dataListMap.get(dataKey));
                }
                else if(registrationForm.getName().toLowerCase().contains("degree".toLowerCase()) &&
                        !registrationForm.getName().toLowerCase().contains("has") &&
                        !registrationForm.getName().toLowerCase().contains("year")){
                    dataKey = registrationForm.getSubgroupId()+"_degree";
                    wrapper = (LinearLayout)elementView.getChildAt(0);
                    editTextParent = (CustomTextInputLayout) wrapper.getChildAt(1);
                    value = elementView.getValue(dataListMap.get(dataKey));
                    if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){

                        value = editTextParent.getEditText().getText().toString();
                        if(value.toString().isEmpty()){
                            editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                            editTextParent.requestFocus();
                        }else{
                            editTextParent.resetError();
                        }
                    }

                }
                else if(registrationForm.getName().toLowerCase().contains("stream".toLowerCase())){
                        dataKey = registrationForm.getSubgroupId()+"_stream";
                        wrapper = (LinearLayout)elementView.getChildAt(0);
                        editTextParent = (CustomTextInputLayout) wrapper.getChildAt(1);
                        value = elementView.getValue(dataListMap.get(dataKey));
                    if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){

                        value = editTextParent.getEditText().getText().toString();
                        if(value.toString().isEmpty()){
                            editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                            editTextParent.requestFocus();
                        }else{
                            editTextParent.resetError();
                        }
                    }

                }else if(registrationForm.getName().toLowerCase().contains("aggregate".toLowerCase())){


                    // Any exception in this branch, such as a missing or differently typed child,
                    // falls back to reading the view without an option map.
                    try {
                        dataKey = registrationForm.getSubgroupId() + "_aggregate";
                        wrapper = (LinearLayout) elementView.getChildAt(0);
                        // Aggregate and university fields keep their companion input at child 2
                        // rather than child 1.
                        editTextParent = (CustomTextInputLayout) wrapper.getChildAt(2);
                        value = elementView.getValue(dataListMap.get(dataKey));
                        if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){

                            value = editTextParent.getEditText().getText().toString();
                            if(value.toString().isEmpty()){
                                editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                                editTextParent.requestFocus();
                            }else{
                                editTextParent.resetError();
                            }
                        }
                    }catch (Exception e){
                        value = elementView.getValue(null);
                    }
                }
                else if(registrationForm.getType().equals("Drop Down") && registrationForm.getName().toLowerCase().contains("university".toLowerCase())
                        && !registrationForm.getName().toLowerCase().contains("rollno")){
                        dataKey = registrationForm.getSubgroupId()+"_university";
                        wrapper = (LinearLayout)elementView.getChildAt(0);
                        editTextParent = (CustomTextInputLayout) wrapper.getChildAt(2);
                        value = elementView.getValue(dataListMap.get(dataKey));
                    if(((String) value).equalsIgnoreCase(String.valueOf(Double.valueOf(CommonUtils.findString("Zero",R.string.Zero)).intValue()))){

                        value = editTextParent.getEditText().getText().toString();
                        if(value.toString().isEmpty()){
                            editTextParent.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                            editTextParent.requestFocus();
                        }else{
                            editTextParent.resetError();
                        }
                    }
                }
                else {
                    value = elementView.getValue(null);
                }

                AMLog.d("Element Value "+value);
                // Checkbox values are read as a list, JSONArray values by length, and any other
                // value as a String. The first empty mandatory value stops the loop, so nothing
                // after it is read and null is returned. A typed "other" entry that is empty also
                // fails here.
                if(registrationForm.isMandatory()){
                    if(registrationForm.getType().equals("Checkbox")){
                        isAllChecked =((List<String>)value).isEmpty() ? false:true;
                        if(!isAllChecked){
                            break;
                        }
                    }else if(value instanceof JSONArray){
                        isAllChecked = ((JSONArray)value).length() > 0 ? true:false;
                        if(!isAllChecked){
                            break;
                        }
                    }
                    else {
                        isAllChecked = ((String)value).isEmpty() ? false:true;
                        if(!isAllChecked){
                            break;
                        }
                    }


                }

                // A non-null special case keeps the value out of the map unless it is a security
                // question part; the synthetic subgroup header, with "subgroup_case", is checked
                // for being mandatory but never stored.
                if(registrationForm.getTypeSpecialCase()!=null) {
                    switch (registrationForm.getTypeSpecialCase()) {
                        case "securityQuestionsId":
                            questionObj.setQuestionId(String.valueOf(value));
                            break;
                        case "securityQuestionsAnswer":
                           questionObj.setAnswer(String.valueOf(value));
                            break;
                    }
                }else if((registrationForm.getName().equals("stream") ||
                        registrationForm.getName().equals("degree"))){

                    String formName = registrationForm.getName().equals("stream") ? "Stream" : "Degree";
                    String degreeId= getParentActivity().getDegreeSelectorId();

                    // A switch on a null String throws, so a missing selector id is replaced with
                    // a blank that reaches the default case.
                    if(degreeId == null)
                        degreeId = " ";

                    // The selector id picks a prefix; for example id "2" with field "stream"
                    // stores the value as "bachelorStream", and an unknown id keeps the plain
                    // name.
                    switch (degreeId){

                        case "0"://Diploma
                            formName= "diploma"+formName;
                            break;
                        case "1"://masters
                            formName= "master"+formName;
                            break;
                        case "2"://bachelor
                            formName= "bachelor"+formName;
                            break;
                        case "3"://doc
                            formName= "doc"+formName;
                            break;
                        case "4"://prof
                            formName= "prof"+formName;
                            break;
                        case "5"://pg
                            formName= "pg"+formName;
                            break;
                        default:
                            formName = registrationForm.getName();
                    }

                    dataMap.put(formName, value);

                }  else {
                    dataMap.put(registrationForm.getName(), value);
                }

                // Checked after every field, so the early return happens right after the second
                // security question part is read.
                if(questionObj.getQuestionId()!=null && questionObj.getAnswer()!=null){
                    Gson gson = new Gson();
                    String securityQuestion = gson.toJson(questionObj);
                    AMLog.d("security answer json : " + securityQuestion);
                    dataMap.put("securityQuestion", securityQuestion);
                    return dataMap;
                }


            }

            // The final map is logged as JSON; an empty map with every check passed still gives
            // null.
            if(isAllChecked) {
                if (!dataMap.isEmpty()) {
                    Gson gson = new Gson();
                    AMLog.d("Json String : " + gson.toJson(dataMap));
                    return dataMap;
                }
                else {
                    return null;
                }
            }else{
                Gson gson = new Gson();
                AMLog.d("fragment Json String : " + gson.toJson(dataMap));
                return null;
            }
        }
        return null;
    }

    /**
     * Chooses slide_left_out when the fragment enters and slide_right_out when it leaves; transit
     * and nextAnim are not used. When either animation ends, the host is sent ACTION_CHANGE_LABEL,
     * so each animated transition of this fragment produces one such intent.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        int id = enter ? R.animator.slide_left_out : R.animator.slide_right_out;
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), id);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                interactionListener.onActionPerformed(new Intent().setAction("ACTION_CHANGE_LABEL"));
            }
        });
        return animator;
    }
    /**
     * Restyles the resume button to show the chosen file: the text, 16f passed through
     * CommonUtils.getDimensionsInPx as left and right padding, a delete icon on the end side, a
     * bordered background and start-aligned text. The button is found from fragmentView, so this
     * must be called after onCreateView.
     */
    public void setResumeUploadButtonText(String text) {

        resumeUploadButton = (CustomTextView) fragmentView.findViewById(R.id.resume_upload_button_id);
        resumeUploadButton.setPadding(CommonUtils.getDimensionsInPx(16f), 0, CommonUtils.getDimensionsInPx(16f), 0);
        resumeUploadButton.setText(text);
        resumeUploadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shl_delete_icon, 0);
        resumeUploadButton.setBackground(getResources().getDrawable(R.drawable.shl_border_view));
        resumeUploadButton.setTextAppearance(context,R.style.SHLTextStyleMainBlack);
        resumeUploadButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
    }

    /**
     * Exposes the container of all field views so other code can walk the same children these
     * lookups use.
     */
    public LinearLayout getGroupBodyLayout() {
        return groupBodyLayout;
    }
}
