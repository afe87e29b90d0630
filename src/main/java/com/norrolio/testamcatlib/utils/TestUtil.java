/*
 * Static helpers for the test screens: they build themed dialogs from inflated layouts, check
 * deadlines, format and parse timestamps, switch and persist the UI language, and wipe stored
 * data. The dialog builders inflate a layout, set the border and rounded window backgrounds, and
 * fill texts, in most cases turning literal backslash-n sequences into spaces. All of them except
 * showErrorDialog then show the dialog unless the activity is finishing. Language state lives
 * under APP_LANGUAGE in the "DeviceOrientation" preferences file: saveLangToPreference writes it,
 * and changeLocaleLanguageConversion and updateSelectedLanguage read it back into Resources
 * configurations. clearAllData is the full reset: it clears preferences, then calls emptyDatabase
 * and clearAppData, passing the application context because clearAppData casts it to
 * TestAmcatLibApp.
 */
package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.WarningAutoProcDialogActivity;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.OnFeedbackSubmit;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.service.LoggingEventService;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import junit.framework.AssertionFailedError;

import org.junit.Assert;

/**
 *
 * The class <code>TestUtil</code> helps in performing the crucial
 * operations for the successful testing of the application.
 *
 */

public class TestUtil {


    /**
     * Key for the chosen language code inside the "DeviceOrientation" preferences file.
     * clearAllData clears that whole file, so a reset also drops the saved language.
     */
    private static final String APP_LANGUAGE = "APP_LANGUAGE";

    /**
     * Creates the error dialog and sets the dialog title and message.
     *
     * @param context        the Activity Context
     * @param dialogTitle    the title on the dialog
     * @param dialogMessage  the message to be shown on the dialog
     * @return the alert dialog.
     */
    public static AlertDialog showErrorDialog(final Activity context, String dialogTitle, String dialogMessage) {

        // The dialog is built here but never shown, so the caller must call show() on the returned
        // dialog. The layout is inflated with a null root because the builder takes ownership of
        // the view.
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
        final View errorDialogView = context.getLayoutInflater().inflate(R.layout.dialog_error_view, null);
        errorDialogView.setBackgroundResource(R.drawable.shl_border_view);

        errorDialogBuilder.setView(errorDialogView);

        CustomTextView titleTextView = (CustomTextView) errorDialogView.findViewById(R.id.txt_err_dialog_title);
        CustomTextView messageTextView = (CustomTextView) errorDialogView.findViewById(R.id.txt_err_dialog_message);

        // The debug label and the given title are joined with no separator, so any spacing must
        // already be in the resource text. An example is the "Assert Failure" title passed by
        // checkForNullObject.
        titleTextView.setText(CommonUtils.findString("debug", R.string.debug) + dialogTitle);
        messageTextView.setText(dialogMessage);

        // The dialog is created before the OK listener is attached because the listener closes
        // over this final reference.
        final AlertDialog alertDialog = errorDialogBuilder.create();
        CustomTextView txtOk = (CustomTextView) errorDialogView.findViewById(R.id.save_and_resume);
        txtOk.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        txtOk.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // cancel() also dismisses the dialog and fires any cancel listener, so OK behaves
                // like a back press.
                alertDialog.cancel();
            }
        });
        // getWindow() is only available once create() has run, so the window background must be
        // set after it.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        context.isFinishing();
        return alertDialog;
    }


    /**
     * Shows the pause dialog on the screen
     *
     * @param context  the Activity
     * @param dialogMetaData  the Dialog Metadata
     * @return the AlertDialog
     */
    public static AlertDialog showAppAlertDialog(final Activity context,DialogMetaData dialogMetaData)
    {

        // The left button gets a default label and the right button a default label. Each label is
        // then overwritten or hidden from the metadata further down, so the final state depends on
        // the later blocks, not on these defaults.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View alertDialogView = context.getLayoutInflater().inflate(R.layout.fragment_play_pause_fragment_dialog, null);
        alertDialogView.setBackgroundResource(R.drawable.shl_border_view);
        alertDialogBuilder.setView(alertDialogView);

        CustomTextView message_text=(CustomTextView)alertDialogView.findViewById(R.id.dialog_message_text);
        CustomTextView leftButton=(CustomTextView) alertDialogView.findViewById(R.id.quit_test);
        // The replace targets the two-character text backslash plus n, not a real newline. A
        // resource reading "Quit\nTest" with a literal backslash therefore renders as "Quit Test".
        leftButton.setText(Html.fromHtml(CommonUtils.findString("quit_test",R.string.quit_test).replace("\\n"," ")));
        CustomTextView title_text=(CustomTextView)alertDialogView.findViewById(R.id.dialog_title_text);

        // A title that is null, empty or only whitespace such as "  " hides the title view
        // entirely, so no blank gap is left.
        if(dialogMetaData.getTitle()!=null && dialogMetaData.getTitle().trim().length()>0){
            title_text.setVisibility(View.VISIBLE);
            title_text.setText(dialogMetaData.getTitle().replace("\\n"," "));
        }else{
            title_text.setVisibility(View.GONE);
        }
        CustomTextView save_and_resume = (CustomTextView)alertDialogView.findViewById(R.id.save_and_resume);
        // This default is never visible on its own. The block below either replaces it with the
        // metadata text or hides the button.
        save_and_resume.setText(Html.fromHtml(CommonUtils.findString("save_and_resume_later",R.string.save_and_resume_later).replace("\\n"," ")));

        final ImageButton cancelView=(ImageButton)alertDialogView.findViewById(R.id.cancelView);
        if(dialogMetaData.isShowCrossCancelButton()) {
            cancelView.setVisibility(View.VISIBLE);
        }else {
            cancelView.setVisibility(View.GONE);
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);

        // The cross button only dismisses the dialog, which still fires the dismiss listener taken
        // from the metadata.
        cancelView.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // Non-empty metadata text replaces the default. Null or empty text hides the right button.
        // The left button below is hidden only on null, so an empty left text leaves a visible
        // blank button.
        if(dialogMetaData.getRightPosButtonText()!=null&&!dialogMetaData.getRightPosButtonText().isEmpty())
        save_and_resume.setText(Html.fromHtml(dialogMetaData.getRightPosButtonText().replace("\\n"," ")));
        else
            save_and_resume.setVisibility(View.GONE);


        // An icon id of 0 means no icon. Otherwise the drawable goes in the start slot with
        // margin_4 padding, and the text is start-aligned so it sits next to the icon.
        if(dialogMetaData.getRightPosButtonIcon()!=0) {
            save_and_resume.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getDrawable(context,dialogMetaData.getRightPosButtonIcon()),null,null,null);
            save_and_resume.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.margin_4));
            save_and_resume.setGravity(Gravity.START);
        }

        if(dialogMetaData.getLeftNegButtonText()!=null)
        leftButton.setText(Html.fromHtml(dialogMetaData.getLeftNegButtonText().replace("\\n"," ")));
        else
            leftButton.setVisibility(View.GONE);


        if(dialogMetaData.getLeftNegButtonIcon()!=0) {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getDrawable(context,dialogMetaData.getLeftNegButtonIcon()),null,null,null);
            leftButton.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.margin_4));
            leftButton.setGravity(Gravity.START);
        }

        // A null message leaves whatever text the layout itself defines. Otherwise the message is
        // parsed as HTML without the backslash-n replacement that the other texts get.
        if(dialogMetaData.getMessage()!=null)
        message_text.setText(Html.fromHtml(dialogMetaData.getMessage()));


        // The metadata listeners are attached as they are and do not close the dialog by
        // themselves. A listener that should close it must call dismiss on the returned dialog.
        save_and_resume.setOnClickListener(dialogMetaData.getRightButtonClickListener());
        leftButton.setOnClickListener(dialogMetaData.getLeftButtonClickListener());
        // This listener runs on every dismissal path: the cross button, back press, an outside
        // touch, or a dismiss from the caller.
        alertDialog.setOnDismissListener(dialogMetaData.getOnDismissListener());



        // Outside-touch and back-press cancelling are set separately, so a dialog can close on
        // back but not on a tap outside it.
        alertDialog.setCanceledOnTouchOutside(dialogMetaData.isCancelableOutsideTouch());
        alertDialog.setCancelable(dialogMetaData.isCancelableBackPress());
        // The dialog is shown only when the activity is not finishing and the dialog is not
        // already visible. It is returned in either case, so callers may get a dialog that was
        // never shown.
        if(!context.isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
        return alertDialog;
    }
    /**
     * Shows an alert dialog with the given title, message and button.
     *
     * @param context                    the Activity
     * @param dialogTitle                the title on the dialog
     * @param dialogMessage              the mesage on the dialog
     * @param dialogOKButtonName         the text on the button
     * @param isTitleBarVisible          title bar should be shown or not
     * @param dialogOKButtonClickListener the click listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(final Activity context, String dialogTitle, String dialogMessage,String dialogOKButtonName,boolean isTitleBarVisible, final View.OnClickListener dialogOKButtonClickListener) {
        // This overload always blocks back-press cancelling and never enables outside-touch
        // cancelling. A dialog with no OK listener can then be closed only through the returned
        // reference.
        boolean isCancelable=false;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(isCancelable);
        View alertDialogView = context.getLayoutInflater().inflate(R.layout.dialog_error_alert, null);
        alertDialogView.setBackgroundResource(R.drawable.shl_border_view);
        alertDialogBuilder.setView(alertDialogView);

        CustomTextView titleTextView = (CustomTextView) alertDialogView.findViewById(R.id.title_text);
        CustomTextView messageTextView = (CustomTextView) alertDialogView.findViewById(R.id.message_view_text);
        CustomTextView okButton=(CustomTextView)alertDialogView.findViewById(R.id.ok_view_text);
        LinearLayout titleBar = (LinearLayout) alertDialogView.findViewById(R.id.title_layout);
        // A null or empty title falls back to the label_error string.
        if(dialogTitle!=null && !dialogTitle.isEmpty()) titleTextView.setText(Html.fromHtml(dialogTitle.replace("\\n"," ")));
        else titleTextView.setText(CommonUtils.findString("label_error",R.string.label_error));

        // setTextHtml is CustomTextView's own setter. A null message also falls back to
        // label_error, while an empty message is rendered as given.
        if(dialogMessage!=null) messageTextView.setTextHtml(Html.fromHtml(dialogMessage.replace("\\n"," ")));
        else messageTextView.setText(CommonUtils.findString("label_error",R.string.label_error));

        // The button name is used as plain text, not HTML. Null or empty falls back to the "ok"
        // string.
        if(dialogOKButtonName!=null && !dialogOKButtonName.isEmpty()) okButton.setText(dialogOKButtonName.replace("\\n"," "));
        else okButton.setText(CommonUtils.findString("ok",R.string.ok));

        if(isTitleBarVisible)
            titleBar.setVisibility(View.VISIBLE);
        else
            titleBar.setVisibility(View.GONE);

        // A null listener hides the OK button instead of leaving a button that does nothing.
        if (dialogOKButtonClickListener == null) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setOnClickListener(dialogOKButtonClickListener);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        // The dialog is skipped while the activity is finishing, but it is still returned unshown.
        if(!context.isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Shows an alert dialog with the given title, message and button.

     * @param context                    the Activity
     * @param dialogTitle                the title on the dialog
     * @param dialogMessage              the mesage on the dialog
     * @param dialogOKButtonName         the text on the button
     * @param isTitleBarVisible          title bar should be shown or not
     * @param isCancelableOutsideTouch   click outside the dialog need to be done or not
     * @param isCancelable               back press should close dialog or not
     * @param dialogOKButtonClickListener the click listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(final Activity context, String dialogTitle, String dialogMessage,String dialogOKButtonName,boolean isTitleBarVisible,boolean isCancelableOutsideTouch, boolean isCancelable,final View.OnClickListener dialogOKButtonClickListener) {

        // Same filling rules as the six-argument overload, except that the caller chooses both
        // ways of cancelling.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View alertDialogView = context.getLayoutInflater().inflate(R.layout.dialog_error_alert, null);
        alertDialogView.setBackgroundResource(R.drawable.shl_border_view);
        alertDialogBuilder.setView(alertDialogView);
        // Back-press cancelling is set on the builder so that create() copies it into the dialog.
        alertDialogBuilder.setCancelable(isCancelable);
        CustomTextView titleTextView = (CustomTextView) alertDialogView.findViewById(R.id.title_text);
        CustomTextView messageTextView = (CustomTextView) alertDialogView.findViewById(R.id.message_view_text);
        CustomTextView okButton=(CustomTextView)alertDialogView.findViewById(R.id.ok_view_text);
        LinearLayout titleBar = (LinearLayout) alertDialogView.findViewById(R.id.title_layout);
        if(dialogTitle!=null && !dialogTitle.isEmpty()) titleTextView.setText(Html.fromHtml(dialogTitle.replace("\\n"," ")));
        else titleTextView.setText(CommonUtils.findString("label_error",R.string.label_error));

        if(dialogMessage!=null) messageTextView.setTextHtml(Html.fromHtml(dialogMessage.replace("\\n"," ")));
        else messageTextView.setText(CommonUtils.findString("label_error",R.string.label_error));

        if(dialogOKButtonName!=null && !dialogOKButtonName.isEmpty()) okButton.setText(dialogOKButtonName.replace("\\n"," "));
        else okButton.setText(CommonUtils.findString("ok",R.string.ok));

        if(isTitleBarVisible)
            titleBar.setVisibility(View.VISIBLE);
        else
            titleBar.setVisibility(View.GONE);

        if (dialogOKButtonClickListener == null) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setOnClickListener(dialogOKButtonClickListener);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        // Outside-touch cancelling is set on the created dialog, after create().
        alertDialog.setCanceledOnTouchOutside(isCancelableOutsideTouch);
        if(!context.isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }


    /**
     * Shows alert dialog with edit text for feedback.
     *
     * @param context                     the Activity
     * @param listener                    the callback
     * @param title                       the title on the dialog
     * @param hint                        the hint text on the edit text
     * @param buttonName                  the text on the button
     * @param isTitleBarVisible           title bar should be shown or not
     * @param dialogOKButtonClickListener the click listener
     * @return AlertDialog
     */
    public static AlertDialog showSubmitFeedbackAlertDialog(final Activity context, final OnFeedbackSubmit listener, String title, String hint,String buttonName,boolean isTitleBarVisible, final View.OnClickListener dialogOKButtonClickListener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View alertDialogView = context.getLayoutInflater().inflate(R.layout.dialog_submit_report, null);
        alertDialogView.setBackgroundResource(R.drawable.shl_border_view);

        alertDialogBuilder.setView(alertDialogView);
        // The dialog is created before the views are filled in. This works because the builder
        // holds the same inflated view object that is modified below.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);

        CustomTextView titleTextView = (CustomTextView) alertDialogView.findViewById(R.id.title_text);
        CustomTextView okButton=(CustomTextView)alertDialogView.findViewById(R.id.ok_view_text);
        LinearLayout titleBar = (LinearLayout) alertDialogView.findViewById(R.id.title_layout);
        final EditText edit = (EditText)alertDialogView.findViewById(R.id.message_view_edt);
        // Each edit forwards the whole current text to the callback, not just the changed range. A
        // null listener throws on the first edit.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(title!=null && !title.isEmpty()) titleTextView.setText(Html.fromHtml(title.replace("\\n"," ")));
        else titleTextView.setText(CommonUtils.findString("report_to_server",R.string.report_to_server));

        // The hint accepts HTML after the backslash-n replacement. Null or empty falls back to the
        // describe_your_problem string.
        if(hint!=null && !hint.isEmpty()) edit.setHint(Html.fromHtml(hint.replace("\\n"," ")));
        else edit.setHint(CommonUtils.findString("describe_your_problem",R.string.describe_your_problem));

        if(buttonName!=null && !buttonName.isEmpty()) okButton.setText(buttonName.replace("\\n"," "));
        else okButton.setText(CommonUtils.findString("ok",R.string.ok));

        if(isTitleBarVisible)
            titleBar.setVisibility(View.VISIBLE);
        else
            titleBar.setVisibility(View.GONE);

       // The listener is attached even when null, which leaves a visible button that does nothing.
       // The builder's default cancelable setting is kept, so back press closes the dialog.
       okButton.setOnClickListener(dialogOKButtonClickListener);

        if(!context.isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Encode binary file to string.
     *
     * @param yourFile the file to encode
     * @return the file content encoded in base 64
     */
    public static String encodeFileToBase64Binary(File yourFile) {

        // Stays null when opening or reading the file throws IOException, so callers must handle a
        // null result.
        String encodedString = null;
        try {
            FileInputStream fileInputStreamReader = new FileInputStream(yourFile);
            // The buffer is sized from File.length() and filled by a single read call.
            // Base64.DEFAULT output wraps lines, so the string contains newline characters.
            byte[] bytes = new byte[(int) yourFile.length()];
            fileInputStreamReader.read(bytes);
            encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
            // The full encoded content is passed to the debug log.
            AMLog.d("Encoded File : " + encodedString);
        } catch (IOException e) {
            AMLog.e(e);
        }
        return encodedString;
    }

    /**
     * Check for null object.
     */
    public static boolean checkForNullObject(String message, Object object) {
        // The JUnit assertion throws when the object is null. The result is true for a non-null
        // object and false otherwise, and the failure is logged rather than rethrown.
        try {
            Assert.assertNotNull(message, object);
            return true;
        } catch (AssertionFailedError af) {
            AMLog.e(af);
        } catch (AssertionError ae) {
            AMLog.e(ae);
        }
        return false;
    }

    /**
     * Check for null object.
     */
    public static void checkForNullObject(Activity ctx, String message, Object object) {
        // Same null check, with no result returned. On failure it also builds an error dialog, but
        // only when ctx is an AppCompatActivity; the instanceof test already rules out null.
        try {
            Assert.assertNotNull(message, object);
        } catch (AssertionFailedError af) {
            AMLog.e(af);
            if (ctx != null && ctx instanceof AppCompatActivity)
                showErrorDialog(ctx, "Assert Failure", message);
        } catch (AssertionError ae) {
            AMLog.e(ae);
            if (ctx != null && ctx instanceof AppCompatActivity)
                showErrorDialog(ctx, "Assert Failure", message);
        }
    }

    /**
     * The test is valid while the current time is strictly before start plus the duration. For
     * example, with a duration of 3600 the test is valid 3599 seconds after start and invalid at
     * exactly 3600. A null start returns false. The seconds-to-milliseconds product uses int
     * arithmetic, so it holds only for durations up to 2147483 seconds.
     */
    public static boolean checkTestValidity(GregorianCalendar startTime, int validDurationInSec) {
        boolean isTestValid = false;
        if (startTime != null) {
            long allowedEndtime = startTime.getTimeInMillis()+(validDurationInSec*1000);
            long currentMilis = new GregorianCalendar().getTimeInMillis();
            if(currentMilis < allowedEndtime) {
                isTestValid = true;
            }
        }

        return isTestValid;
    }
    /**
     * Same strict comparison against an absolute end time: a null end returns false, and being at
     * the end instant counts as expired.
     */
    public static boolean checkTestValidity(GregorianCalendar allowedEndTime) {
        boolean isTestValid = false;
        if (allowedEndTime != null) {
            long allowedEndtime = allowedEndTime.getTimeInMillis();
            long currentMilis = new GregorianCalendar().getTimeInMillis();
            if(currentMilis < allowedEndtime) {
                isTestValid = true;
            }
        }

        return isTestValid;
    }

    /**
     * Operation for parsing the amcat time stamp to GregorianCalendar
     *
     * @param timeStamp the timestamp to be parsed
     * @param datePattern for parsing
     * @return the GregorianCalendar
     * @throws ParseException the exception during parsing
     */
    public static GregorianCalendar parseDatePattern(String timeStamp, String datePattern) throws ParseException {
        // Null or empty input returns null instead of throwing. Text that does not match the
        // pattern throws ParseException to the caller.
        if (datePattern == null || timeStamp == null || timeStamp.isEmpty() || datePattern.isEmpty()) {
            return null;
        }
        GregorianCalendar startDeadline = null;
        // The formatter takes the default locale and time zone. Locale.setDefault in
        // changeLocaleLanguageConversion therefore changes how month and day names in the pattern
        // are parsed. Fields the pattern lacks take the parser's defaults.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        dateFormat.applyPattern(datePattern);
        Date date = dateFormat.parse(timeStamp);
        startDeadline = new GregorianCalendar();
        startDeadline.setTime(date);
        return startDeadline;
    }


    /**
     * Shows the timer warning dialog on the screen
     *
     * @param context the Activity context
     * @param countDownTimerValue the countdown value passed to the dialog
     */
    public static void showWarningDialog(Context context, int countDownTimerValue) {
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, for
        // example a service. The receiving activity reads the countdown from the "count" extra.
        Intent intent = new Intent(context, WarningAutoProcDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("count", countDownTimerValue);
        context.startActivity(intent);
    }

    /**
     * Build amcat time stamp.
     *
     * @param datePattern the date pattern for converting String to Date.
     * @return the String converted Date.
     */
    public static String buildTimeStamp(String datePattern) {
        // Null or empty pattern returns null. Otherwise the current time is formatted in the
        // default locale and time zone, so parseDatePattern with the same pattern reads the result
        // back to the pattern's precision.
        if (datePattern == null || datePattern.isEmpty()) {
            return null;
        }
        String timeStamp = null;
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        dateFormat.applyPattern(datePattern);
        timeStamp = dateFormat.format(new GregorianCalendar().getTime());
        return timeStamp;
    }

    /**
     * Return the string associated with section printing A,B,C english alphabets
     *
     * @param sectionNumber the section number
     * @return the character (A,B,C, etc)
     */
    public static char getSectionNameChar(int sectionNumber) {
        // The section number is 1-based: 1 gives 'A' and 3 gives 'C'. There is no range check, so
        // 0 gives '@' and 27 gives '['.
        int byteA = 'A';
        char name = (char) ((sectionNumber - 1) + byteA);
        AMLog.d("Char is " + name);
        return name;
    }

    /**
     * Checks who will handle the current test activities using reflection
     * @param status fully qualified name of the class
     * @param cls fallback class used when the named class is not found
     * @return class, or null when status is null
     */
    public static Class<?> getClassFromTestAppStatus(String status, Class<?> cls) {
        // A null status returns null even when a fallback class is given. An unknown class name
        // returns cls, which itself may be null.
        Class<?> testClassHandler = null;
        if (status != null) {
            try {
                testClassHandler = Class.forName(status);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                testClassHandler = cls;
            }
            AMLog.d("Resumable Activity : " + (testClassHandler != null ? testClassHandler.getName() : "class is null"));
            return testClassHandler;
        }
        return null;
    }

    /**
     * Empties the app's database tables.
     *
     * @param context the Activity context
     */
    public static void emptyDatabase(Context context){
        // The manager is initialized with the given context on every call before the database is
        // opened.
        SQLiteDatabase sqLiteDb = null;
        try {
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDb = DatabaseManager.getInstance().openDatabase();
            // The tables are emptied one after another. If one call throws, the later tables stay
            // untouched, the exception propagates, and the finally block still closes the
            // database.
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "audioFiles");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "autoProc");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblSvarDetails");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblConfigEntities");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblAuthDetails");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblModuleInfo");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblInstruction");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "svarQuestionDetail");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "svarSectionDetail");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblUserDetails");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblProctoringDetail");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblAutoLoginData");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "MCQ_QUESTION");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "tblAmcatTestResumeStatus");
            UserDatabaseHelper.emptyTableDataDB(sqLiteDb, "AnswerUpload");
        }finally {
            // Close is called only when open returned a handle, which keeps the manager's open and
            // close calls paired.
            if(sqLiteDb != null){
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Clean up the whole application data.
     *
     * @param context the Activity Context
     */
    public static  void clearAppData(Context context){
        // The context must be the TestAmcatLibApp application object, otherwise the cast throws
        // ClassCastException. The tables are emptied before the internal and external files are
        // cleared, and DatabaseManager.cleanDatabase runs last.
        emptyDatabase(context);
        TestAmcatLibApp testAmcatLibApp=(TestAmcatLibApp)context;
        testAmcatLibApp.clearApplicationInternalData();
        testAmcatLibApp.clearApplicationExternalData();
        DatabaseManager.cleanDatabase();
    }

    /**
     * Each entry is split once on the first pipe: "[|]" is a regex character class for a literal
     * pipe, and the limit of 2 keeps later pipes in the value. "a|b|c" becomes key "a" with value
     * "b|c". An entry without a pipe throws ArrayIndexOutOfBoundsException, a null array throws,
     * and duplicate keys keep the last value.
     */
    public static HashMap<String, String> parseStringArrayToMap(String optionValuesAll[]) {
        HashMap<String, String> optionValue = new HashMap<>();
        String delims = "[|]";
        for (String optionValuesAll1 : optionValuesAll) {
            String[] value = optionValuesAll1.split(delims,2);
            optionValue.put(value[0], value[1]);
        }
        return optionValue;
    }

    /**
     * Saves the given language code, switches the app locale to it and logs the change
     * @param activity Activity context
     */
    public static void changeLocaleLanguageConversion(Activity activity,String languageCode,String testSessionId,boolean isPractice,boolean isByUser) {
        // The code is saved and then read straight back. apply() updates the in-memory preferences
        // at once, so the read returns the new code even before the disk write finishes.
        saveLangToPreference(languageCode, activity);
        String selectedLangCode = getLangFromPreference(activity);
        AMLog.d("change language code: " + selectedLangCode);

        if (selectedLangCode != null) {
            // Locale.setDefault is process-wide, so later default-locale formatting changes too,
            // including parseDatePattern and buildTimeStamp.
            Locale locale = new Locale(selectedLangCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // The application's base resources are updated first, then the activity's own
            // resources further down. Both are needed because the activity and the application
            // hold separate Resources objects.
            activity.getApplication().getBaseContext().getResources().updateConfiguration(config,
                    activity.getApplicationContext().getResources().getDisplayMetrics());
            // Only the log title differs between a change made by the user and one made by the
            // app. The message names the language through getLanguageNameFromLangCode.
            if(isByUser)
                CommonUtils.saveLogIntoDB(activity, "Language change by User", "Selected language for test by user: "+getLanguageNameFromLangCode(selectedLangCode,activity),"info","",isPractice,testSessionId);
            else
                CommonUtils.saveLogIntoDB(activity, "Language", "Selected language for test by user: "+getLanguageNameFromLangCode(selectedLangCode,activity),"info","",isPractice,testSessionId);


            Resources resources = activity.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // The activity gets the lowercased code, while the application configuration above
            // uses the code as stored.
            configuration.setLocale(new Locale(selectedLangCode.toLowerCase()));
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }
    public static String getLanguageNameFromLangCode(String langCode,Activity activity){
        // The match is case-sensitive, so "DE" falls to the default. Any unlisted code yields the
        // English label, and a null code throws when the switch runs. "in" is Java's legacy code
        // for Indonesian, which is why it maps to the Bahasa label.
        switch (langCode){
            case "zh":
                return CommonUtils.findString("chinese_lang_radio",R.string.chinese_lang_radio);
            case "de":
                return CommonUtils.findString("german_lang_radio",R.string.german_lang_radio);
            case "nl":
                return CommonUtils.findString("dutch_lang_radio",R.string.dutch_lang_radio);
            case "ja":
                return CommonUtils.findString("japanese_lang_radio",R.string.japanese_lang_radio);
            case "fr":
                return CommonUtils.findString("french_lang_radio",R.string.french_lang_radio);
            case "hi":
                return CommonUtils.findString("hindi_lang_radio",R.string.hindi_lang_radio);
            case "ms":
                return CommonUtils.findString("malay_lang_radio",R.string.malay_lang_radio);
            case "es":
                return CommonUtils.findString("spanish_lang_radio",R.string.spanish_lang_radio);
            case "th":
                return CommonUtils.findString("thai_lang_radio",R.string.thai_lang_radio);
            case "it":
                return CommonUtils.findString("italian_lang_radio",R.string.italian_lang_radio);
            case "pt":
                return CommonUtils.findString("portuguese_lang_radio",R.string.portuguese_lang_radio);
            case "vi":
                return CommonUtils.findString("vietnamese_lang_radio",R.string.vietnamese_lang_radio);
            case "in":
                return CommonUtils.findString("bahasa_lang_radio",R.string.bahasa_lang_radio);
            default:
                return CommonUtils.findString("english_lang_radio",R.string.english_lang_radio);

        }
    }
    public static File getStorageDir(Context context, String folderName){
        // Context.getDir creates the directory if it is missing and places it, with an "app_"
        // prefix, inside the app's private data area.
        return context.getDir(folderName, Context.MODE_PRIVATE);
    }

    public static void clearAllData(Activity activity){
        // On API N and later the logging job is scheduled instead of stopping the service
        // directly. When scheduling reports no JobScheduler, the method returns before any data is
        // cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(scheduleLoggingEventJob(activity)) return;
        } else{
            LoggingEventService.stopLoggingService(activity.getApplicationContext());
        }
        activity.getSharedPreferences("MULTI_CHAT_SP_FILE",Activity.MODE_PRIVATE).edit().clear().apply();
        // Clearing this file also removes APP_LANGUAGE. The clear is applied first, then
        // FIRST_TIME is written and committed, so the file ends up holding only FIRST_TIME set to
        // true.
        SharedPreferences preference=activity.getSharedPreferences("DeviceOrientation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preference.edit();
        editor.clear().apply();
        editor.putBoolean("FIRST_TIME",true);
        editor.commit();
        // The tables are emptied here and again inside clearAppData, which also clears the app's
        // files. Both calls get the application context, which the cast in clearAppData requires.
        emptyDatabase(activity.getApplicationContext());
        AMLog.d("clear app data");
        clearAppData(activity.getApplicationContext());
    }

    /**
     * Schedules LoggingEventJobService as job 101; it cancels nothing. It returns true only when no
     * JobScheduler is available, and in that case clearAllData returns before clearing anything.
     */
    private static boolean scheduleLoggingEventJob(Activity activity) {
        JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(jobScheduler == null) return true;
        ComponentName serviceName = new ComponentName(activity, LoggingEventJobService.class);
        // Scheduling with id 101 replaces any pending job with the same id, so repeated resets
        // never queue two copies.
        JobInfo.Builder builder = new JobInfo.Builder(101, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Any network type together with a zero override deadline lets the job run as soon as the
        // scheduler allows, even if no network is connected.
        builder.setOverrideDeadline(0); // Immediate
        jobScheduler.schedule(builder.build());
        return false;
    }

    public static String getDeviceInfo(Context context) {
        // Produces a multi-line text with a "Debug-infos:" header followed by the API level, the
        // model with the product in parentheses, and the screen density from ViewUtil. Each entry
        // is on its own line with a leading space.
        String debugInfo = "Debug-infos:";
        debugInfo += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
        debugInfo += "\n Model (and Product): " + android.os.Build.MODEL + " ("
                + android.os.Build.PRODUCT + ")";
        debugInfo += "\n Screen Density: "+ ViewUtil.findScreenDensity(context);
        return debugInfo;
    }
    /**
     * This shares the "DeviceOrientation" file with the FIRST_TIME flag. apply() writes to disk in
     * the background while making the value visible in memory at once.
     */
    public static void saveLangToPreference(String code,Context context){
        SharedPreferences preference=context.getSharedPreferences("DeviceOrientation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString(APP_LANGUAGE,code);
        editor.apply();
    }
    public static String getLangFromPreference(Context context){
        SharedPreferences preference=context.getSharedPreferences("DeviceOrientation", Context.MODE_PRIVATE);
        // Returns an empty string, never null, when no code has been saved, for example right
        // after clearAllData.
        return preference.getString(APP_LANGUAGE,"");
    }

    /**
     * Applies the saved code only to the given context's resources. Unlike
     * changeLocaleLanguageConversion, it neither changes Locale.getDefault nor lowercases the
     * code, so it suits reapplying the language when a new context is created.
     */
    public static void updateSelectedLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(getLangFromPreference(context)));
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
