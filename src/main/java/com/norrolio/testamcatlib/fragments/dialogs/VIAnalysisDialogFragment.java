/*
 * Shows a dialog that cannot be cancelled, in which four checks (connection, speaker test, audio,
 * video) each start as a progress bar; a status setter later swaps that bar for a correct or wrong
 * icon. All visible labels are filled through CommonUtils.findString, which takes a key and a
 * string resource. The listener should be set before the view is built: onCreateView passes the
 * fragment to it once every view field is bound, and from then on the listener's code can drive
 * the status, message and OK-button setters. The Cancel and OK buttons both dismiss the dialog
 * first and then report to the listener.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class VIAnalysisDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String DIALOG_LISTENER_KEY = "dialogListener";

    private ImageView ivConnectionStatus;
    private ImageView ivSpeakerStatus;
    private ImageView ivAudioStatus;
    private ImageView ivVideoStatus;
    private CustomTextView ctvCancelAnalysis;
    private CustomTextView ctvOk;
    private CustomTextView ctvHeading;
    private CustomTextView ctvInternetMessage;
    private CustomTextView ctvSpeakerTestMessage;
    private CustomTextView ctvAudioMessage;
    private CustomTextView ctvVideoMessage;
    private CustomTextView ctvReadyMessage;
    private ProgressBar pbConnectionStatus;
    private ProgressBar pbSpeakerTest;
    private ProgressBar pbAudioStatus;
    private ProgressBar pbVideoStatus;
    private RelativeLayout videoStack;
    private View videoStackSeparator;

    /**
     * May be null: onCreateView and onClick check for null before calling it, but
     * setSomethingWentWrong calls it directly, so it must be set before that method is used.
     */
    private AnalysisDialogListener dialogListener;

    /**
     * Must be called before the view is created, or the onViewCreated callback in onCreateView is
     * skipped.
     */
    public void setDialogListener(AnalysisDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        AMLog.d("showAnalysisDialog() showed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The style is set before super.onCreateDialog so the new dialog takes it on. The title
     * feature is requested here, before the fragment gives the dialog its content view, because
     * Android rejects window features requested after that. With cancelling turned off, neither
     * the back key nor an outside touch closes the dialog; only Cancel and OK do.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        } else {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because DialogFragment places the returned view into
        // the dialog itself.
        View view = inflater.inflate(R.layout.fragment_video_interview_analysis, container, false);
        view.setBackgroundResource(R.drawable.shl_border_view);

        ivConnectionStatus = view.findViewById(R.id.iv_connection_correct);
        ivSpeakerStatus = view.findViewById(R.id.iv_speaker_test_correct);
        ivAudioStatus = view.findViewById(R.id.iv_audio_correct);
        ivVideoStatus = view.findViewById(R.id.iv_video_correct);
        pbConnectionStatus = view.findViewById(R.id.pb_connection_correct);
        pbSpeakerTest = view.findViewById(R.id.pb_speaker_test_correct);
        pbAudioStatus = view.findViewById(R.id.pb_audio_correct);
        pbVideoStatus = view.findViewById(R.id.pb_video_correct);
        videoStack = view.findViewById(R.id.video_stack);
        // The separator above the video row; hideVideoStack hides it together with that row.
        videoStackSeparator = view.findViewById(R.id.view8);

        // Each message text is set here; its visibility is switched later by the matching
        // setCtv...Message setter.
        ctvInternetMessage = view.findViewById(R.id.ctv_va_internet);
        ctvInternetMessage.setText(CommonUtils.findString("error_video_interview_analysis_internet_quality", R.string.error_video_interview_analysis_internet_quality));
        ctvSpeakerTestMessage = view.findViewById(R.id.ctv_va_speaker_test);
        ctvSpeakerTestMessage.setText(CommonUtils.findString("error_video_interview_analysis_speaker_test", R.string.error_video_interview_analysis_speaker_test));
        ctvAudioMessage = view.findViewById(R.id.ctv_va_audio);
        ctvAudioMessage.setText(CommonUtils.findString("error_video_interview_analysis_audio_quality", R.string.error_video_interview_analysis_audio_quality));
        ctvVideoMessage = view.findViewById(R.id.ctv_va_video);
        ctvVideoMessage.setText(CommonUtils.findString("error_video_interview_analysis_video_quality", R.string.error_video_interview_analysis_video_quality));
        ctvReadyMessage = view.findViewById(R.id.ctv_va_ready);
        ctvReadyMessage.setText(CommonUtils.findString("video_interview_analysis_ready", R.string.video_interview_analysis_ready));
        ctvCancelAnalysis = view.findViewById(R.id.ctv_va_cancel);
        ctvCancelAnalysis.setText(CommonUtils.findString("action_CANCEL", R.string.action_CANCEL));
        ctvOk = view.findViewById(R.id.ctv_va_ok);
        ctvOk.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        ctvHeading = view.findViewById(R.id.title_info);
        ctvHeading.setText(CommonUtils.findString("video_interview_analysis", R.string.video_interview_analysis));

        CustomTextView videoInterviewAnalysisConnection = view.findViewById(R.id.video_interview_analysis_connection);
        videoInterviewAnalysisConnection.setText(CommonUtils.findString("video_interview_analysis_connection", R.string.video_interview_analysis_connection));
        CustomTextView videoInterviewAnalysisSpeakerTest = view.findViewById(R.id.video_interview_analysis_speaker_test);
        videoInterviewAnalysisSpeakerTest.setText(CommonUtils.findString("video_interview_analysis_speaker_test", R.string.video_interview_analysis_speaker_test));
        CustomTextView videoInterviewAnalysisAudio = view.findViewById(R.id.video_interview_analysis_audio_quality);
        videoInterviewAnalysisAudio.setText(CommonUtils.findString("video_interview_analysis_audio_quality", R.string.video_interview_analysis_audio_quality));
        CustomTextView videoInterviewAnalysisVideo = view.findViewById(R.id.video_interview_analysis_video_quality);
        videoInterviewAnalysisVideo.setText(CommonUtils.findString("video_interview_analysis_video_quality", R.string.video_interview_analysis_video_quality));

        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        ctvCancelAnalysis.setOnClickListener(this);
        ctvOk.setOnClickListener(this);

        // Called only after every field above is bound, so the listener can call the setters from
        // inside this callback.
        if (dialogListener != null) dialogListener.onViewCreated(this);

        // The speaker row is marked as passed at once, without waiting for the listener.
        setIvSpeakerStatus(true);

        // The dialog already exists at this point because onCreateDialog runs before onCreateView,
        // so its window background can be replaced with the rounded drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        return view;
    }

    /**
     * Hides the row's progress bar and shows the icon, choosing ic_correct or ic_wrong. Bound
     * views and an attached activity (used to load the drawable) are required, so call it only
     * after onCreateView and before the fragment detaches.
     */
    public void setIvConnectionStatus(boolean isCorrect) {
        pbConnectionStatus.setVisibility(View.GONE);
        ivConnectionStatus.setVisibility(View.VISIBLE);
        if (isCorrect)
            ivConnectionStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        else
            ivConnectionStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
    }

    /**
     * Same pattern as setIvConnectionStatus, for the speaker row; onCreateView also calls it with
     * true.
     */
    public void setIvSpeakerStatus(boolean isCorrect) {
        pbSpeakerTest.setVisibility(View.GONE);
        ivSpeakerStatus.setVisibility(View.VISIBLE);
        if (isCorrect)
            ivSpeakerStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        else
            ivSpeakerStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
    }

    /**
     * Same pattern as setIvConnectionStatus, for the audio row.
     */
    public void setIvAudioStatus(boolean isCorrect) {
        pbAudioStatus.setVisibility(View.GONE);
        ivAudioStatus.setVisibility(View.VISIBLE);
        if (isCorrect)
            ivAudioStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        else
            ivAudioStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
    }

    /**
     * Same pattern as setIvConnectionStatus, for the video row.
     */
    public void setIvVideoStatus(boolean isCorrect) {
        pbVideoStatus.setVisibility(View.GONE);
        ivVideoStatus.setVisibility(View.VISIBLE);
        if (isCorrect) {
            ivVideoStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        } else
            ivVideoStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden message takes no space in the layout.
     */
    public void setCtvInternetMessage(boolean isShown) {
        if (isShown) ctvInternetMessage.setVisibility(View.VISIBLE);
        else ctvInternetMessage.setVisibility(View.GONE);
    }

    public void setHeaderText(String heading) {
        ctvHeading.setText(heading);
    }

    public void setCtvSpeakerTestMessage(boolean isShown) {
        if (isShown) ctvSpeakerTestMessage.setVisibility(View.VISIBLE);
        else ctvSpeakerTestMessage.setVisibility(View.GONE);
    }

    public void setCtvAudioMessage(boolean isShown) {
        if (isShown) ctvAudioMessage.setVisibility(View.VISIBLE);
        else ctvAudioMessage.setVisibility(View.GONE);
    }

    public void setCtvVideoMessage(boolean isShown) {
        if (isShown) ctvVideoMessage.setVisibility(View.VISIBLE);
        else ctvVideoMessage.setVisibility(View.GONE);
    }

    public void setCtvReadyMessage(boolean isShown) {
        if (isShown) ctvReadyMessage.setVisibility(View.VISIBLE);
        else ctvReadyMessage.setVisibility(View.GONE);
    }

    /**
     * Removes both the video row and its separator, so no empty divider stays behind.
     */
    public void hideVideoStack() {
        videoStackSeparator.setVisibility(View.GONE);
        videoStack.setVisibility(View.GONE);
    }

    /**
     * Changes only the text of the ready message; whether it shows is still controlled by
     * setCtvReadyMessage.
     */
    public void setCtvCompatibilityMessage(String message) {
        ctvReadyMessage.setText(message);
    }

    /**
     * Enables the OK button and turns its text green; nothing in this class disables it again.
     */
    public void setCtvOk() {
        ctvOk.setEnabled(true);
        ctvOk.setTextColor(ContextCompat.getColor(getActivity(), R.color.shl_green));
    }

    /**
     * dismiss runs before each callback, so the dialog is already closing when the listener
     * reacts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ctv_va_cancel) {
            dismiss();
            if (dialogListener != null) dialogListener.cancelAnalysis();
        } else if (id == R.id.ctv_va_ok) {
            dismiss();
            if (dialogListener != null) dialogListener.checkStatus();
        }
    }

    public void setSomethingWentWrong(String exceptionName, boolean isFatalException) {
        dialogListener.somethingWentWrong(exceptionName, isFatalException);
    }

    /**
     * Callbacks from the analysis dialog
     */
    public interface AnalysisDialogListener {


        /**
         * Callback for cancel button click
         */
        void cancelAnalysis();

        /**
         * Callback for on view created
         */
        void onViewCreated(VIAnalysisDialogFragment dialogFragment);

        /**
         * callback for getting exception
         *
         * @param exceptionName name of exception
         */
        void somethingWentWrong(String exceptionName, boolean isFatalException);

        /**
         * callback for dialog OK button click
         */
        void checkStatus();
    }
}
