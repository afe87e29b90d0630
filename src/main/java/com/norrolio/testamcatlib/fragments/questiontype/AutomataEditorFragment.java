package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.adapter.AutomataSpinnerAdapter;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code page of a coding question (types 116 and 117): the programming language, the code and
 * a compile run with its output. By the module's langChoiceType the language is fixed to the
 * default (noChoice), chosen once for the module (moduleWise) or chosen per question
 * (questionWise). The code starts from the question's answer so far, else its default source code.
 * The code and its language id are the question's answer, which the host reads with getAnswer.
 */
public class AutomataEditorFragment extends Fragment {

    private Question question;
    private String defaultSourceCode;
    private ArrayList<String> languages;
    private HashMap<String, String> allowedLanguages;
    private ModuleInfo.AutomataProgramLang programLang;
    private String moduleLanguageKey;
    private Spinner languageSpinner;
    private EditText codeEditText;
    private EditText inputEditText;
    private CustomTextView outputTextView;

    public static AutomataEditorFragment newInstance(Bundle args) {
        AutomataEditorFragment fragment = new AutomataEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        question = args.getParcelable("EXTRA_QUESTION_MODEL");
        defaultSourceCode = args.getString(APIConstants.Parse_DEFAULT_SOURCE_CODE, "");
        languages = args.getStringArrayList("EXTRA_AUTOMATA_LANG_LIST");
        allowedLanguages = (HashMap<String, String>) args.getSerializable("EXTRA_ALLOWED_LANGUAGE");
        ModuleInfo moduleInfo = args.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
        programLang = moduleInfo.getAutomataProgramLang();
        moduleLanguageKey = "automata_module_lang_" + moduleInfo.getModuleId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_automata_editor, container, false);
        codeEditText = rootView.findViewById(R.id.et_automata_code);
        inputEditText = rootView.findViewById(R.id.et_automata_input);
        inputEditText.setHint(CommonUtils.findString("hint_automata_input", R.string.hint_automata_input));
        outputTextView = rootView.findViewById(R.id.tv_automata_output);
        ProceedButtonView compileButton = rootView.findViewById(R.id.btn_automata_compile);
        compileButton.setText(CommonUtils.findString("action_automata_compile", R.string.action_automata_compile));
        compileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ACTION_AUTOMATA_COMPILE");
                intent.putExtra(APIConstants.SOURCE_CODE, codeEditText.getText().toString());
                intent.putExtra(APIConstants.AUTOAMTA_QUES_PROG_LANG, selectedLanguageId());
                intent.putExtra(APIConstants.INPUT, inputEditText.getText().toString());
                ((QuestionActivity) getActivity()).onActionPerformed(intent);
            }
        });
        compileButton.setEnabled(true);

        String language = programLang.getDefaultLang();
        String code = defaultSourceCode;
        if (APIConstants.AUTOMATA_MODULE_WISE_CHOICE.equals(programLang.getLangChoiceType())) {
            language = CommonUtils.getDataFromSharedPreference(getActivity(), moduleLanguageKey, language);
        }
        if (!TextUtils.isEmpty(question.getAnswerResponse())) {
            try {
                JSONObject answer = new JSONObject(question.getAnswerResponse());
                code = answer.optString(APIConstants.SOURCE_CODE, code);
                for (Map.Entry<String, String> entry : allowedLanguages.entrySet()) {
                    if (entry.getValue().equals(answer.optString(APIConstants.AUTOAMTA_QUES_PROG_LANG))) {
                        language = entry.getKey();
                    }
                }
            } catch (JSONException e) {
                AMLog.e(e);
            }
        }
        codeEditText.setText(code);

        languageSpinner = rootView.findViewById(R.id.automata_lang_spinner);
        languageSpinner.setAdapter(new AutomataSpinnerAdapter(getActivity(), languages, "AutomataEditorFragment"));
        languageSpinner.setSelection(Math.max(languages.indexOf(language), 0));
        languageSpinner.setEnabled(!APIConstants.AUTOMATA_NO_CHOICE.equals(programLang.getLangChoiceType()));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (APIConstants.AUTOMATA_MODULE_WISE_CHOICE.equals(programLang.getLangChoiceType())) {
                    CommonUtils.saveStringDataIntoSharedPreference(getActivity(), moduleLanguageKey, languages.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return rootView;
    }

    private String selectedLanguageId() {
        return allowedLanguages.get(languages.get(languageSpinner.getSelectedItemPosition()));
    }

    /**
     * The output of a compile run.
     */
    public void showOutput(String output) {
        outputTextView.setText(CommonUtils.findString("label_automata_output", R.string.label_automata_output) + "\n" + output);
    }

    /**
     * The answer: {"sourceCode":…,"programmingLang":language id}.
     */
    public String getAnswer() {
        JSONObject answer = new JSONObject();
        try {
            answer.put(APIConstants.SOURCE_CODE, codeEditText.getText().toString());
            answer.put(APIConstants.AUTOAMTA_QUES_PROG_LANG, selectedLanguageId());
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return answer.toString();
    }
}
