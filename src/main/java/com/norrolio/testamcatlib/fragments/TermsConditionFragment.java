/*
 * Shows terms or instruction text in a WebView with a Proceed button that reports to the host
 * activity, which must implement FragmentSingleButtonInteractionCallback. newInstance stores the
 * text and an action name in the arguments, onCreate reads them back, and onViewCreated builds the
 * screen from them. The action chooses the flow: for the two instruction actions Proceed is
 * enabled at once and sends that same action back, while for ACTION_CONDITIONS_ACCEPTED the agree
 * checkbox must be ticked before Proceed is enabled. setInfoToWebview wraps the text in a small
 * HTML page styled with the app font and the body text color.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

public class TermsConditionFragment extends Fragment {
    /**
     * Argument keys for the text to display and for the action name that selects the flow.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String txtTermsCondition;
    private FragmentSingleButtonInteractionCallback mListener;
    /**
     * An action other than the three handled ones leaves the checkbox in its layout state and
     * gives Proceed no click listener.
     */
    private String actionType;

    public TermsConditionFragment() {
        // Required empty public constructor
    }

    /**
     * pAcceptanceScreen becomes actionType, which has to be non-null because initialiseViews
     * switches on it.
     */
    public static TermsConditionFragment newInstance(String termsConditionTxt, String pAcceptanceScreen) {
        TermsConditionFragment fragment = new TermsConditionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, termsConditionTxt);
        args.putString(ARG_PARAM2, pAcceptanceScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            txtTermsCondition = getArguments().getString(ARG_PARAM1);
            actionType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_conditions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() already returns view at this point, so both refer to the inflated layout.
        initialiseViews(getView());
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws RuntimeException when the host does not implement the callback; mListener is set
        // only through this Activity overload.
        if (!(activity instanceof FragmentSingleButtonInteractionCallback)) {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }else {
            mListener = (FragmentSingleButtonInteractionCallback)activity;
        }
    }
    private void initialiseViews(View view){
        WebView txtView_msg = (WebView)view.findViewById(R.id.txt_terms_conditions);
        final ProceedButtonView btnProceed = (ProceedButtonView) view.findViewById(R.id.btn_proceed_terms_conditions);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_agree_disagree);
        checkBox.setText(CommonUtils.findString("agree_terms", R.string.agree_terms));

        checkBox.setTypeface(CustomTextView.getTypeface(getActivity(),getString(R.string.OpenSansBold)));
        // A switch on a null String throws NullPointerException, so the action argument is
        // required.
        switch(actionType){
            case "ACTION_MODULE_DIRECTION_SEEN":
            case "ACTION_SHOW_TEST_INSTRUCTION":
                checkBox.setVisibility(View.GONE);
                btnProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends back the same action the screen was opened with.
                        mListener.onActionPerformed(new Intent(actionType));
                    }
                });
                /**
                 * enable the next button, as we are not showing the checkbox on this page
                 */
                btnProceed.setEnabled(true);
                break;
            case "ACTION_CONDITIONS_ACCEPTED":
                checkBox.setVisibility(View.VISIBLE);
                btnProceed.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
                btnProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onActionPerformed(new Intent("ACTION_CONDITIONS_ACCEPTED"));
                    }
                });
                checkBox.setVisibility(View.VISIBLE);
                // Ticking enables Proceed and unticking disables it again; Proceed's starting
                // state comes from the layout or ProceedButtonView.
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            btnProceed.setEnabled(true);
                        } else {
                            btnProceed.setEnabled(false);
                        }
                    }
                });
                break;
        }
        int iColor = CommonUtils.getColor(getResources(), R.color.shl_text_color_black_body);
        // Turns the ARGB color into a CSS hex string by dropping the two alpha digits, e.g. an
        // opaque 0xFF333333 gives "ff333333" and then "#333333".
        String strColor = Integer.toHexString(iColor);
        strColor = "#" + strColor.substring(2, strColor.length());
        // Body text is drawn at 14px in that color.
        AMLog.d("webview color : " + strColor);        setInfoToWebview(getActivity(),txtTermsCondition, txtView_msg, strColor, "14");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        AMLog.d("detach");
    }
    public static void setInfoToWebview(Activity activity,String description, WebView webView, String getColor, String fontSize) {
        // A null webView is skipped. The page gets a transparent background so the layout shows
        // through, and its font is loaded from the app's asset fonts folder.
        if (webView != null) {
            webView.setBackgroundColor(CommonUtils.getColor(activity.getResources(), android.R.color.transparent));
            StringBuilder htmlPage = new StringBuilder();
            // Newlines become <br> tags because HTML would otherwise collapse them, e.g. "a\nb"
            // renders on two lines.
            description = description.replace("\n", "<br>");
            String headTag = "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/OpenSans-Regular.ttf\")}body {font-family: MyFont;font-size:"+fontSize+"px;color:"+getColor+";text-align:left; text-justify:inter-word;}</style></head>";
            htmlPage.append("<html>");
            htmlPage.append(headTag);
            htmlPage.append("<body style=" + "\"background:transparent;\"" + ">");
            htmlPage.append("<p align=" + "\"" + "justify" + "\"" + ">");
            htmlPage.append(description);
            htmlPage.append("</p></body></html>");
            AMLog.d(htmlPage.toString());
            // With a null base URL the page is loaded directly from the string, decoded as UTF-8.
            webView.loadDataWithBaseURL(null, htmlPage.toString(), "text/html", "utf-8", null);
        }
    }
}
