package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.VITestingFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ModuleLanguageDialogFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.MultiChatSummarySubAnswer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionAssetObject;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.ImageDownloadAsyncTask;
import com.norrolio.testamcatlib.repository.SvarCBTRepository;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The question screen of every module class without a screen of its own. The server hands out one
 * question at a time (qb/get-next-question, qb/resume-test-question); each fragment reports its
 * answer through onActionPerformed, the answer is kept in tblAmcatAnswer until the server accepts
 * it, and a module status of 4 or more (or no question) ends the module.
 */
public class QuestionActivity extends QuestionFlowActivity {

    /**
     * The number of the question on screen, as the server last reported it.
     */
    public volatile int preloadedQuestionIndex;
    /**
     * Sent with the next answer: 0 asks for the next question in order, any other value for that
     * question number.
     */
    private String nextQuestionNumber = "0";
    private Fragment currentFragment;
    private long timeStampQuestionStart;
    private Tracker mTracker;
    private AlertDialog alertDialog;
    private BroadcastReceiver firstViQuestionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_question", R.string.screen_question));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        AMLog.TAG = "testamcatapp:" + "QuestionActivity";
        menuActionEnable(true, true, true, true);
        initialiseHandler();
        if (moduleInfo != null) {
            fillDataInView();
            fetchQuestionViaModuleStatus(moduleInfo);
        }
    }

    @Override
    public void fillDataInView() {
        setupToolbar(R.id.toolbar_base_question_activity, "", moduleInfo.getHasModuleTimer(), true, true);
        int progressTime = resumeStatus != null ? resumeStatus.getModuleTimeLeft() : moduleInfo.getTotalTime();
        if (moduleInfo.getHasModuleTimer()) {
            setDataTimeProgressView(true, progressTime, new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    AMLog.d(" ! TIME OUT ! ");
                    if (moduleInfo.isModulePreloadable()) {
                        getTimeProgressView().stopTimer();
                        handleModuleExit(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
                    } else {
                        onModuleEnd(CommonUtils.findString("msg_module_time_out", R.string.msg_module_time_out), ModuleStatus.getInstance(5));
                    }
                }
            });
        }
        final boolean isQuestionLevel = userDetails != null && userDetails.getQuestionLevelModules() != null
                && Boolean.TRUE.equals(userDetails.getQuestionLevelModules().get(moduleInfo.getModuleId()));
        if (checkIsBilingualModule(userDetails, moduleInfo) || isQuestionLevel) {
            getFab1Language().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), isQuestionLevel)
                            .show(getFragmentManager(), "ModuleLanguageDialogFragment");
                }
            });
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getFab2Info().getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_fab_first);
            getFab2Info().setLayoutParams(layoutParams);
            getFab1Language().setVisibility(View.GONE);
            makeFabButtonsVisible(false, false);
        }
    }

    /**
     * Status 0 asks for the first question, 1 to 3 for the question the module stopped at.
     */
    @Override
    public void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo) {
        retryAction = "ACTION_RETRY_QUESTION_FETCH";
        int status = moduleInfo.getModuleStatus() != null ? moduleInfo.getModuleStatus().getStatus() : 0;
        switch (status) {
            case 0:
                showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
                nextQuestionNumber = "0";
                getFirstQuestion(questionCallBack("ACTION_RETRY_QUESTION_FETCH"));
                break;
            case 1:
            case 2:
            case 3:
                runResumeQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                        getAmcatId(), questionCallBack("ACTION_RETRY_QUESTION_FETCH"));
                break;
            default:
                handleModuleExit(CommonUtils.findString("msg_module_incorrect_data", R.string.msg_module_incorrect_data), ModuleStatus.getInstance(6));
        }
    }

    private ApiCallBacks questionCallBack(final String retryOn) {
        return new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                retryAction = retryOn;
                isAnswerSubmitInProgress = false;
                hideProgressDialog();
                BaseTestAmcatException.handleException(QuestionActivity.this, exception);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                if ("ACTION_RETRY_ANSWER_SUBMIT".equals(retryOn)) {
                    nextQuestionNumber = "0";
                    // The server has the answer, so the copy kept for a retry goes.
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAmcatAnswer");
                    if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
                        showActionbar();
                        restoreFabButtons();
                    }
                }
                try {
                    onQuestionFetchSuccess(response);
                    aliveHandler.removeCallbacks(aliveApiRunnable);
                    aliveHandler.post(aliveApiRunnable);
                } catch (JSONException | CriticalValueInvalidException exception) {
                    AMLog.e(exception);
                    onApiError(exception);
                }
            }
        };
    }

    @Override
    public void onQuestionFetchSuccess(Object response) throws JSONException, CriticalValueInvalidException {
        hideProgressDialog();
        isAnswerSubmitInProgress = false;
        CustomJsonObject data = new CustomJsonObject((String) ((ApiResponse) response).getData());
        ModuleStatus moduleStatus = ModuleStatus.getInstance(data.getInt("moduleStatus"));
        if (resumeStatus != null) {
            resumeStatus.setModuleStatus(moduleStatus);
            resumeStatus.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        }
        CustomJsonObject questionDetails = data.getJSONObject("questionDetails");
        if (moduleStatus.getStatus() >= 4 || questionDetails == null) {
            onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                    moduleStatus.getStatus() >= 4 ? moduleStatus : ModuleStatus.getInstance(6));
            return;
        }
        Question question = prepareQuestion(Question.parseQuestion(questionDetails), data, questionDetails);
        if (data.has("questionNumber") && data.getInt("questionNumber") > 0) {
            question.setQuestionNumber(data.getInt("questionNumber"));
            preloadedQuestionIndex = data.getInt("questionNumber");
        }
        // The pages of the question left, and their header tabs, go before the next one is active
        // (a chat keeps its pager for its next line), so an editor among them saves its last
        // draft for its own question and stops its autosave.
        if (getViewPager() != null && question.getQuestionType() != 90) {
            getViewPager().setAdapter(null);
            getHeaderTabViewContainer().setVisibility(View.GONE);
        }
        activeQuestion = question;
        makeFabButtonsVisible(moduleInfo.isMultilingual() || checkIsBilingualModule(userDetails, moduleInfo), false);
        if (question instanceof SvrCBTModel) {
            // The question audio is played from local files, so it is fetched first.
            showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            new SvarCBTRepository(this, question, new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    hideProgressDialog();
                    showQuestion((Question) apiResponse.getData(), null);
                }

                @Override
                public void onApiError(Exception exception) {
                    onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
                }
            }).startDownload();
        } else if ((question.isHasAnswerImage() != null && !question.isHasAnswerImage().isEmpty())
                || QuestionAssetObject.getQuestionWithAssets(this, question) != null) {
            // Image options and statement or passage pictures are shown from local files
            // (TagData.getImageSavedPath), so the images are fetched first, as the preload does
            // for preloaded modules.
            showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            final Question imageQuestion = question;
            new ImageDownloadAsyncTask(this, new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    hideProgressDialog();
                    showQuestion((Question) apiResponse.getData(), null);
                }

                @Override
                public void onApiError(Exception exception) {
                    AMLog.e(exception);
                    hideProgressDialog();
                    showQuestion(imageQuestion, null);
                }
            }).executeAsyncBgTask(question);
        } else if (question.getQuestionType() == 162 && moduleInfo.isModulePreloadable()) {
            showWhenPreloaded(question);
        } else {
            // A coding question's code starts from its default source code.
            Bundle bundle = new Bundle();
            bundle.putString(APIConstants.Parse_DEFAULT_SOURCE_CODE, questionDetails.optString(APIConstants.Parse_DEFAULT_SOURCE_CODE));
            showQuestion(question, bundle);
        }
    }

    /**
     * A preloaded video interview item is read from PreloadQuestion; until the preload service has
     * stored the first one, the screen waits for its ACTION_FIRST_VI_QUESTION.
     */
    private void showWhenPreloaded(final Question question) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastManager.unregisterReceiver(this);
                hideProgressDialog();
                if (!isFinishing()) {
                    showQuestion(question, null);
                }
            }
        };
        firstViQuestionReceiver = receiver;
        broadcastManager.registerReceiver(receiver, new IntentFilter("ACTION_FIRST_VI_QUESTION"));
        if (VideoInterviewHelper.fetchVideoInterviewQuestion(this, preloadedQuestionIndex, -1) != null) {
            receiver.onReceive(this, null);
        } else {
            showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
        }
    }

    @Override
    protected void onDestroy() {
        if (firstViQuestionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(firstViQuestionReceiver);
        }
        super.onDestroy();
    }

    /**
     * Wraps the parsed question in the model its fragment reads.
     */
    private Question prepareQuestion(Question question, CustomJsonObject data, CustomJsonObject questionDetails) {
        switch (question.getQuestionType()) {
            case 105:
            case 108:
            case 124:
                return WritexModel.parse(question, questionDetails);
            case 90:
            case 92:
                return ChatSimulationQuestion.parse(question, questionDetails);
            case 160:
            case 161:
                return MultiChatSimulationQuestion.parse(question, data);
            case 165:
                return ContentModerationDetails.parse(question, questionDetails);
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
                return SvrCBTModel.parseData(questionDetails, question);
            case 162:
                return VideoInterview.parseQestionDetails(question, data);
            default:
                return question;
        }
    }

    protected void showQuestion(Question question, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
        handleTimer();
        Fragment fragment = getFragmentQuestionType(question.getQuestionType(), question, totalQuestionsCount, bundle);
        if (fragment != null) {
            bindQuestionFragment(fragment);
        }
        timeStampQuestionStart = System.currentTimeMillis();
    }

    /**
     * A chat (talk, guidelines, database search) and a coding question (question, code) show their
     * pages as the header's tabs.
     */
    @Override
    public ViewPager addViewPagerToView(Bundle bundle) {
        ViewPager viewPager = super.addViewPagerToView(bundle);
        Question question = bundle.getParcelable("EXTRA_QUESTION_MODEL");
        if (viewPager != null && question != null && (question.getQuestionType() == 90
                || question.getQuestionType() == 116 || question.getQuestionType() == 117)) {
            getHeaderTabViewContainer().setVisibility(View.VISIBLE);
            getHeaderTabLayout().setVisibility(View.VISIBLE);
            getSingleTabItem().setVisibility(View.GONE);
        }
        return viewPager;
    }

    private void bindQuestionFragment(Fragment fragment) {
        Fragment oldFragment = currentFragment;
        currentFragment = fragment;
        bindFragment(currentFragment, oldFragment);
    }

    /**
     * A paused timer is resumed rather than restarted; a running one is left alone.
     */
    private void handleTimer() {
        if (moduleInfo.getHasModuleTimer()) {
            if (getTimeProgressView().isResumable()) {
                getTimeProgressView().continueAgain();
            } else if (!getTimeProgressView().isRunning()) {
                getTimeProgressView().startTimer();
            }
        }
    }

    @Override
    public void submitAnswer(Answer answer) {
        answer.setAnswerNo(preloadedQuestionIndex);
        answer.setModuleId(moduleId);
        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
        isAnswerSubmitInProgress = true;
        showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
        getNextQuestion(answer, questionCallBack("ACTION_RETRY_ANSWER_SUBMIT"));
    }

    /**
     * The answer goes as Base64 of its URL-encoded JSON, with the pending next question number.
     */
    @Override
    public void getNextQuestion(Object dataModel, ApiCallBacks apiCallBacks) {
        getTimeProgressView().stopTimer();
        String answerJson = ((Answer) dataModel).toJson();
        byte[] answerBytes = new byte[0];
        try {
            answerBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException exception) {
            AMLog.e(exception);
        }
        String postData = Base64.encodeToString(answerBytes, Base64.NO_WRAP);
        ApiUtil.runNextQuestionApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                getAmcatId(), moduleId, String.valueOf(((Answer) dataModel).getSid()), postData, apiCallBacks, nextQuestionNumber);
    }

    /**
     * An answer to the question on screen, with its time, state and the time left.
     */
    protected Answer buildAnswer(Object answerResponse, int questionState) {
        Answer answer = new Answer(activeQuestion.getSid());
        answer.setAnswerResponse(answerResponse);
        return fillAnswer(answer, questionState);
    }

    private Answer fillAnswer(Answer answer, int questionState) {
        if (answer.getSid() == null) {
            answer.setSid(activeQuestion.getSid());
        }
        answer.setTimeTaken((int) ((System.currentTimeMillis() - timeStampQuestionStart) / 1000));
        answer.setQuestionType(activeQuestion.getQuestionType());
        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
        answer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
        answer.setQuestionState(questionState);
        return answer;
    }

    /**
     * The state the fragment recorded for the question on screen, 3 (answered) when none is kept.
     */
    private int currentQuestionState() {
        ArrayList<QuestionState> states = getQuestionStatesList();
        int index = activeQuestion.getQuestionNumber() - 1;
        if (states != null && index >= 0 && index < states.size() && states.get(index) != null) {
            return states.get(index).getState();
        }
        return 3;
    }

    @Override
    public void onActionPerformed(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "ACTION_SIMPLE_MCQ_QUESTION_COMPLETE":
                Object mcqAnswer = intent.getBooleanExtra("multi_answer_mcq", false)
                        ? new JSONArray(intent.getStringArrayListExtra("EXTRA_MULTI_SELECTED_ANSWER")).toString()
                        : intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                int selectedQuestion = intent.getIntExtra("SELECTED_QUESTION_NO", -1);
                nextQuestionNumber = String.valueOf(selectedQuestion > 0 ? selectedQuestion : 0);
                submitAnswer(buildAnswer(mcqAnswer, 3));
                break;
            case "SELECTED_QUESTION":
                // Skip, review or a jump from the question numbers; a skip carries no answer.
                String selectedAnswer = intent.hasExtra("EXTRA_SELECTED_ANSWER") ? intent.getStringExtra("EXTRA_SELECTED_ANSWER") : "-5";
                nextQuestionNumber = String.valueOf(Math.max(intent.getIntExtra("SELECTED_QUESTION_NO", 0), 0));
                submitAnswer(buildAnswer(selectedAnswer, currentQuestionState()));
                break;
            case "PREVIOUS":
                nextQuestionNumber = String.valueOf(Math.max(activeQuestion.getQuestionNumber() - 1, 1));
                submitAnswer(buildAnswer("", currentQuestionState()));
                break;
            case "ACTION_CHAT_MCQ_QUESTION_COMPLETE":
            case "ACTION_CONTENT_MODERATION_QUESTION_COMPLETE":
            case "actionSvarQuestionComplete":
            case "actionSvarQuestionComplete2":
                submitAnswer(buildAnswer(intent.getStringExtra("EXTRA_SELECTED_ANSWER"), 3));
                break;
            case "ACTION_OPEN_RESPONSE":
                submitAnswer(buildAnswer(new JSONArray(intent.getStringArrayListExtra("EXTRA_OPEN_RESPONSE_ANSWER")).toString(), 3));
                break;
            case "ACTION_WRITEX_QUESTIOIN":
                submitAnswer(buildAnswer(intent.getStringExtra("EXTRA_WRITTEN_ANSWER"), 3));
                break;
            case "ACTION_EMAIL_QUESTIOIN":
                submitAnswer(buildAnswer(new JSONObject((Map) intent.getSerializableExtra("EXTRA_WRITTEN_EMAIL_ANSWER")).toString(), 3));
                break;
            case "ACTION_AUTO_SAVE":
                runAutoSaveApi(intent.getStringExtra("WRITEX_DATA_STRING"));
                break;
            case "ACTION_EMAIL_SAVE":
                runAutoSaveApi(new JSONObject((Map) intent.getSerializableExtra("EXTRA_WRITTEN_EMAIL_ANSWER")).toString());
                break;
            case "ACTION_AUTOMATA_QUES_CHANGE":
                // The question list may report the question on screen as it opens: no change.
                if (String.valueOf(activeQuestion.getQuestionNumber()).equals(intent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES"))) {
                    break;
                }
                nextQuestionNumber = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES");
                AutomataEditorFragment editor = automataEditor();
                submitAnswer(buildAnswer(editor != null ? editor.getAnswer() : "", 3));
                break;
            case "ACTION_AUTOMATA_COMPILE":
                runAutomataCompileApi(intent.getStringExtra(APIConstants.SOURCE_CODE), intent.getStringExtra(APIConstants.AUTOAMTA_QUES_PROG_LANG),
                        intent.getStringExtra(APIConstants.INPUT));
                break;
            case "ACTION_CALL_SIMULATION_SUMMARY_COMPLETE":
                HashMap<String, Integer> chatDocMap = (HashMap<String, Integer>) intent.getSerializableExtra("EXTRA_CHAT_DOC");
                ArrayList<MultiChatSummarySubAnswer.ChatDoc> chatDocList = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : chatDocMap.entrySet()) {
                    MultiChatSummarySubAnswer.ChatDoc chatDoc = new MultiChatSummarySubAnswer.ChatDoc();
                    chatDoc.text = entry.getKey();
                    chatDoc.value = entry.getValue();
                    chatDocList.add(chatDoc);
                }
                MultiChatSummarySubAnswer summaryAnswer = new MultiChatSummarySubAnswer(intent.getStringExtra("EXTRA_SELECTED_ANSWER"),
                        intent.getStringExtra("EXTRA_CHAT_PASSAGE"), chatDocList, intent.getStringExtra("EXTRA_START_TIME"),
                        intent.getStringExtra("EXTRA_END_TIME"), intent.getIntExtra("EXTRA_TIME_IDLE", 0), (int) intent.getLongExtra("EXTRA_TIME_TYPING", 0), true);
                submitAnswer(buildAnswer(summaryAnswer.toString(), 3));
                break;
            case "ACTION_HIT_MIS_API":
                runMisItemListApi(intent.getStringExtra("EXTRA_MIS_SEARCH_PARAMS"), intent.getStringExtra("EXTRA_MIS_SEARCH_TABLE_NAME"));
                break;
            case "ACTION_VIDEO_INTERVIEW_TESTING":
                // The speaker-test recording is analysed before the interview goes on.
                clearFragmentContainer();
                bindQuestionFragment(VITestingFragment.newInstance((Answer) intent.getParcelableExtra("EXTRA_VIDEO_INTERVIEW_ANSWER")));
                break;
            case "ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN":
                showQuestion(activeQuestion, null);
                break;
            case "actionRepeateQuestion":
                Bundle repeatBundle = new Bundle();
                repeatBundle.putInt("repeatActionType", intent.getIntExtra("repeatActionType", 0));
                repeatBundle.putInt("RERECORD", intent.getIntExtra("RERECORD", -1));
                showQuestion(activeQuestion, repeatBundle);
                break;
            case "ACTION_VIDEO_INTERVIEW_ANSWER":
                Answer answer = fillAnswer((Answer) intent.getParcelableExtra("EXTRA_VIDEO_INTERVIEW_ANSWER"), 3);
                if (answer.getAnswerProofImagePath() != null) {
                    // The recording itself is uploaded in the background (AnswerUpload, WorkManager).
                    answer.setAnswerNo(preloadedQuestionIndex);
                    answer.setModuleId(moduleId);
                    startService(new Intent(this, UploadAnswersServiceVideo.class).putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER", answer));
                }
                submitAnswer(answer);
                break;
            case "ACTION_AUDIO_FILE_ERROR":
            case "ACTION_LOST_AUDIO_FOCUS":
                hideProgressDialog();
                alertDialog = TestUtil.showAlertDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                        CommonUtils.findString("ACTION_LOST_AUDIO_FOCUS".equals(intent.getAction()) ? "error_other_audio_playing" : "something_went_wrong",
                                "ACTION_LOST_AUDIO_FOCUS".equals(intent.getAction()) ? R.string.error_other_audio_playing : R.string.something_went_wrong),
                        "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                fetchQuestionViaModuleStatus(moduleInfo);
                            }
                        });
                break;
            case "ACTION_RETRY_ANSWER_SUBMIT":
                showActionbar();
                Answer storedAnswer = UserDatabaseHelper.fetchAnswer(getApplicationContext());
                if (storedAnswer != null) {
                    submitAnswer(storedAnswer);
                } else {
                    fetchQuestionViaModuleStatus(moduleInfo);
                }
                break;
            default:
                super.onActionPerformed(intent);
                break;
        }
    }

    /**
     * Saves the text typed so far on the server (qb/auto-save); the reply is only logged.
     */
    private void runAutoSaveApi(String answerResponse) {
        if (activeQuestion == null || answerResponse == null) {
            return;
        }
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_AUTO_SAVE"));
        apiParams.addParamPair(APIConstants.AMCAT_ID, getAmcatId());
        apiParams.addParamPair(APIConstants.MODULE_ID, moduleId);
        apiParams.addParamPair(APIConstants.S_ID, String.valueOf(activeQuestion.getSid()));
        apiParams.addParamPair(APIConstants.Parse_ANSWER_RESPONSE, answerResponse);
        RequestParams requestParams = signedRequest(apiParams, "RUN_AUTO_SAVE_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), ApiUtil.getRetrofitInterface().autoSave(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("auto save : " + apiResponse.getData());
            }
        });
    }

    /**
     * The code page of the coding question on screen, if there is one.
     */
    private AutomataEditorFragment automataEditor() {
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof AutomataEditorFragment) {
                return (AutomataEditorFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Compiles the code of the coding question on screen (qb/automata-compile, compile type 4: a run
     * the candidate asked for) and shows the output on its code page.
     */
    private void runAutomataCompileApi(String sourceCode, String programmingLang, String input) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_AUTOMATA_COMPILE"));
        apiParams.addParamPair(APIConstants.AMCAT_ID, getAmcatId());
        apiParams.addParamPair(APIConstants.S_ID, String.valueOf(activeQuestion.getSid()));
        apiParams.addParamPair(APIConstants.SOURCE_CODE, sourceCode);
        apiParams.addParamPair(APIConstants.AUTOAMTA_QUES_PROG_LANG, programmingLang);
        apiParams.addParamPair(APIConstants.COMPILE_TYPE, APIConstants.COMPILE_TYPE_MANUAL);
        apiParams.addParamPair(APIConstants.INPUT, input);
        RequestParams requestParams = signedRequest(apiParams, "RUN_AUTOMATA_COMPILE_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), ApiUtil.getRetrofitInterface().automataCompile(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                hideProgressDialog();
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                AutomataEditorFragment editor = automataEditor();
                try {
                    if (editor != null) {
                        editor.showOutput(new CustomJsonObject((String) apiResponse.getData()).getString(APIConstants.OUTPUT));
                    }
                } catch (JSONException e) {
                    onApiError(e);
                }
            }
        });
    }

    /**
     * The records found go to the search fragment as ACTION_MIS_QUERY_RESULT.
     */
    private void runMisItemListApi(String searchParams, String tableName) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_MIS_ITEM_LIST"));
        apiParams.addParamPair(APIConstants.SEARCH_PARAMS, searchParams);
        apiParams.addParamPair(APIConstants.TBL_NAME, tableName);
        RequestParams requestParams = signedRequest(apiParams, "RUN_MIS_ITEM_API");
        ApiUtil.executePostRequest(getApplicationContext(), ApiUtil.getRetrofitInterface().getMisItemList(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                hideProgressDialog();
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                Intent resultIntent = new Intent("ACTION_MIS_QUERY_RESULT");
                resultIntent.putExtra("EXTRA_MIS_SEARCH_RESULT", (String) apiResponse.getData());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
            }
        });
    }

    private RequestParams signedRequest(ApiParams apiParams, String tag) {
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));
        return apiParams.createRequestParams(tag);
    }

    @Override
    public void handleQuestionFetchError() {
        showRetryScreen("ACTION_RETRY_QUESTION_FETCH");
    }

    @Override
    protected void handleAnswerSubmitError() {
        showRetryScreen("ACTION_RETRY_ANSWER_SUBMIT");
        if (resumeStatus != null) {
            resumeStatus.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        }
    }

    private void showRetryScreen(String action) {
        hideProgressDialog();
        makeFabButtonsVisible(false, false);
        clearFragmentContainer();
        hideActionbar();
        retryAction = action;
        bindQuestionFragment(ErrorConnectionFragment.getInstance(action, false));
        getTimeProgressView().stopTimer();
    }
}
