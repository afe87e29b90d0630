/*
 * Offers two ways out of a running test in a titleless dialog: save and resume later, or quit.
 * Each choice opens the next screen, dismisses the dialog and finishes the host activity, which
 * takes the test screen off the back stack. Both labels come from CommonUtils.findString, keyed by
 * a name together with a string resource id.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.activity.UploadScreenActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.RedirectSHLAmcatUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class PlayPauseFragmentDialog extends DialogFragment {

    public static PlayPauseFragmentDialog newInstance() {

        return new PlayPauseFragmentDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which is why this
        // runs right after the dialog is built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_pause_fragment_dialog, container, false);
        saveResumeHandling(view);
        quitTestHandling(view);
        return view;

    }

    private void saveResumeHandling(View view) {
        CustomTextView saveResume = (CustomTextView) view.findViewById(R.id.save_and_resume);
        // The save label is passed through Html.fromHtml so any markup in the string is rendered,
        // while the quit label is set as plain text.
        saveResume.setText(Html.fromHtml(CommonUtils.findString("save_and_resume_later", R.string.save_and_resume_later)));
        saveResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResumeScreen();
            }
        });
    }

    private void openResumeScreen() {
        // Does nothing if the fragment was detached before the tap arrived.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), PauseAndResumeActivity.class);
            // The intent is handed to RedirectSHLAmcatUtils instead of being started here.
            RedirectSHLAmcatUtils.launchPauseAndResumeActivity(getActivity(), intent);
            dismiss();
            getActivity().finish();
        }
    }


    private void quitTestHandling(View view) {
        CustomTextView quitTest = (CustomTextView) view.findViewById(R.id.quit_test);
        quitTest.setText(CommonUtils.findString("quit_test", R.string.quit_test));
        quitTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUploadScreen();
            }
        });
    }

    private void openUploadScreen() {
        // Starts UploadScreenActivity straight from the fragment, with no detach check before
        // using getActivity.
        Intent intent = new Intent(getActivity(), UploadScreenActivity.class);
        startActivity(intent);
        dismiss();
        getActivity().finish();
    }
}
