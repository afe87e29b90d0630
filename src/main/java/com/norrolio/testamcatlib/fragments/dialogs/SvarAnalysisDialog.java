/*
 * A modal dialog that reports a successful device check for a video interview, with lines for
 * connection, speaker and audio quality, a ready note and an OK button. Back presses and outside
 * taps are both blocked, so OK is the only way out. OK dismisses the dialog and then calls the
 * optional AnalysisDialogListener. Every label comes from CommonUtils.findString, keyed by a name
 * together with a string resource id.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class SvarAnalysisDialog extends DialogFragment {

    /**
     * Optional; when it is unset, OK only dismisses. It is kept only in a field, so a recreated
     * instance needs it set again.
     */
    private AnalysisDialogListener dialogListener;

    @Override
    public void show(FragmentManager mgr, String tag) {
        super.show(mgr, tag);
        AMLog.d("showAnalysisDialog() showed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both branches use the same style, and it must be set before super.onCreateDialog to
        // apply to the new dialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        } else {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }


        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Disallow tap outside this dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Both calls are needed. DialogFragment applies its own cancelable flag to the dialog when
        // the activity is created, which would undo a dialog-only setting.
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_svar_analysis, container,
                false);

        // The root view gets the border drawable, and the window below gets the rounded background
        // behind it.
        view.setBackgroundResource(R.drawable.shl_border_view);

        CustomTextView titleInfo = (CustomTextView) view
                .findViewById(R.id.title_info);
        titleInfo.setText(CommonUtils.findString("video_interview_device_testing_successful", R.string.video_interview_device_testing_successful));

        CustomTextView connectionInfo = (CustomTextView) view
                .findViewById(R.id.video_interview_analysis_connection);
        connectionInfo.setText(CommonUtils.findString("video_interview_analysis_connection", R.string.video_interview_analysis_connection));

        CustomTextView speaker = (CustomTextView) view
                .findViewById(R.id.video_interview_analysis_speaker_test);
        speaker.setText(CommonUtils.findString("video_interview_analysis_speaker_test", R.string.video_interview_analysis_speaker_test));

        CustomTextView audioQuality = (CustomTextView) view
                .findViewById(R.id.video_interview_analysis_audio_quality);
        audioQuality.setText(CommonUtils.findString("string_svar_response_audio", R.string.string_svar_response_audio));

        CustomTextView readyInfo = (CustomTextView) view
                .findViewById(R.id.ctv_va_ready);
        readyInfo.setText(CommonUtils.findString("video_interview_analysis_ready", R.string.video_interview_analysis_ready));

        CustomTextView okBtn = (CustomTextView) view
                .findViewById(R.id.ctv_va_ok);
        okBtn.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        okBtn.setOnClickListener(v -> handleOkClick());
        // Enabled and coloured green in code, overriding whatever the layout declares.
        okBtn.setEnabled(true);
        okBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.shl_green));

        // getDialog already exists here because DialogFragment creates the dialog before inflating
        // the view.
        getDialog().getWindow().setBackgroundDrawableResource(
                R.drawable.dialog_rounded_background);

        return view;
    }

    private void handleOkClick() {
        // Dismissal comes first, so the listener runs with the dialog already closing.
        dismiss();
        if (dialogListener != null) dialogListener.handleOkClick();
    }

    public void setDialogListener(AnalysisDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface AnalysisDialogListener {
        void handleOkClick();
    }


}
