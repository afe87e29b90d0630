package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

/**
 * Error page shown in place of a screen whose data could not be fetched. Its retry button sends
 * the given retry action back to the host, which repeats the failed call.
 */
public class ErrorConnectionFragment extends Fragment {

    private String retryAction;
    private boolean isServerError;
    private FragmentSingleButtonInteractionCallback interactionListener;

    public ErrorConnectionFragment() {
        // Required empty public constructor
    }

    /**
     * @param retryAction   the intent action the host handles to retry
     * @param isServerError true when the server failed, false when the device is offline
     */
    public static Fragment getInstance(String retryAction, boolean isServerError) {
        ErrorConnectionFragment fragment = new ErrorConnectionFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_RETRY_ACTION", retryAction);
        args.putBoolean("EXTRA_IS_SERVER_ERROR", isServerError);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            retryAction = getArguments().getString("EXTRA_RETRY_ACTION");
            isServerError = getArguments().getBoolean("EXTRA_IS_SERVER_ERROR");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_connection, container, false);
        CustomTextView tvTitle = view.findViewById(R.id.tv_error_connection_title);
        CustomTextView tvMessage = view.findViewById(R.id.tv_error_connection_message);
        ProceedButtonView btnRetry = view.findViewById(R.id.btn_error_connection_retry);

        tvTitle.setText(CommonUtils.findString("error_dialog_title", R.string.error_dialog_title));
        if (isServerError) {
            tvMessage.setText(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        } else {
            tvMessage.setText(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
        }
        btnRetry.setText(CommonUtils.findString("label_retry", R.string.label_retry));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionListener.onActionPerformed(new Intent(retryAction));
            }
        });
        // Enabled after the listener is set, as setting a listener leaves the button unclickable.
        btnRetry.setEnabled(true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}
