/*
 * Shows the candidate's name, email and AMCAT id in a titleless dialog with a rounded background.
 * newInstance stores both detail objects as parcelables. onCreateView uses them and falls back to
 * UserDatabaseHelper for either one that is null, then fills the views. onCreate must run before
 * onCreateDialog, because the analytics tracker it fetches is used there to record the profile
 * event. The name and email rows are hidden when their text is empty, but the id is always set.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProfileDialogFragment extends DialogFragment {
    /**
     * Root of the inflated layout, assigned first in onCreateView; every helper that looks up a
     * child view reads it, so they may run only after inflation.
     */
    private View view;
    private Tracker mTracker;
    
    public static ProfileDialogFragment newInstance(UserDetails userDetails, CandidateDetails candidateDetails) {
        ProfileDialogFragment instance = new ProfileDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_CANDIDATE_DETAILS", candidateDetails);
        bundle.putParcelable("EXTRA_USER_DETAIL", userDetails);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sends a category-only event hit each time the dialog is created, recreation included.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_my_profile_CTA", R.string.category_my_profile_CTA))
                .build());

        // Both branches apply the same Holo light min-width style. It is set before
        // super.onCreateDialog so the new dialog is built with that theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        } else {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }


        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container,
                false);
        // Must follow the assignment of view, since it reads the arguments and writes straight
        // into the inflated child views.
        getCandidateDetailFromDataBase();
        initViews();
        dissmissView();
        // getDialog is non-null here because DialogFragment builds the dialog before it inflates
        // the fragment's view.
        getDialog().getWindow().setBackgroundDrawableResource(
                R.drawable.dialog_rounded_background);

        return view;
    }

    /**
     * Fills in only the field captions; putInfoIntoView sets the matching values.
     */
    private void initViews() {
        ((CustomTextView) view.findViewById(R.id.amcat_id)).setText(CommonUtils.findString("amcat_id", R.string.amcat_id));
        ((CustomTextView) view.findViewById(R.id.email)).setText(CommonUtils.findString("email", R.string.email));
        ((CustomTextView) view.findViewById(R.id.name)).setText(CommonUtils.findString("name", R.string.name));
        ((CustomTextView) view.findViewById(R.id.title_text)).setText(CommonUtils.findString("action_candidate_profile", R.string.action_candidate_profile));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getCandidateDetailFromDataBase() {
        CandidateDetails candidateDetails = null;
        UserDetails userDetails = null;
        // The arguments take priority. Each object falls back to the database on its own, so one
        // can come from the bundle and the other from storage.
        userDetails = getArguments().getParcelable("EXTRA_USER_DETAIL");
        candidateDetails = getArguments().getParcelable("EXTRA_CANDIDATE_DETAILS");

        if (candidateDetails == null) {
            candidateDetails = UserDatabaseHelper
                    .fetchCandidateDetails(getActivity());
        }

        if (userDetails == null) {
            String message = "Class: " + getClass().getSimpleName();

            // For a top-level class getEnclosingMethod returns null, so this becomes the fully
            // qualified class name and not a method name.
            String functionName = " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() :
                    getClass().getEnclosingMethod().getName());

            // Records the call site just before the user-details database read that follows.
            CommonUtils.saveLogBeforeFetchingUserDetails(getActivity(), message, functionName, "", false, "");

            userDetails = UserDatabaseHelper.fetchUserDetailDB(getActivity());
        }

        putInfoIntoView(candidateDetails, userDetails);

    }


    /**
     * Expects both objects and every name part and the email to be non-null, since their lengths
     * are read directly.
     */
    private void putInfoIntoView(CandidateDetails candidateDetails, UserDetails userDetails) {

        CustomTextView nameView = (CustomTextView) view
                .findViewById(R.id.nameView);
        CustomTextView svaridView = (CustomTextView) view
                .findViewById(R.id.svarIdView);

        StringBuilder nameBuilder = new StringBuilder();
        CustomTextView emailView = (CustomTextView) view
                .findViewById(R.id.emailView);

        LinearLayout parentNameView = (LinearLayout) view
                .findViewById(R.id.nameParentView);
        LinearLayout parentEmailView = (LinearLayout) view
                .findViewById(R.id.email_parent_view);

        String firstName = candidateDetails.getFirstName();
        String middleName = candidateDetails.getMiddleName();
        String lastName = candidateDetails.getLastName();
        String emailid = candidateDetails.getEmailId();


        // Non-empty parts are joined with single spaces: first "X", middle "", last "Y" gives "X
        // Y".
        if (firstName.length() > 0) {
            nameBuilder.append(firstName);
        }

        if (middleName.length() > 0) {
            nameBuilder.append(" ");
            nameBuilder.append(middleName);

        }

        if (lastName.length() > 0) {
            nameBuilder.append(" ");
            nameBuilder.append(lastName);

        }

        // When all three parts are empty, the whole name row is removed from the layout instead of
        // showing blank.
        if (nameBuilder.length() > 0) {
            nameView.setText(nameBuilder);
        } else {
            parentNameView.setVisibility(View.GONE);
        }

        if (emailid.length() > 0) {
            emailView.setText(emailid);
        } else {
            parentEmailView.setVisibility(View.GONE);
        }

        // The AMCAT id is shown with no empty check, unlike the name and email.
        svaridView.setText(userDetails.getAmcatId());

    }

    private void dissmissView() {
        CustomTextView cancel = (CustomTextView) view
                .findViewById(R.id.okViewBtn);
        cancel.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses only while the fragment is visible, so a tap that arrives after it is
                // hidden does nothing.
                if (isVisible()) {
                    dismiss();
                }

            }
        });

    }
}
