package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the languages a module's questions can be shown in, with the current one checked. Picking
 * another one sends ACTION_TOGGLE_LANGUAGE with its code and name to the host, which confirms and
 * switches. Closing the dialog without a choice sends the action without a code.
 */
public class ModuleLanguageDialogFragment extends DialogFragment {

    private ArrayList<String> allowedLanguages;
    private String defaultLanguage;
    private boolean isQuestionLevel;

    public ModuleLanguageDialogFragment() {
        // Required empty public constructor
    }

    /**
     * @param allowedLanguages the module's language codes, e.g. "en-US"
     * @param defaultLanguage  the language shown now
     * @param isQuestionLevel  true when the language is switched per question rather than for the
     *                         module
     */
    public static ModuleLanguageDialogFragment newInstance(ArrayList<String> allowedLanguages, String defaultLanguage, boolean isQuestionLevel) {
        ModuleLanguageDialogFragment fragment = new ModuleLanguageDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("EXTRA_ALLOWED_LANGUAGES", allowedLanguages);
        args.putString("EXTRA_DEFAULT_LANGUAGE", defaultLanguage);
        args.putBoolean("EXTRA_IS_QUESTION_LEVEL", isQuestionLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            allowedLanguages = getArguments().getStringArrayList("EXTRA_ALLOWED_LANGUAGES");
            defaultLanguage = getArguments().getString("EXTRA_DEFAULT_LANGUAGE");
            isQuestionLevel = getArguments().getBoolean("EXTRA_IS_QUESTION_LEVEL");
        }
        if (allowedLanguages == null) {
            allowedLanguages = new ArrayList<>();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);

        CustomTextView title = view.findViewById(R.id.title);
        if (isQuestionLevel) {
            title.setText(CommonUtils.findString("title_question_language", R.string.title_question_language));
        } else {
            title.setText(CommonUtils.findString("title_module_language", R.string.title_module_language));
        }
        view.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sendLanguage(null, null);
            }
        });

        final ArrayList<String> languageNames = new ArrayList<>();
        for (String languageCode : allowedLanguages) {
            languageNames.add(getLanguageName(languageCode));
        }
        ListView listView = view.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, languageNames));
        if (allowedLanguages.contains(defaultLanguage)) {
            listView.setItemChecked(allowedLanguages.indexOf(defaultLanguage), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                dismiss();
                String languageCode = allowedLanguages.get(position);
                // The language already shown needs no switch.
                if (languageCode.equals(defaultLanguage)) {
                    sendLanguage(null, null);
                } else {
                    sendLanguage(languageCode, languageNames.get(position));
                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendLanguage(null, null);
    }

    private void sendLanguage(String languageCode, String languageName) {
        if (getActivity() instanceof FragmentSingleButtonInteractionCallback) {
            Intent intent = new Intent("ACTION_TOGGLE_LANGUAGE");
            if (languageCode != null) {
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", languageCode);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_NAME", languageName);
            }
            ((FragmentSingleButtonInteractionCallback) getActivity()).onActionPerformed(intent);
        }
    }

    /**
     * The name of the language part of a locale code: "hi-IN" is named as "hi". Indonesian is
     * named under its legacy code "in".
     */
    private String getLanguageName(String languageCode) {
        String language = languageCode.split("[-_]")[0].toLowerCase(Locale.US);
        if ("id".equals(language)) {
            language = "in";
        }
        return TestUtil.getLanguageNameFromLangCode(language, getActivity());
    }
}
