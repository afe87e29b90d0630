/*
 * Builds one registration-form field as a FrameLayout wrapper: getInstance asks handleViewEvent to
 * choose a widget from the RegistrationForm's type and name, adds that widget as the wrapper's
 * child, and tags the wrapper with the form model. At submit time getValue reads the tag back and
 * walks the child structure the matching create method built (for example, the spinner as the
 * first child of a LinearLayout). It checks the mandatory flag, shows a toast or error on failure,
 * and returns a key, text, list or JSON array. Picker spinners for country, state, city, degree
 * and similar fields hand list loading and display to the LoadDataIntoMap and ShowDataIntoList
 * callbacks. The static haveDone12 and firstEmail are shared by every instance, so the order in
 * which fields are answered and read matters.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.adapter.BubbleAdapter;
import com.norrolio.testamcatlib.adapter.DropDownAdapter;
import com.norrolio.testamcatlib.callbacks.DiplomaFlowDeciderCallback;
import com.norrolio.testamcatlib.callbacks.LoadDataIntoMap;
import com.norrolio.testamcatlib.callbacks.OnDatePick;
import com.norrolio.testamcatlib.callbacks.ShowDataIntoList;
import com.norrolio.testamcatlib.fragments.dialogs.DatePickerDialogFragment;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFormView extends FrameLayout implements OnDatePick {

    public static final int REQUEST_CODE_FILE_UPLOAD = 0x204;
    /**
     * Callback that shows pick-lists when a picker spinner is tapped, runs the resume permission
     * and upload step, and wires up multi-select and autocomplete views.
     */
    private ShowDataIntoList showDataIntoList;
    /**
     * Date field label built by createButtonCalender. Its tag holds the picked date string, which
     * is "" until setDate runs, and getCalenderValue reads that tag.
     */
    private CustomTextView calenderButton;
    /**
     * Button whose current text is the value returned for a file-upload field. It is found again
     * by its id rather than through this field.
     */
    private CustomTextView resumeButton;
    /**
     * Asked to load option data for state, degree, stream, university, country and degree-selector
     * fields. Each request is keyed by a "<subgroupId>_<kind>" string, for example "3_State".
     */
    private LoadDataIntoMap dataIntoMap;
    /**
     * The hosting Activity. It supplies inflation, resources and isFinishing checks, activity-wide
     * findViewById for the 12th-schooling views, and the fragment manager for the date picker.
     */
    private Activity context;
    /**
     * A single reusable Toast. Each validation message replaces its text rather than queuing a new
     * toast.
     */
    private Toast toast;
    /**
     * The RegistrationActivity cast from the constructor's last argument. The diploma radio answer
     * is reported to it.
     */
    private DiplomaFlowDeciderCallback passResult;
    /**
     * Shared by every instance. The "done 12th" radio listener sets it, and getValue copies it
     * into the mandatory flag of the three 12th-schooling fields. It stays false until such a
     * radio is checked.
     */
    private static boolean haveDone12;

    /**
     * Private, so instances can't be built from XML or by other classes. getInstance is the entry
     * point.
     */
    @SuppressWarnings("unused")
    private RegistrationFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * context1 is the Activity used to build child views. context must be the RegistrationActivity
     * itself, because it is cast to that type, and any other type throws ClassCastException. The
     * toast starts empty and gets its text at each use.
     */
    private RegistrationFormView(Activity context1, ShowDataIntoList showDataIntoList, LoadDataIntoMap dataIntoMap, Context context) {
        super(context1);
        this.context = context1;
        this.showDataIntoList = showDataIntoList;
        this.dataIntoMap = dataIntoMap;
        passResult = (RegistrationActivity) context;
        toast = Toast.makeText(context1, "", Toast.LENGTH_SHORT);
    }

    /**
     * Returns null when handleViewEvent produces no view, for example a drop-down with null data
     * or an autocomplete whose type isn't "Autocomplete", so callers must skip null results. The
     * wrapper is tagged with the form only on success, and getValue depends on that tag.
     */
    public static RegistrationFormView getInstance(final RegistrationForm registrationForm, Activity context, ShowDataIntoList listener1, LoadDataIntoMap dataIntoMap, boolean isSubgroup, Context context1) {

        RegistrationFormView registrationFormView = new RegistrationFormView(context, listener1, dataIntoMap, context1);

        View view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams
                        .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Text boxes and text areas get a 14 dp bottom margin and every other field gets 30 dp.
        // Both values go through getDimensionsInPx.
        if (registrationForm.getType().equals(RegistrationViewType.TEXT_AREA) || registrationForm.getType().equals(RegistrationViewType.TEXT_BOX))
            params.setMargins(0, 0, 0, CommonUtils.getDimensionsInPx(14));
        else
            params.setMargins(0, 0, 0, CommonUtils.getDimensionsInPx(30));

        registrationFormView.setLayoutParams(params);

        // For a subgroup, the form only supplies a section heading, so no input widget is built.
        if (isSubgroup) {
            view = registrationFormView.handleViewEvent(registrationForm, true);
        } else
            view = registrationFormView.handleViewEvent(registrationForm, false);
        if (view != null) {
            registrationFormView.addView(view);
            // getValue casts this tag back to RegistrationForm. The workExp radio listener also
            // reads the tags of the wrapper views it finds in the group body.
            registrationFormView.setTag(registrationForm);
        } else {
            return null;
        }
        return registrationFormView;
    }

    /**
     * Plain label used for Disclaimer fields and for any type the switch doesn't know. The margins
     * are raw pixels, not converted dp values, and the tag is the type string.
     */
    public CustomTextView createTextView(final RegistrationForm registrationForm) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 8, 16, 8);

        CustomTextView textView = new CustomTextView(context);
        textView.setLayoutParams(params);
        textView.setTag(registrationForm.getType());
        textView.setTextSize(14);
        textView.setText(registrationForm.getLabel());

        return textView;
    }

    /**
     * Section heading that shows the subgroup label, with a 16 dp top margin.
     */
    public CustomTextView createSubGroupView(RegistrationForm registrationForm) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, CommonUtils.getDimensionsInPx(16), 0, 0);

        CustomTextView textView = new CustomTextView(context);
        textView.setLayoutParams(params);
        textView.setTextAppearance(context, R.style.SHLTextViewWhiteBold);
        // A "Work Experience" heading (case-insensitive) is tagged with its whole form. Every
        // other heading is tagged with the type string.
        if (registrationForm.getSubgroupLabel().equalsIgnoreCase("Work Experience")) {
            textView.setTag(registrationForm);
        } else
            textView.setTag(registrationForm.getType());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setGravity(Gravity.NO_GRAVITY);
        textView.setText(registrationForm.getSubgroupLabel());
        // Headings whose label contains "class 12th" get the labelSchooling id, so the "done 12th"
        // radio can find and hide or show this heading through the activity.
        if (registrationForm.getSubgroupLabel() != null && registrationForm.getSubgroupLabel().toLowerCase().contains("class 12th")) {
            textView.setId(R.id.labelSchooling);
        }
        return textView;
    }

    /**
     * Inflates the shared text-input layout. The hint is the label plus "*" when mandatory, so a
     * mandatory "Email" field shows "Email*".
     */
    public CustomTextInputLayout createEditText(final RegistrationForm registrationForm, boolean isSingleLine) {
        final CustomTextInputLayout textInputLayout;
        textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.getEditText().setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        if (registrationForm.getDatatype() != null) {
            switch (registrationForm.getDatatype()) {
                case "Email":
                    textInputLayout.getEditText().setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case "Numeric":
                    // "Numeric" and "Mobile" both get the same raw input type. Other datatypes
                    // keep the layout's default.
                    textInputLayout.getEditText().setRawInputType(Configuration.KEYBOARD_12KEY);
                    break;
                case "Mobile":
                    textInputLayout.getEditText().setRawInputType(Configuration.KEYBOARD_12KEY);
                    break;
                default:
                    break;
            }
        }

        // handleViewEvent passes true for Text Area and false for Text Box. As written, a Text
        // Area is capped at one line and a Text Box at five.
        textInputLayout.getEditText().setMaxLines(isSingleLine ? 1 : 5);
        // A form id of 0 gets the Done action on the keyboard, and every other id lets the IME
        // choose.
        if (registrationForm.getFormId() == 0) {
            textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
        }
        // getTextBoxValue and validated find this layout again with
        // findViewWithTag(form.getType()), so the tag must stay the type string.
        textInputLayout.setTag(registrationForm.getType());

        // The class-12 percentage field (subgroup 4, name "boardPercent12") gets a fixed id so the
        // "done 12th" radio listener can hide or show it.
        if (registrationForm.getSubgroupId() == 4 && registrationForm.getName() != null && registrationForm.getName().equalsIgnoreCase("boardPercent12")) {
            textInputLayout.setId(R.id.percent_12_schooling);
        }

        // An optional field becomes mandatory once the user starts typing in it
        if (!registrationForm.isMandatory()) {
            textInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Changes the shared RegistrationForm in place, so getValue sees the current
                    // state. Any text makes the field required, and clearing it makes the field
                    // optional again and removes a shown error. Fields that start mandatory get no
                    // watcher.
                    if (s.length() > 0) {
                        registrationForm.setIsMandatory(true);
                    } else {
                        registrationForm.setIsMandatory(false);
                        textInputLayout.resetError();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        return textInputLayout;
    }

    /**
     * Generic spinner for Drop Down fields that no named picker claims. A null form or null data
     * returns null, and getInstance then returns null.
     */
    public LinearLayout createDropDown(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map = new MyLinkedHashMap<>();

        // The four-argument split overload also receives the form. An empty data string skips
        // parsing, the map stays empty, and the spinner is left without an adapter.
        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|", registrationForm);
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);
        // The drop-down width is the screen width in dp minus 64, converted to pixels. On a 360 dp
        // wide screen, 296 is passed to getDimensionsInPx.
        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        if (map != null && !map.isEmpty()) {


            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        // The class-12 passing-year and board-name pickers in subgroup 4 get fixed ids so the
        // "done 12th" radio listener can find them across the activity.
        if (registrationForm.getSubgroupId() == 4 && registrationForm.getName() != null && registrationForm.getName().equalsIgnoreCase("passingYear12")) {

            parent_layout.setId(R.id.passing_year_12_schooling);
        } else if (registrationForm.getSubgroupId() == 4 && registrationForm.getName() != null && registrationForm.getName().equalsIgnoreCase("boardName12")) {

            parent_layout.setId(R.id.boardName_12_schooling);
        }

        return parent_layout;
    }

    /**
     * The group's first child is a title text view, and each option after it is a RadioButton. Its
     * text is the option value and its tag is the key, which getRadioButtonValue returns.
     */
    public RadioGroup createRadioGroup(final RegistrationForm registrationForm) {
        LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_main.setMargins(16, 12, 16, 12);
        CustomTextView textView = new CustomTextView(context);
        textView.setTextAppearance(context, R.style.SHLTextViewWhiteBold);
        textView.setLayoutParams(params_main);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.addView(textView);

        // A null map leaves only the title in the group, so no answer can be picked.
        MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        if (map != null) {
            Object[] keySet = map.keySet().toArray();
            for (int i = 0; i < map.size(); i++) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 8, 0, 8);
                RadioButton radioButton = new RadioButton(context);
                radioButton.setLayoutParams(params);
                radioButton.setButtonDrawable(R.drawable.custom_btn_radio_registration);
                radioButton.setTextAppearance(context, R.style.SHLTextViewWhite);
                radioButton.setTextColor(ContextCompat.getColor(context, R.color.white_full));
                String key = (String) keySet[i];
                String value = map.get(key);
                radioButton.setText(value);
                radioButton.setTag(key);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton radioButton, boolean b) {
                        // Unchecking the previous button also fires this listener, so only the
                        // newly checked button acts.
                        if (b) {
                            String ret = radioButton.getText().toString();
                            // The form name must be non-null, because a switch on a null String
                            // throws NullPointerException.
                            switch (registrationForm.getName()) {

                                case "workExp":
                                    // Walks every child of the current group body. Children tagged
                                    // with subgroup 5 or typeSpecialCase "subgroup_case" are
                                    // hidden and made optional when "Fresher" (case-insensitive)
                                    // is picked, and are shown and made mandatory for any other
                                    // answer. Each child's tag must be a RegistrationForm, or the
                                    // cast fails.
                                    LinearLayout bodyLayout = ((RegistrationActivity) context).getCurrentFragment().getGroupBodyLayout();
                                    String choice = ret;
                                    for (int i = 0; i < bodyLayout.getChildCount(); i++) {
                                        final View view = bodyLayout.getChildAt(i);
                                        RegistrationForm item = (RegistrationForm) view.getTag();
                                        if (item.getSubgroupId() == 5 || (item.getTypeSpecialCase() != null && item.getTypeSpecialCase().equalsIgnoreCase("subgroup_case"))) {
                                            if (choice.equalsIgnoreCase("Fresher")) {
                                                view.setVisibility(GONE);
                                                item.setIsMandatory(false);
                                            } else {
                                                view.setVisibility(VISIBLE);
                                                item.setIsMandatory(true);
                                            }
                                        }

                                    }
                                    break;
                                default:


                                    // The answer is compared with "no" case-insensitively, and
                                    // every other text takes the second branch. The four lookups
                                    // search the whole activity and return null when those views
                                    // aren't on screen, hence the null checks.
                                    String fact = radioButton.getText().toString();

                                    CustomTextView textview12Schooling = (CustomTextView) context.findViewById(R.id.labelSchooling);
                                    CustomTextInputLayout percent12Schooling = (CustomTextInputLayout) context.findViewById(R.id.percent_12_schooling);
                                    LinearLayout boardName12Schooling = (LinearLayout) context.findViewById(R.id.boardName_12_schooling);
                                    LinearLayout passingYear12Schooling = (LinearLayout) context.findViewById(R.id.passing_year_12_schooling);
                                    if (fact.equalsIgnoreCase("no")) {
                                        // Reports the diploma answer to the activity only when the
                                        // field name is "hasDiplomaDegree" in any case.
                                        if (registrationForm.getName() != null && registrationForm.getName().toLowerCase().equalsIgnoreCase("hasDiplomaDegree"))
                                            passResult.haveDoneDiploma(true);
                                        /* Completed 12th Part OF SCHOOLING */

                                            if (registrationForm.getLabel() != null && registrationForm.getLabel().toLowerCase().contains("done 12th")) {
                                                if (textview12Schooling != null) {
                                                    textview12Schooling.setVisibility(GONE);
                                                }
                                                if (percent12Schooling != null) {
                                                    percent12Schooling.setVisibility(View.GONE);

                                                }
                                                if (passingYear12Schooling != null) {
                                                    passingYear12Schooling.setVisibility(GONE);

                                                }
                                                if (boardName12Schooling != null) {
                                                    boardName12Schooling.setVisibility(GONE);

                                                }

                                                haveDone12 = false;
                                            }
                                    } else {
                                        if (registrationForm.getName() != null && registrationForm.getName().toLowerCase().equalsIgnoreCase("hasDiplomaDegree"))
                                            passResult.haveDoneDiploma(false);
                                        /* Completed 12th Part OF SCHOOLING */

                                            if (registrationForm.getLabel() != null && registrationForm.getLabel().toLowerCase().contains("done 12th")) {
                                                if (textview12Schooling != null) {
                                                    textview12Schooling.setVisibility(VISIBLE);
                                                }
                                                if (percent12Schooling != null) {
                                                    percent12Schooling.setVisibility(View.VISIBLE);

                                                }
                                                if (passingYear12Schooling != null) {
                                                    passingYear12Schooling.setVisibility(VISIBLE);

                                                }
                                                if (boardName12Schooling != null) {
                                                    boardName12Schooling.setVisibility(VISIBLE);

                                                }

                                                haveDone12 = true;
                                            }
                                    }
                            }
                        }
                    }
                });

                radioGroup.addView(radioButton);
            }
        }

        return radioGroup;
    }

    /**
     * Vertical layout holding a title and a 38 dp bordered button. A click starts the resume
     * permission and upload step through the callback.
     */
    private LinearLayout createButtonFileUpload(final RegistrationForm registrationForm) {

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params_title.bottomMargin = CommonUtils.getDimensionsInPx(16);

        CustomTextView textView = null;

        textView = new CustomTextView(context);
        textView.setTextAppearance(context, R.style.SHLTextViewWhite);
        textView.setLayoutParams(params_title);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        parent_layout.addView(textView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.getDimensionsInPx(38));

        // The fixed id lets getUploadResumeValue find this button inside the first child.
        resumeButton = new CustomTextView(context);
        resumeButton.setBackground(getResources().getDrawable(R.drawable.shl_custom_button_bordered_green));
        resumeButton.setTextAppearance(context, R.style.SHLTextViewGreenBold);
        resumeButton.setId(R.id.resume_upload_button_id);
        resumeButton.setGravity(Gravity.CENTER);
        resumeButton.setSingleLine();
        resumeButton.setEllipsize(TextUtils.TruncateAt.START);

        resumeButton.setLayoutParams(params);

        // Until other code changes the text, the button shows the form's type string.
        // getUploadResumeValue then returns that text as the field value.
        if (!context.isFinishing()) {
            resumeButton.setText(registrationForm.getType());
        } else {
            resumeButton.setText("");
        }
        resumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A JSONException from the callback is only printed, and the click has no
                    // further effect.
                    showDataIntoList.checkPermissionAndUploadResume(registrationForm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        parent_layout.addView(resumeButton);
        return parent_layout;
    }

    /**
     * Bordered 38 dp row that splits its width 0.9 to 0.1 between the date label and a calendar
     * icon. A tap anywhere on the row opens the date picker.
     */
    private LinearLayout createButtonCalender(final RegistrationForm registrationForm) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.getDimensionsInPx(38));

        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.HORIZONTAL);
        parent_layout.setBackground(getResources().getDrawable(R.drawable.shl_border_view));
        params.gravity = Gravity.CENTER_VERTICAL;
        parent_layout.setLayoutParams(params);


        LinearLayout.LayoutParams params_calender = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);

        params_calender.leftMargin = CommonUtils.getDimensionsInPx(16);

        calenderButton = new CustomTextView(context);
        calenderButton.setTextAppearance(context, R.style.shl_text_appearance_content);
        params_calender.gravity = Gravity.CENTER_VERTICAL;
        calenderButton.setLayoutParams(params_calender);
        if (!context.isFinishing()) {
            // The placeholder colour marks "no date yet". setDate switches the label to black once
            // a date is picked.
            calenderButton.setTextColor(ContextCompat.getColor(context, R.color.shl_placeholder_color));
        }
        calenderButton.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        // An empty tag means no date has been picked. getCalenderValue returns "" in that case.
        calenderButton.setTag("");
        parent_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCalendar(registrationForm);
            }
        });
        parent_layout.addView(calenderButton);


        ImageView calenderImg = new ImageView(context);
        LinearLayout.LayoutParams params_ImageView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
        params_ImageView.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        calenderImg.setImageResource(R.drawable.shl_event_24);

        calenderImg.setLayoutParams(params_ImageView);

        parent_layout.addView(calenderImg);


        return parent_layout;
    }

    /**
     * Passes this view as the OnDatePick listener, so the dialog calls setDate with the chosen
     * text. It uses the platform fragment manager, with the class's simple name as the fragment
     * tag.
     */
    private void bindCalendar(RegistrationForm registrationForm) {

        DatePickerDialogFragment.newInstance(this, registrationForm).show(context.getFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Title plus one CheckBox per option. Each box shows the value and is tagged with the key, and
     * getCheckBoxValuesList collects the keys of checked boxes. A null form or null data returns
     * null.
     */
    public LinearLayout createCheckBox(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)

            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parent_params.setMargins(16, 5, 16, 15);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);


        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_title.setMargins(0, 12, 0, 12);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(params_title);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        parent_layout.addView(textView);

        MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        if (map != null) {
            // Keys are read in the map's iteration order, so the boxes appear in the order the
            // data lists them.
            String[] keySet = map.keySet().toArray(new String[0]);
            for (int i = 0; i < map.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(16, 5, 16, 5);
                CheckBox box = new CheckBox(context);
                box.setLayoutParams(params);
                if (!context.isFinishing()) {
                    box.setTextColor(ContextCompat.getColor(context, R.color.text_color_registration_form));
                }

                String key = keySet[i];
                String value = map.get(key);
                box.setText(value);
                box.setTag(key);

                parent_layout.addView(box);
            }
        }

        return parent_layout;
    }

    /**
     * City picker. The spinner holds only a placeholder entry under key "0", and the real choice
     * comes from the list opened through showList. The spinner must stay the first child, because
     * getValue reads it at that index.
     */
    public LinearLayout createDropDownForCity(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map = new MyLinkedHashMap<>();

        // While the activity is finishing, no placeholder is added, the map stays empty, and the
        // spinner gets no adapter.
        if (!context.isFinishing()) {
            map.put("0", CommonUtils.findString("select_city", R.string.select_city) + (registrationForm.isMandatory() ? "*" : ""));
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));

        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    // The list key is the subgroup id plus "_city", so subgroup 7 asks for
                    // "7_city". Returning false lets the spinner still handle the touch itself.
                    String temString = registrationForm.getSubgroupId() + "_city";
                    showDataIntoList.showList(registrationForm.getName(), temString);

                }
                return false;
            }
        });
        if (!map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));
        }
        parent_layout.addView(spinner);

        // A hidden, non-focusable input layout added as the second child. Nothing in this class
        // shows it.
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;
    }

    /**
     * State picker. It works like the city picker, but its option data is requested from
     * dataIntoMap as soon as the view is built.
     */
    public LinearLayout createDropDownForState(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map = new MyLinkedHashMap<>();

        if (!context.isFinishing()) {
            map.put("0", CommonUtils.findString("select_state", R.string.select_state) + (registrationForm.isMandatory() ? "*" : ""));
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        // The local named subgroupId holds the form's group id, which is passed as loadData's last
        // argument. The key uses the real subgroup id, for example "4_State".
        int subgroupId = registrationForm.getGroupId();
        String key = registrationForm.getSubgroupId() + "_State";

        dataIntoMap.loadData(registrationForm.getName(), key, registrationForm.getSubgroupId(), null, subgroupId);
        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    String temString = registrationForm.getSubgroupId() + "_State";
                    showDataIntoList.showList(registrationForm.getName(), temString);
                }
                return false;
            }
        });
        if (!map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;
    }

    /**
     * Screen width in dp: pixel width divided by density, so 1080 px at density 3.0 gives 360.
     */
    private float getScreenWidth() {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels / displayMetrics.density;
    }

    /**
     * Radio version of the degree selector. handleViewEvent uses it for any name containing
     * "selector". Each button gets id i, counting from 0, and getValue resolves the checked button
     * through that id.
     */
    public RadioGroup createRadioGroupForDegreeSelector(final RegistrationForm registrationForm) {
        LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_main.setMargins(16, 12, 16, 12);
        CustomTextView textView = new CustomTextView(context);
        textView.setTextAppearance(context, R.style.SHLTextViewWhiteBold);
        textView.setLayoutParams(params_main);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.addView(textView);

        MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        if (map != null) {
            Object[] keySet = map.keySet().toArray();
            for (int i = 0; i < map.size(); i++) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 8, 0, 8);
                RadioButton radioButton = new RadioButton(context);
                radioButton.setButtonDrawable(R.drawable.custom_btn_radio_registration);
                radioButton.setTextAppearance(context, R.style.SHLTextViewWhite);
                radioButton.setLayoutParams(params);
                // Rebuilt for every button: the parsed options plus a "-1" select-degree entry, or
                // a lone "0" entry when the data is empty. Each listener captures its own copy and
                // passes it to loadData.
                MyLinkedHashMap<String, String> separatedKeyValuePair;
                if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
                    separatedKeyValuePair = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
                    separatedKeyValuePair.put("-1", CommonUtils.findString("select_degree", R.string.select_degree));
                } else {
                    separatedKeyValuePair = new MyLinkedHashMap<>();
                    separatedKeyValuePair.put("0", CommonUtils.findString("select_degree", R.string.select_degree));
                }
                String key = (String) keySet[i];
                radioButton.setText(map.get(key));
                radioButton.setId(i);
                radioButton.setTag(key);

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {

                            // On check, asks dataIntoMap to load data keyed
                            // "<subgroupId>_degreeSelector". The button's visible text is passed
                            // as the name argument.
                            String key = registrationForm.getSubgroupId() + "_" + "degreeSelector";

                            int subgroupId = registrationForm.getGroupId();
                            String name = compoundButton.getText().toString();
                            dataIntoMap.loadData(name, key, registrationForm.getSubgroupId(), separatedKeyValuePair, subgroupId);
                        }

                    }
                });
                radioGroup.addView(radioButton);
            }
        }

        return radioGroup;
    }

    /**
     * Degree picker. The parsed options get a "0" placeholder with "*" when mandatory, so getValue
     * can recognise and reject it. The same key "<subgroupId>_degree" is used for the load request
     * and for the tap-to-show list.
     */
    public LinearLayout createDropDownForDegree(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map;

        // With data present or absent, the placeholder is added only while the activity isn't
        // finishing.
        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
            if (!context.isFinishing()) {
                map.put("0", CommonUtils.findString("select_degree", R.string.select_degree) + (registrationForm.isMandatory() ? "*" : ""));
            }
        } else {
            map = new MyLinkedHashMap<>();
            if (!context.isFinishing()) {
                map.put("0", CommonUtils.findString("select_degree", R.string.select_degree) + (registrationForm.isMandatory() ? "*" : ""));
            }
        }

        Spinner spinner = new Spinner(context);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        spinner.setLayoutParams(params);
        String key = registrationForm.getSubgroupId() + "_" + "degree";
        int subgroupId = registrationForm.getGroupId();

        dataIntoMap.loadData(registrationForm.getName(), key, registrationForm.getSubgroupId(), null, subgroupId);
        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    showDataIntoList.showList(registrationForm.getName(), key);
                }
                return false;
            }
        });
        if (map != null && !map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;
    }

    /**
     * Stream picker. Unlike the degree picker, it hands its built map, including the placeholder,
     * to loadData. That call happens before the spinner exists.
     */
    public LinearLayout createDropDownForSubject(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map;
        String key = registrationForm.getSubgroupId() + "_" + "stream";
        int subgroupId = registrationForm.getGroupId();


        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
            if (!context.isFinishing()) {
                map.put("0", CommonUtils.findString("select_stream", R.string.select_stream) + (registrationForm.isMandatory() ? "*" : ""));
            }
        } else {
            map = new MyLinkedHashMap<>();
            if (!context.isFinishing()) {
                map.put("0", CommonUtils.findString("select_stream", R.string.select_stream) + (registrationForm.isMandatory() ? "*" : ""));
            }

        }

        // Key example: subgroup 2 gives "2_stream". The same string is rebuilt in the touch
        // listener.
        dataIntoMap.loadData(registrationForm.getName(), key, registrationForm.getSubgroupId(), map, subgroupId);

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    String temString = registrationForm.getSubgroupId() + "_" + "stream";
                    showDataIntoList.showList(registrationForm.getName(), temString);
                }
                return false;
            }
        });
        if (!map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;

    }

    /**
     * College picker. The placeholder is added only when the data is empty, and no load request is
     * made. Tapping shows the "<subgroupId>_college" list.
     */
    public LinearLayout createDropDownForCollege(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map;

        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        } else {
            map = new MyLinkedHashMap<>();
            if (!context.isFinishing()) {
                map.put("0", CommonUtils.findString("select_college", R.string.select_college) + (registrationForm.isMandatory() ? "*" : ""));
            }
        }

        Spinner spinner = new Spinner(context);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        spinner.setLayoutParams(params);

        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    String temString = registrationForm.getSubgroupId() + "_" + "college";
                    showDataIntoList.showList(registrationForm.getName(), temString);
                }
                return false;
            }
        });
        if (map != null && !map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));
        }
        parent_layout.addView(spinner);

        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;
    }

    /**
     * University picker. The placeholder is added only when the data is empty, and the
     * "<subgroupId>_university" data is requested at build time.
     */
    public LinearLayout createDropDownForUniversity(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map;

        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        } else {
            map = new MyLinkedHashMap<>();
            if (!context.isFinishing()) {
                map.put("0", CommonUtils.findString("select_university", R.string.select_university) + (registrationForm.isMandatory() ? "*" : ""));
            }
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));

        String key = registrationForm.getSubgroupId() + "_" + "university";
        int subgroupId = registrationForm.getGroupId();


        dataIntoMap.loadData(registrationForm.getName(), key, registrationForm.getSubgroupId(), null, subgroupId);

        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    String temString = registrationForm.getSubgroupId() + "_" + "university";
                    showDataIntoList.showList(registrationForm.getName(), temString);
                }
                return false;
            }
        });
        if (map != null && !map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));
        }
        parent_layout.addView(spinner);

        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;
    }

    /**
     * Country or nationality picker. Whenever the activity isn't finishing, a "0" entry with the
     * nationality prompt is added without "*", which matches the check in getValue.
     */
    public LinearLayout createDropDownForCountry(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map;

        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        } else {

            map = new MyLinkedHashMap<>();
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);


        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        if (map != null && !context.isFinishing()) {
            map.put("0", CommonUtils.findString("select_nationality", R.string.select_nationality));
        }
        String key = registrationForm.getSubgroupId() + "_" + "country";

        int subgroupId = registrationForm.getGroupId();
        dataIntoMap.loadData(registrationForm.getName(), key, registrationForm.getSubgroupId(), null, subgroupId);

        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    showDataIntoList.showList(registrationForm.getName(), key);
                }
                return false;
            }
        });

        // Unlike the other pickers, the adapter is set even when the map is empty.
        if (map != null) {
            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(GONE);
        parent_layout.addView(textInputLayout);


        return parent_layout;
    }

    /**
     * Spinner version of the degree selector. The parsed options get a "-1" prompt, or a lone "0"
     * prompt when the data is empty. Each selection passes a one-entry map and the position to
     * loadData.
     */
    public LinearLayout createDropDownForDegreeSelector(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map;

        if (null != registrationForm.getData() && registrationForm.getData().length() > 0) {
            map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");

            map.put("-1", CommonUtils.findString("select_degree", R.string.select_degree) + (registrationForm.isMandatory() ? "*" : ""));


        } else {
            map = new MyLinkedHashMap<>();
            map.put("0", CommonUtils.findString("select_degree", R.string.select_degree) + (registrationForm.isMandatory() ? "*" : ""));

        }
        final MyLinkedHashMap<String, String> separatedKeyValuePair = map;

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));

        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Both cases only break, and returning false leaves touch handling to the spinner.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;


                }
                return false;
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Builds a map holding just the entry at the selected position. The position is
                // passed where the other pickers pass the subgroup id. A spinner also reports its
                // initial selection, so this can run once with no user action.
                String key = registrationForm.getSubgroupId() + "_" + "degreeSelector";
                MyLinkedHashMap<String, String> smallMap = new MyLinkedHashMap<>();
                smallMap.put(separatedKeyValuePair.getKey(position), separatedKeyValuePair.getValue(position));
                int subgroupId = registrationForm.getGroupId();
                dataIntoMap.loadData(registrationForm.getName(), key, position, smallMap, subgroupId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (map != null) {
            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        return parent_layout;
    }

    /**
     * Chooses the widget. A subgroup heading wins first, then any name containing "selector"
     * (lowercased name), then the type string. The form name must be non-null because it is
     * lowercased before the type switch.
     */
    private View handleViewEvent(final RegistrationForm registrationForm, boolean isSubgroup) {

        if (isSubgroup) {
            return createSubGroupView(registrationForm);
        }
        if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.SELECTOR)) {
            return createRadioGroupForDegreeSelector(registrationForm);
        }
        switch (registrationForm.getType()) {

            case RegistrationViewType.DISCLAIMER:
                return createTextView(registrationForm);

            case RegistrationViewType.DROP_DOWN:
                // Name checks run in this order and the first match wins. For example, "docCity"
                // lowercases to "doccity" and gets the city picker, and "cState" becomes "cstate"
                // and gets the state picker. "stateapplying" skips the state picker and falls
                // through to the later checks.
                if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.COUNTRY.toLowerCase()) ||
                        registrationForm.getName().toLowerCase().contains(RegistrationViewType.NATIONALITY.toLowerCase())) {
                    return createDropDownForCountry(registrationForm);
                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.STATE.toLowerCase()) &&
                        !registrationForm.getName().toLowerCase().equals("stateapplying")) {
                    return createDropDownForState(registrationForm);
                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.CITY.toLowerCase())) {
                    return createDropDownForCity(registrationForm);
                } else if (registrationForm.getName().contains(RegistrationViewType.UNIVERSITY)) {
                    return createDropDownForUniversity(registrationForm);
                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.COLLEGE.toLowerCase())) {
                    return createDropDownForCollege(registrationForm);
                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.UNIVERSITY)) {
                    return createDropDownForUniversity(registrationForm);
                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.DEGREE) &&
                        !registrationForm.getName().toLowerCase().contains("has") &&
                        !registrationForm.getName().toLowerCase().contains("year")) {
                    return createDropDownForDegree(registrationForm);
                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.STREAM)) {
                    return createDropDownForSubject(registrationForm);
                } else
                    return createDropDown(registrationForm);


            case RegistrationViewType.TEXT_AREA:
                return createEditText(registrationForm, true);

            case RegistrationViewType.TEXT_BOX:
                return createEditText(registrationForm, false);

            case RegistrationViewType.CALENDAR:
                return createButtonCalender(registrationForm);

            case RegistrationViewType.AUTO_COMPLETE:
                return createAutoCompleteView(registrationForm, true);

            case RegistrationViewType.FILE_UPLOAD:
                return createButtonFileUpload(registrationForm);

            case RegistrationViewType.CHECKBOX:
                return createCheckBox(registrationForm);

            case RegistrationViewType.RADIO_BUTTON:
                return createRadioGroup(registrationForm);

            case RegistrationViewType.MULTI_SELECT_DROP_DOWN:
                return createMultiDropDown(registrationForm);

            default:
                return createTextView(registrationForm);
        }
    }

    /**
     * Called back by the date picker with the display text, which becomes both label and tag.
     * getDateFormatForServer expects the text in dd-MM-yyyy form.
     */
    @Override
    public void setDate(String date) {
        calenderButton.setText(date);
        calenderButton.setTag(date);
        calenderButton.setTextColor(getResources().getColor(R.color.shl_text_color_black));

    }

    /**
     * Type constants must equal the form's type string exactly, because they are compared with
     * equals and switch cases. The name fragments are matched against lowercased names, and STATE
     * is lowercased where it is used.
     */
    public interface RegistrationViewType {
        String DISCLAIMER = "Disclaimer";
        String FILE_UPLOAD = "File Upload";
        String TEXT_BOX = "Text Box";
        String AUTO_COMPLETE = "Autocomplete";
        String CALENDAR = "Calendar";
        String TEXT_AREA = "Text Area";
        String MULTI_SELECT_DROP_DOWN = "Multi-Select Drop Down";
        String RADIO_BUTTON = "Radio Button";
        String DROP_DOWN = "Drop Down";
        String CHECKBOX = "Checkbox";
        String AGGREGATE = "aggregate";
        String DEGREE_SELECTOR = "degreeSelector";
        String SELECTOR = "selector";
        String college = "college";
        String COUNTRY = "country";
        String NATIONALITY = "nationality";
        String DEGREE = "degree";
        String STREAM = "stream";
        String COLLEGE = "college";
        String UNIVERSITY = "university";
        String UNIVERSITY_ROLL_NO = "UniversityRollNo";
        String CITY = "city";
        String STATE = "State";
        String CITY_CATEGORIZATION = "cityCategorization";
        String secondaryCity = "secondaryCity";
        String secondaryState = "secondaryState";

        String intermediateCity = "intermediateCity";
        String intermediateState = "intermediateState";

        String masterDegree = "masterDegree";
        String bachelorDegree = "bachelorDegree";
        String cCollege = "cCollege";
        String cSTATE = "cState";
        String cCity = "cCity";
        String docCollege = "docCollege";
        String docDegree = "docDegree";
        String docSTATE = "docState";
        String docCity = "docCity";

        String masterCollege = "masterCollege";
        String masterSTATE = "masterState";
        String masterCity = "masterCity";
        String masterStream = "masterStream";

        String bachelorCollege = "bachelorCollege";
        String bachelorSTATE = "bachelorState";
        String bachelorCity = "bachelorCity";
        String bachelorStream = "bachelorStream";

        String diplomaDegree = "diplomaDegree";
        String diplomaCollege = "diplomaCollege";
        String diplomaSTATE = "diplomaState";
        String diplomaCity = "diplomaCity";
        String diplomaStream = "diplomaStream";

        String pCollege = "pCollege";
        String pSTATE = "pState";
        String pCity = "pCity";
        String docStream = "docStream";

    }

    /**
     * map is the caller's key-to-text map for this field, used to turn the shown text back into
     * its key. It returns "" after showing a message when a required choice is missing. Other
     * special-case fields return " ".
     */
    public Object getValue(MyLinkedHashMap<String, String> map) {
        RegistrationForm form = (RegistrationForm) getTag();

        // The three class-12 fields take their mandatory flag from the latest "done 12th" answer
        // before anything is checked, so answering "no" lets them pass empty.
        if (form.getName() != null && !form.getName().equalsIgnoreCase("") &&
                form.getName().equalsIgnoreCase("boardPercent12")) {

            form.setIsMandatory(haveDone12);
        } else if (form.getName() != null && !form.getName().equalsIgnoreCase("") &&
                form.getName().equalsIgnoreCase("boardName12")) {

            form.setIsMandatory(haveDone12);

        } else if (form.getName() != null && !form.getName().equalsIgnoreCase("") &&
                form.getName().equalsIgnoreCase("passingYear12")) {

            form.setIsMandatory(haveDone12);

        }


        if (form.getTypeSpecialCase() == null) {

            if (form.getType().equals(RegistrationViewType.DROP_DOWN)) {


                if (form.getName().toLowerCase().contains(RegistrationViewType.COUNTRY.toLowerCase()) ||
                        form.getName().toLowerCase().contains(RegistrationViewType.NATIONALITY.toLowerCase())) {

                    // Relies on the picker layout: the first child is a LinearLayout whose first
                    // child is the spinner.
                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));

                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_nationality", R.string.select_nationality))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_country", R.string.please_select_country));
                        toast.show();
                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.STATE.toLowerCase()) &&
                        !form.getName().toLowerCase().equals("stateapplying")) {

                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));

                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_state", R.string.select_state) +
                            (form.isMandatory() ? "*" : ""))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_state", R.string.please_select_state));
                        toast.show();

                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.CITY.toLowerCase())) {

                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));

                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_city", R.string.select_city) +
                            (form.isMandatory() ? "*" : ""))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_city", R.string.please_select_city));
                        toast.show();

                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.COLLEGE.toLowerCase())) {

                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));

                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_college", R.string.select_college) +
                            (form.isMandatory() ? "*" : ""))) {
                        // With an empty or null caller map, the value comes from getSimpleValues,
                        // which parses the form data itself.
                        if (map != null && map.size() > 0) {
                            return CommonUtils.getKeyFromValueHashMap(map, selected);
                        } else {
                            return getSimpleValues(form);
                        }
                    } else {
                        toast.setText(CommonUtils.findString("please_select_college", R.string.please_select_college));
                        toast.show();

                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.UNIVERSITY.toLowerCase()) && !form.getName().toLowerCase().contains("rollno")) {

                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));

                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_university", R.string.select_university) +
                            (form.isMandatory() ? "*" : ""))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_university", R.string.please_select_university));
                        toast.show();

                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.STREAM.toLowerCase())) {
                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));

                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_stream", R.string.select_stream) +
                            (form.isMandatory() ? "*" : ""))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_stream", R.string.please_select_stream));
                        toast.show();

                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.SELECTOR)) {

                    // Selector fields were built as a RadioGroup. The checked id, which is the
                    // index given to the button, is resolved under this wrapper, and no checked
                    // button yields "".
                    RadioGroup selectionLayout = (RadioGroup) getChildAt(0);

                    RadioButton radioButtonSelected = (RadioButton) this.findViewById(selectionLayout.getCheckedRadioButtonId());
                    String selected = radioButtonSelected != null ? (String) radioButtonSelected.getText() : "";
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));
                    if (!form.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_degree", R.string.select_degree) +
                            (form.isMandatory() ? "*" : ""))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_degree", R.string.please_select_degree));
                        toast.show();
                    }
                } else if (form.getName().toLowerCase().contains(RegistrationViewType.DEGREE.toLowerCase()) &&
                        !form.getName().toLowerCase().contains("has") && !form.getName().toLowerCase().contains("year")) {
                    Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                    String selected = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));


                    if (!form.isMandatory()) {

                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_degree", R.string.select_degree) +
                            (form.isMandatory() ? "*" : ""))) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {

                        toast.setText(CommonUtils.findString("please_select_degree", R.string.please_select_degree));
                        toast.show();

                    }
                } else
                    return getSimpleValues(form);


            } else if (form.getName().toLowerCase().contains(RegistrationViewType.SELECTOR.toLowerCase())) {

                RadioGroup selectionLayout = (RadioGroup) getChildAt(0);
                RadioButton radioButtonSelected = (RadioButton) selectionLayout.findViewById(selectionLayout.getCheckedRadioButtonId());
                String selected = radioButtonSelected != null ? radioButtonSelected.getText().toString() : "";


                AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));
                if (!form.isMandatory()) {
                    return CommonUtils.getKeyFromValueHashMap(map, selected);
                } else if (selected != null && !selected.isEmpty() && !selected.equals(CommonUtils.findString("select_degree", R.string.select_degree))) {
                    return CommonUtils.getKeyFromValueHashMap(map, selected);
                } else {

                    toast.setText(CommonUtils.findString("please_select_degree", R.string.please_select_degree));
                    toast.show();
                }
            } else
                return getSimpleValues(form);

            // Reached only after a failed required check above, once the toast is shown.
            return "";

        } else if (form.getTypeSpecialCase().equals("securityQuestionsId") ||
                form.getTypeSpecialCase().equals("securityQuestionsAnswer")) {
            return getSimpleValues(form);
        }
        // Other special-case fields yield a blank placeholder
        return " ";
    }

    /**
     * Reads plain fields by type. Each branch assumes the child layout its create method built,
     * and Disclaimer fields yield "".
     */
    private Object getSimpleValues(RegistrationForm form) {
        switch (form.getType()) {
            case RegistrationViewType.TEXT_BOX:
            case RegistrationViewType.TEXT_AREA:
                return getTextBoxValue(form);

            case RegistrationViewType.AUTO_COMPLETE:
                return getCityCategorizationValue(form);


            case RegistrationViewType.CHECKBOX:
                return getCheckBoxValuesList(form);

            case RegistrationViewType.CALENDAR:
                // getCalenderValue gives "" when no date is picked and null when the text can't be
                // parsed. A mandatory field treats both as missing.
                String date = getCalenderValue();
                if (form.isMandatory()) {
                    if (date == null || date.isEmpty()) {
                        toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + form.getLabel());
                        toast.show();
                        return "";
                    } else {

                        return date;
                    }
                } else
                    return date;

            case RegistrationViewType.DROP_DOWN:
                Spinner spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(0);
                String selected = (String) spinner.getSelectedItem();
                MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit(form.getData(), ",", "\\|");
                AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, selected));
                if (form.isMandatory()) {
                    // For the generic spinner, any selected text containing "Select"
                    // (case-sensitive) counts as no choice.
                    if (selected != null && !selected.isEmpty() && !selected.contains("Select")) {
                        return CommonUtils.getKeyFromValueHashMap(map, selected);
                    } else {
                        toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + form.getLabel());
                        toast.show();
                        return "";
                    }
                } else {
                    return CommonUtils.getKeyFromValueHashMap(map, selected);
                }

            case RegistrationViewType.RADIO_BUTTON:
                return getRadioButtonValue(form);

            case RegistrationViewType.MULTI_SELECT_DROP_DOWN:
                // Assumes the multi-select layout: the inflated view is the second child of the
                // first LinearLayout, its root is a RelativeLayout, and its second child is the
                // RecyclerView. The adapter's item count is the number of chosen bubbles.
                RelativeLayout relativeLayout = (RelativeLayout) ((LinearLayout) getChildAt(0)).getChildAt(1);
                RecyclerView scrollViewInside = (RecyclerView) relativeLayout.getChildAt(1);
                int bubbleListSize = scrollViewInside.getAdapter().getItemCount();
                if (form.isMandatory()) {
                    if (validateMultiDropDown(bubbleListSize, form)) {
                        return getJsonArrayForMultiDropDown(scrollViewInside);
                    } else {
                        return "";
                    }
                } else {
                    return getJsonArrayForMultiDropDown(scrollViewInside);
                }


            case RegistrationViewType.FILE_UPLOAD:
                return getUploadResumeValue();

            case RegistrationViewType.DISCLAIMER:
                break;

            default:
                return "";
        }
        return "";
    }

    /**
     * Reads the autocomplete text, trimmed, looks up its key in the parsed data, and returns that
     * key or the typed "other" text.
     */
    private String getCityCategorizationValue(RegistrationForm form) {

        TextInputLayout textInputLayout = new TextInputLayout(context);
        TextInputLayout textInputLayoutAutocomplte = (TextInputLayout) getChildAt(0);

        String text = textInputLayoutAutocomplte.getEditText().getText().toString().trim();

        MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit(form.getData(), ",", "\\|");

        String corresponding_key = CommonUtils.getKeyFromValueHashMap(map, text);

        AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(map, text));

        String userEnterOther = "";
        // The "Zero" key stands for the "other" option, whose value is typed into a separate field
        if (corresponding_key.equalsIgnoreCase(CommonUtils.findString("Zero", R.string.Zero))) {
            // The other-value layout was added inside the autocomplete layout with this id, so a
            // search under this wrapper finds it.
            textInputLayout = (TextInputLayout) findViewById(R.id.otherCityCategorizationView);
            userEnterOther = textInputLayout.getEditText().getText().toString();
        } else
            userEnterOther = corresponding_key;

        // A mandatory field passes only with non-empty text that doesn't contain "Select" and a
        // non-empty resolved value. For the "other" choice, the error is shown on that input,
        // otherwise a toast appears.
        if (form.isMandatory()) {

            if (text != null && !text.isEmpty() && !text.contains("Select") && !userEnterOther.isEmpty()) {
                return userEnterOther;
            } else {

                if (corresponding_key.equalsIgnoreCase(CommonUtils.findString("Zero", R.string.Zero))) {
                    textInputLayout.getEditText().requestFocus();
                    textInputLayout.setError(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required));
                } else {
                    toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + form.getLabel());
                    toast.show();
                }
                return "";
            }
        } else {
            return userEnterOther;
        }

    }

    /**
     * Returns the upload button's current text as the field value.
     */
    private String getUploadResumeValue() {
        String fileName = ((CustomTextView) ((LinearLayout) getChildAt(0)).findViewById(R.id.resume_upload_button_id)).getText().toString();
        AMLog.d("File : " + fileName);
        return fileName;
    }

    /**
     * Reads "maxsize" and "msg" from the validation JSON. With maxsize 3, 0 picks fails, 2 passes
     * and 4 fails with msg shown. Malformed or missing JSON prints a trace and returns false with
     * no toast.
     */
    private boolean validateMultiDropDown(int bubbleListSize, RegistrationForm form) {
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(form.getValidation());
            int maxSize = object.getInt("maxsize");
            String msg = object.getString("msg");
            if (bubbleListSize > 0 && bubbleListSize <= maxSize) {
                return true;
            } else {
                toast.setText(msg);
                toast.show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads "maxFileSize", "allowedExt" and "msg". The size must be from 1 to the maximum and the
     * type must equal allowedExt exactly: with "pdf" allowed, "PDF" fails. Any failure shows msg,
     * and malformed JSON returns false silently.
     */
    private boolean validateFileUpload(int fileSize, String fileType, RegistrationForm form) {
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(form.getValidation());
            int maxFileSize = object.getInt("maxFileSize");
            String allowedExt = object.getString("allowedExt");
            String msg = object.getString("msg");
            if (fileSize > 0 && fileSize <= maxFileSize) {
                if (fileType.equals(allowedExt)) {
                    return true;
                } else {
                    toast.setText(msg);
                    toast.show();
                    return false;
                }
            } else {
                toast.setText(msg);
                toast.show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects the key of every chosen bubble, in adapter order, into a JSON array.
     */
    private JSONArray getJsonArrayForMultiDropDown(RecyclerView scrollViewInside) {

        BubbleAdapter adapter = (BubbleAdapter) scrollViewInside.getAdapter();
        List<SearchModel> multiSelectBubbleList = adapter.getBubbleList();
        JSONArray jsonArray = new JSONArray();

        for (SearchModel value : multiSelectBubbleList) {
            jsonArray.put(value.getKey());
        }
        return jsonArray;
    }

    /**
     * Reads the trimmed text of the first child. A required field fails when empty. When filled,
     * it is checked against the validation regex unless its group id is 1100, and that path
     * returns without the datatype checks below.
     */
    private String getTextBoxValue(RegistrationForm form) {
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) getChildAt(0);

        String textBoxValue = textInputLayout.getEditText().getText().toString().trim();

        if (form.isMandatory()) {
            if (textBoxValue.isEmpty()) {
                // findViewWithTag also matches the view itself, so this finds the wrapper, which
                // is tagged with the form.
                findViewWithTag(form).requestFocus();
                if (form.getType().equalsIgnoreCase(RegistrationViewType.TEXT_BOX)) {
                    textInputLayout = (CustomTextInputLayout) findViewWithTag(form.getType());
                    textInputLayout.setError(String.format((CommonUtils.findString("this_value_is_required", R.string.this_value_is_required))));
                } else {

                    toast.setText(String.format(CommonUtils.findString("msg_please_enter", R.string.msg_please_enter), form.getLabel()));
                    toast.show();
                }
                return "";
            } else if (!textBoxValue.isEmpty() && form.getGroupId() != 1100) {

                if (validated(textBoxValue, form)) {

                    // The email must be read before its retype field. emailId's value is kept in
                    // the static firstEmail, and retypeEmail is rejected with a toast when it
                    // differs.
                    if (form.getName().equals("emailId")) {

                        firstEmail = textBoxValue;

                    } else {
                        if (form.getName().equals("retypeEmail")) {

                            if (!textBoxValue.equals(firstEmail)) {

                                toast.setText(CommonUtils.findString("email_do_not_match", R.string.email_do_not_match));
                                toast.show();

                                return "";

                            }
                        }
                    }
                    return textBoxValue;

                } else {
                    return "";
                }
            }
        }
        // Reached by optional fields and by group 1100. A Mobile value shorter than 9 characters
        // or containing non-digits becomes "", so "98765" is cleared, and only a mandatory field
        // also gets a toast.
        if (form.getDatatype() != null) {
            switch (form.getDatatype()) {
                case "Email":
                    if (!CommonUtils.isValidEmail(textBoxValue)) {
                        if (form.isMandatory()) {
                            toast.setText(String.format(CommonUtils.findString("msg_please_enter_valid", R.string.msg_please_enter_valid), form.getLabel()));
                            toast.show();
                            textBoxValue = "";
                        }
                    }
                    break;
                case "Mobile":
                    if (textBoxValue.length() < 9 || !TextUtils.isDigitsOnly(textBoxValue)) {
                        if (form.isMandatory()) {
                            toast.setText(String.format(CommonUtils.findString("msg_please_enter_valid", R.string.msg_please_enter_valid), form.getLabel()));
                            toast.show();
                        }
                        textBoxValue = "";
                    }
                    break;
            }
        }
        return textBoxValue;
    }

    /**
     * Shared by every instance. It holds the last emailId value read by getTextBoxValue.
     */
    private static String firstEmail;

    /**
     * Returns false for empty text. Otherwise it checks the whole text against the "regex" entry
     * of the validation JSON and resets or sets the field's error.
     */
    private Boolean validated(String text, RegistrationForm form) {
        Boolean value = false;
        if (!text.isEmpty()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(form.getValidation());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String regex = jsonObject.optString(CommonUtils.findString("regex", R.string.regex));
            // Strips every slash and double quote, so "/^[0-9]{6}$/" becomes "^[0-9]{6}$".
            // String.matches needs the whole text to match.
            regex = (regex.replaceAll("/", ""));
            regex = (regex.replaceAll("\"", ""));
            String msg = jsonObject.optString(CommonUtils.findString("msg", R.string.msg));

            // An empty regex or the literal "null" counts as no rule. Malformed JSON leaves an
            // empty object whose optString gives "", so the text passes.
            if (text.matches(regex) || regex.equals("null") || regex.equals("")) {
                if (form.getType().equalsIgnoreCase(RegistrationViewType.TEXT_BOX)) {
                    CustomTextInputLayout textInputLayout = (CustomTextInputLayout) findViewWithTag(form.getType());
                    textInputLayout.resetError();
                }
                value = true;
            } else {
                findViewWithTag(form).requestFocus();
                if (form.getType().equalsIgnoreCase(RegistrationViewType.TEXT_BOX)) {
                    CustomTextInputLayout textInputLayout = (CustomTextInputLayout) findViewWithTag(form.getType());

                    textInputLayout.setError(msg);
                } else {
                    // Non-Text-Box fields get a separate toast here rather than the shared one.
                    Toast.makeText(context, msg + " in " + form.getLabel(), Toast.LENGTH_SHORT).show();
                }
            }
            return value;
        } else {
            return value;
        }
    }

    /**
     * Returns the key tag of the first checked RadioButton. The title view is skipped by the
     * instanceof check, and "" means nothing is checked.
     */
    private String getRadioButtonValue(RegistrationForm form) {
        RadioGroup radioGroup = (RadioGroup) getChildAt(0);
        int radioGroupSize = radioGroup.getChildCount();
        String tag = "";

        for (int i = 0; i < radioGroupSize; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButton.isChecked()) {
                    tag = (String) radioButton.getTag();
                    AMLog.d("selected radiobutton : " + tag);
                    break;
                }
            }
        }
        if (form.isMandatory() && tag.isEmpty()) {
            toast.setText(String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), form.getLabel()));
            toast.show();
        }
        return tag;
    }

    /**
     * Returns the keys of checked boxes as a list, never "". The warning is shown only when the
     * field is mandatory, nothing is checked and at least one checkbox exists.
     */
    private List getCheckBoxValuesList(RegistrationForm form) {
        List<String> valuesList = new ArrayList<>();

        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        int size = linearLayout.getChildCount();
        CheckBox chkBox = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (linearLayout.getChildAt(i) instanceof CheckBox) {
                    chkBox = (CheckBox) linearLayout.getChildAt(i);
                    if (chkBox.isChecked()) {
                        valuesList.add((String) chkBox.getTag());
                    }
                }
            }
            AMLog.d("check box value : " + valuesList);
        }
        if (form.isMandatory() && valuesList.isEmpty() && chkBox != null) {
            toast.setText(String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), form.getLabel()));
            toast.show();
        }
        return valuesList;
    }

    /**
     * Title plus a spinner filled straight from the parsed data, with no prompt entry. Margins are
     * raw pixels. A null form or null data returns null.
     */
    public LinearLayout createDropDownWithEditText(RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parent_params.setMargins(5, 5, 5, 15);
        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(parent_params);


        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_title.setMargins(10, 12, 10, 12);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(params_title);
        textView.setText(String.format("%s%s", registrationForm.getLabel(), registrationForm.isMandatory() ? "*" : ""));
        parent_layout.addView(textView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 2);

        MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");


        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(params);

        spinner.setDropDownWidth(CommonUtils.getDimensionsInPx((getScreenWidth() - 64)));
        if (map != null && !map.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, map));

        }
        parent_layout.addView(spinner);

        return parent_layout;
    }

    /**
     * Title plus the inflated multi-select view. The heading shows the form's info text in the
     * placeholder colour, and the view is passed to showDataIntoList.onMultiSelect.
     */
    private LinearLayout createMultiDropDown(final RegistrationForm registrationForm) {
        if (registrationForm == null || registrationForm.getData() == null) {
            return null;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout parent_layout = new LinearLayout(context);
        parent_layout.setOrientation(LinearLayout.VERTICAL);
        parent_layout.setLayoutParams(params);

        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_title.bottomMargin = CommonUtils.getDimensionsInPx(16);

        CustomTextView textView;
        textView = new CustomTextView(context);
        textView.setTextAppearance(context, R.style.SHLTextViewWhite);
        textView.setLayoutParams(params_title);
        textView.setText(String.format("%s%s", registrationForm.getLabel(), registrationForm.isMandatory() ? "*" : ""));
        parent_layout.addView(textView);


        LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = lf.inflate(R.layout.registration_form_multi_select_drop_down_view, null);
        view.setBackground(getResources().getDrawable(R.drawable.bg_spinner));

        CustomTextView textViewHeading;
        textViewHeading = (CustomTextView) view.findViewById(R.id.heading);
        textViewHeading.setText(registrationForm.getInfoText());
        textViewHeading.setTextColor(getResources().getColor(R.color.shl_placeholder_color));

        showDataIntoList.onMultiSelect(view, registrationForm);

        parent_layout.addView(view);
        return parent_layout;
    }

    /**
     * Read-only field: input type TYPE_NULL means no keyboard text, and the click goes to whatever
     * onMultiSelect attaches. Types other than "Autocomplete" (case-insensitive) return null, so
     * getInstance drops the field.
     */
    public CustomTextInputLayout createAutoCompleteView(final RegistrationForm registrationForm, boolean isSingleLine) {
        final CustomTextInputLayout textInputLayout;
        textInputLayout = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.getEditText().setClickable(true);
        textInputLayout.getEditText().setInputType(InputType.TYPE_NULL);


        if (registrationForm.getType() != null && registrationForm.getType().equalsIgnoreCase("Autocomplete")) {
            textInputLayout.getEditText().setMaxLines(isSingleLine ? 1 : 5);
            if (registrationForm.getFormId() == 0) {
                textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
            }
            textInputLayout.setTag(registrationForm.getType());

            showDataIntoList.onMultiSelect(textInputLayout, registrationForm);

            // Hidden "other" input nested inside the autocomplete layout.
            // getCityCategorizationValue finds it by id and reads it when the chosen key marks the
            // "other" option.
            CustomTextInputLayout textInputLayoutOther = (CustomTextInputLayout) context.getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);
            textInputLayoutOther.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
            textInputLayoutOther.setId(R.id.otherCityCategorizationView);
            textInputLayoutOther.setFocusable(false);
            textInputLayoutOther.setVisibility(GONE);
            textInputLayout.addView(textInputLayoutOther);

            return textInputLayout;
        } else
            return null;

    }


    /**
     * An empty tag gives "". A picked date is converted to the server format.
     */
    private String getCalenderValue() {
        LinearLayout parentLayout = (LinearLayout) getChildAt(0);
        String tag = (String) calenderButton.getTag();
        if (tag != null && !tag.isEmpty()) {
            AMLog.d("Date : " + tag);
            return getDateFormatForServer(tag);
        } else return "";
    }

    /**
     * Today's date formatted as day-month-year with dashes, in the default locale.
     */
    private String getCurrentDate() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Rewrites a dd-MM-yyyy string as yyyy-MM-dd. When parsing fails, the trace is printed and
     * null is returned.
     */
    private String getDateFormatForServer(String date) {
        AMLog.d("current date : " + date);
        SimpleDateFormat spf;
        Date newDate;
        spf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String afterDate = null;
        try {
            newDate = spf.parse(date);
            spf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            afterDate = spf.format(newDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return afterDate;
    }
}
