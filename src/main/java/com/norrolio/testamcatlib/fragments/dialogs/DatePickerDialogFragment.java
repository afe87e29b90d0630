package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.norrolio.testamcatlib.callbacks.OnDatePick;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.views.RegistrationFormView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker of a Calendar field of the registration form. The picked date goes back to the
 * field as "dd-MM-yyyy", the form RegistrationFormView converts for the server.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDatePick onDatePick;
    private RegistrationForm registrationForm;

    public DatePickerDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The form view is kept as the listener; the form field gives the dialog its title.
     */
    public static DatePickerDialogFragment newInstance(RegistrationFormView registrationFormView, RegistrationForm registrationForm) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_REGISTRATION_FORM", registrationForm);
        fragment.setArguments(args);
        fragment.onDatePick = registrationFormView;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            registrationForm = getArguments().getParcelable("EXTRA_REGISTRATION_FORM");
        }
    }

    /**
     * The picker opens on today's date.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (registrationForm != null) {
            dialog.setTitle(registrationForm.getLabel());
        }
        return dialog;
    }

    /**
     * The month of the picker counts from 0, as Calendar does, so 0 becomes "01".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        if (onDatePick != null) {
            onDatePick.setDate(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime()));
        }
    }
}
