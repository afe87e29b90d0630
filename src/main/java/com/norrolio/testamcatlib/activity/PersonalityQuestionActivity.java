package com.norrolio.testamcatlib.activity;

import android.content.Intent;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.PersonalityModuleHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Personality modules (classes 11 and 12). The whole item set comes at once from
 * qb/pre-load-questions into personalityTable, under the module language; items are answered there
 * one after another, "previous" reopens the last answered one, and when none is left the answers
 * go to the server and the module ends.
 */
public class PersonalityQuestionActivity extends QuestionActivity {

    @Override
    public void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo) {
        if (!PersonalityModuleHelper.fetchPersonalityModuleDetails(this).isEmpty()) {
            showNextPendingQuestion();
            return;
        }
        showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
        RequestParams params = ApiUtil.getAPIParamsForPreloadQuestionAPI(this, false, testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                authDetail.getApiSecretKey(), getAmcatId(), moduleId).createRequestParams("RUN_PERSONALITY_PRELOAD_TAG");
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().preLoadQuestions(params.getHeaders(), params.getParameters()), params,
                new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception e) {
                        retryAction = "ACTION_RETRY_QUESTION_FETCH";
                        hideProgressDialog();
                        BaseTestAmcatException.handleException(PersonalityQuestionActivity.this, e);
                    }

                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        hideProgressDialog();
                        try {
                            PersonalityModuleHelper.insertPersonalityModuleData(getApplicationContext(),
                                    Question.parsePersonalityModuleInfo(new JSONArray((String) apiResponse.getData())), getLanguage());
                            showNextPendingQuestion();
                        } catch (JSONException e) {
                            onApiError(e);
                        }
                    }
                });
    }

    private String getLanguage() {
        return moduleInfo.getDefaultLanguage() != null ? moduleInfo.getDefaultLanguage() : "en";
    }

    /**
     * The lowest unanswered item (answerStatus 2, as stored) in the module language, or the
     * submission when none is left.
     */
    private void showNextPendingQuestion() {
        ArrayList<Question> pendingQuestions = PersonalityModuleHelper.fetchPendingQuestionList(this, 2, getLanguage());
        if (pendingQuestions.isEmpty()) {
            submitPersonalityAnswers();
        } else {
            showPersonalityQuestion(pendingQuestions.get(0));
        }
    }

    private void showPersonalityQuestion(Question question) {
        activeQuestion = question;
        preloadedQuestionIndex = question.getQuestionNumber();
        showQuestion(question, null);
    }

    @Override
    public void onActionPerformed(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE".equals(action)) {
            Answer answer = buildAnswer(intent.getStringExtra("EXTRA_SELECTED_ANSWER"), 3);
            PersonalityModuleHelper.updateAnswerAndStatus(this, activeQuestion.getSid(), answer.toJson(), 1);
            showNextPendingQuestion();
        } else if ("PREVIOUS".equals(action)) {
            Question previous = null;
            for (Question question : PersonalityModuleHelper.fetchPendingQuestionList(this, 1, getLanguage())) {
                if (question.getQuestionNumber() < activeQuestion.getQuestionNumber()
                        && (previous == null || question.getQuestionNumber() > previous.getQuestionNumber())) {
                    previous = question;
                }
            }
            if (previous != null) {
                PersonalityModuleHelper.updateQuestionStatus(this, previous.getSid(), 2);
                showPersonalityQuestion(previous);
            }
        } else {
            super.onActionPerformed(intent);
        }
    }

    /**
     * One answer per item (the rows of all languages share it), sent one after another.
     */
    private void submitPersonalityAnswers() {
        ArrayList<Answer> answers = new ArrayList<>();
        HashSet<Integer> sids = new HashSet<>();
        for (Answer answer : PersonalityModuleHelper.fetchPersonalityAnswerList(this, 1)) {
            if (answer != null && sids.add(answer.getSid())) {
                answers.add(answer);
            }
        }
        showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
        submitNextAnswer(answers, 0);
    }

    private void submitNextAnswer(final ArrayList<Answer> answers, final int index) {
        if (index >= answers.size()) {
            PersonalityModuleHelper.clearQuestions(this);
            onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
            return;
        }
        getNextQuestion(answers.get(index), new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                retryAction = "ACTION_RETRY_ANSWER_SUBMIT";
                hideProgressDialog();
                BaseTestAmcatException.handleException(PersonalityQuestionActivity.this, e);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                submitNextAnswer(answers, index + 1);
            }
        });
    }
}
