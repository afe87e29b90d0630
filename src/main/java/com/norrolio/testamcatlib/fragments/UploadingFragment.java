/*
 * Shows an uploading status screen and, as soon as its view is created, hands the upload action
 * given to newInstance back to the host activity as an Intent action. The host must implement
 * FragmentSingleButtonInteractionCallback; handleOnAttach stores it before onCreateView runs,
 * which sendDataToActivity relies on. The host can later call onActionUploadData to switch the
 * status text between uploading and exiting.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class UploadingFragment extends Fragment {
    /**
     * Argument key holding the upload action.
     */
    private static final String UPLOAD_STATUS = "param1";
    private AlertDialog alertDialog;
    private String uploadAction;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private CustomTextView havingProblemView, actionText;

    public UploadingFragment() {
    }

    public static UploadingFragment newInstance(String uploadAction) {
        UploadingFragment fragment = new UploadingFragment();
        Bundle args = new Bundle();
        args.putString(UPLOAD_STATUS, uploadAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.uploadAction = getArguments().getString(UPLOAD_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uploading, container, false);
        actionText = (CustomTextView)view.findViewById(R.id.text_action);
        actionText.setText(CommonUtils.findString("uploading_data", R.string.uploading_data));
        // Runs during view creation, after onAttach has set interactionListener.
        sendDataToActivity();
        return view;
    }

    /**
     * Hands the upload action over to the parent activity.
     */
    private void sendDataToActivity(){
        // With no arguments or a null action, no Intent is sent and only the default uploading
        // text shows.
        if (this.uploadAction!=null){
            interactionListener.onActionPerformed(makingIntent(this.uploadAction));
        }
    }

    /**
     * Updates the status text for the given upload action.
     */
    public void onActionUploadData(String action){
        // Valid only after onCreateView has assigned actionText; an action not listed leaves the
        // current text unchanged, and a null action throws in the String switch.
        switch (action) {
            case "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT":
                actionText.setText(CommonUtils.findString("uploading_data", R.string.uploading_data));
                break;
            case "ACTION_TEST_EXIT_PAUSE_QUESTION_SCREEN":
            case "ACTION_TEST_EXIT_PAUSE_RESUME":
            case "ACTION_TEST_EXIT_AUTOPROC_CASE":
                actionText.setText(CommonUtils.findString("exiting_test", R.string.exiting_test));
                break;
        }
    }
    private Intent makingIntent(String actionType){
        // The Intent carries only the action, with no extras or target component.
        Intent intent = new Intent();
        intent.setAction(actionType);
        return intent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both onAttach overloads delegate here, so the listener is set whichever one the platform
     * calls; running twice just reassigns the same reference.
     */
    private void handleOnAttach(Context context){
        if (!(context instanceof FragmentSingleButtonInteractionCallback)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }else{
            interactionListener  = (FragmentSingleButtonInteractionCallback)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity; sendDataToActivity
        // needs a new attach to set it again.
        interactionListener = null;
    }
}
