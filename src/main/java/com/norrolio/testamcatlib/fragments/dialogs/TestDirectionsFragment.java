/*
 * Shows test instructions as HTML in a WebView inside a titleless dialog, in one of two modes. One
 * mode has a proceed button that reports an action to the host; the other is a help view closed by
 * OK. newInstance stores the instruction HTML, AMCAT id, mode flag and action string as arguments.
 * onCreate reads them and strips any video block, and onCreateView substitutes the id and renders
 * the page. The host activity acts as listener: it is picked up in onAttach when it implements
 * FragmentSingleButtonInteractionCallback and cleared in onDetach. Proceeding sends an Intent
 * whose action is actionType, and so does onCreate when the stripped instructions are blank.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TestDirectionsFragment extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreate, so changeVideoUrl2 can already use it; null
     * again after onDetach.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    private CustomTextView helpDialogTitle;
    private Dialog mDialog;
    private Tracker mTracker;
    /**
     * instructionText is rewritten in place twice: the video is stripped in onCreate, then the id
     * placeholder is replaced in onCreateView.
     */
    private String instructionText, amcatId, actionType;
    /**
     * When true, the proceed button is shown; when false, the help title, an OK button and the
     * rounded window background are used.
     */
    private boolean showNext;

    public TestDirectionsFragment() {
    }

    public static TestDirectionsFragment newInstance(String instructionText, String amcatId, boolean showNext, String actionType) {
        TestDirectionsFragment instructionsFragment = new TestDirectionsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TEST_INSTRUCTION", instructionText);
        bundle.putString("EXTRA_AMCAT_ID", amcatId);
        bundle.putBoolean("EXTRA_NEXT_VIEW", showNext);
        bundle.putString("EXTRA_ACTION_TYPE", actionType);
        instructionsFragment.setArguments(bundle);

        return instructionsFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mTracker was assigned in onCreate, which always runs before onCreateDialog.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_help", R.string.category_help))
                .build());

        super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and needs only the attached activity. It sends a screen view
        // for the instruction screen each time the fragment is created.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_test_instruction", R.string.screen_test_instruction));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            instructionText = extras.getString("EXTRA_TEST_INSTRUCTION");
            amcatId = extras.getString("EXTRA_AMCAT_ID");
            showNext = extras.getBoolean("EXTRA_NEXT_VIEW");
            actionType = extras.getString("EXTRA_ACTION_TYPE");
            // Runs only when arguments exist, so instructionText has been read before the method
            // uses it.
            changeVideoUrl2();

        }

    }

    // Strips the <video ...video> block; with nothing left to show, moves on at once.
    public void changeVideoUrl2() {
        // Example: for "Intro<video src=a></video>Tail", firstIndex points at "<video" and
        // lastIndex at the "video>" inside "</video>", giving "IntroTail". Because lastIndexOf is
        // used, everything from the first opening tag to the last closing tag is removed,
        // including any text between two video blocks.
        int firstIndex = instructionText.indexOf("<video");
        int lastIndex = instructionText.lastIndexOf("video>");

        if (firstIndex >= 0 && lastIndex >= 0) {
            instructionText = instructionText.substring(0, firstIndex) + instructionText.substring(lastIndex + "video>".length());

            if(instructionText.trim().equals("")) {
                // Returning here keeps the check below from sending the same action a second time.
                interactionListener.onActionPerformed(new Intent(actionType));
                return;
            }
        }

        // Covers instructions that were blank without any video block; either path needs the host
        // to implement the callback, since interactionListener is used directly.
        if(instructionText.trim().equals("")) {
            interactionListener.onActionPerformed(new Intent(actionType));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instructruction, container,
                false);

        WebView webView = (WebView) view.findViewById(R.id.txt_instruction);
        helpDialogTitle = (CustomTextView) view.findViewById(R.id.title_help);
        helpDialogTitle.setText(CommonUtils.findString("instructions_fragment", R.string.instructions_fragment));


        final String imcatIdTag = "%AMCAT_ID%";
        // Every occurrence of the placeholder is replaced with the id passed to newInstance.
        instructionText = instructionText.replace(imcatIdTag, amcatId);


        int color = CommonUtils.getColor(getResources(), R.color.shl_text_color_black_body);
        // toHexString of an opaque ARGB colour gives eight digits, and dropping the first two
        // removes alpha: 0xFF333333 gives "ff333333", then "#333333".
        String hexColor = Integer.toHexString(color);
        String hexFinalColor = "#" + hexColor.substring(2, hexColor.length());

        AMLog.d("webview color : " + hexFinalColor);

        // The font size is passed as "14" and becomes 14px in the page style.
        setInfoToWebview(getActivity(), instructionText, webView, hexFinalColor, "14");


        moveToNext(view);

        // Only the help mode gets the rounded window background.
        if (!showNext) {
            getDialog().getWindow().setBackgroundDrawableResource(
                    R.drawable.dialog_rounded_background);
        }

        return view;
    }

    /**
     * Static so it can run without an instance, and it does nothing when the WebView is null.
     * Newlines become <br> ("a\nb" gives "a<br>b"). The text is wrapped in a justified paragraph
     * styled with the bundled OpenSans font, the given colour and the given px size, on a
     * transparent background.
     */
    public static void setInfoToWebview(Activity activity, String info, WebView infoView, String color, String size) {
        if (infoView != null) {

            infoView.setBackgroundColor(CommonUtils.getColor(activity.getResources(), android.R.color.transparent));
            StringBuilder pageBuilder = new StringBuilder();

            info = info.replace("\n", "<br>");
            String head = "<head><style type=\"text/css\">@font-face {font-family: MyFont;"
                    + "src: url(\"file:///android_asset/fonts/OpenSans-Regular.ttf\")}"
                    + "body {font-family: MyFont;font-size:" + size + "px;color:" + color + ";text-align:left; text-justify:inter-word;}"
                    + "</style></head>";

            pageBuilder.append("<html>");
            pageBuilder.append(head);
            pageBuilder.append("<body style=\"margin-left: 0; margin-right: 0\" style=\"background:transparent;\">");
            pageBuilder.append("<p align=");
            pageBuilder.append("\"");
            pageBuilder.append("justify");
            pageBuilder.append("\"");
            pageBuilder.append(">");
            pageBuilder.append(info);
            pageBuilder.append("</p></body></html>");

            AMLog.d(pageBuilder.toString());

            infoView.loadDataWithBaseURL(null, pageBuilder.toString(),
                    "text/html", "utf-8", null);
        }
    }

    private void moveToNext(View view) {

        final ProceedButtonView next = (ProceedButtonView) view.findViewById(R.id.submit);
        CustomTextView proceedButton = (CustomTextView)view.findViewById(R.id.proceed_btn);
        proceedButton.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));

        if(showNext) {
            next.setVisibility(View.VISIBLE);
            next.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AMLog.d("TD: clicked");
                    // Disabled on the first tap so repeated taps cannot send the action twice;
                    // moveToNext turns it back on each time the view is built.
                    next.setEnabled(false);
                    interactionListener.onActionPerformed(new Intent(actionType));

                    // After the action is forwarded, a module-instruction screen view is recorded.
                    mTracker.setScreenName(CommonUtils.findString("screen_module_instruction", R.string.screen_module_instruction));
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            });


        }
        else {
            // Help mode replaces the title text and shows an OK button that only dismisses.
            helpDialogTitle.setText(CommonUtils.findString("action_test_help", R.string.action_test_help));
            helpDialogTitle.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.VISIBLE);
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Runs in both modes, so a button disabled by an earlier tap works again when the view is
        // recreated.
        next.setEnabled(true);
    }

    /**
     * The Activity overload serves older platforms and the Context overload newer ones. Each keeps
     * the host as listener only when it implements the callback, and otherwise leaves it null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + FragmentSingleButtonInteractionCallback.class.getSimpleName());
        }
    }

    /**
     * Same check as the Activity overload, for platforms that attach with a Context.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + FragmentSingleButtonInteractionCallback.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep the activity after detaching.
        interactionListener = null;
    }

}
