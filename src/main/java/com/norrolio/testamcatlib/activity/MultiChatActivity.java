/*
 * Runs a timed multi-chat simulation module. It fetches the current question from the server
 * according to the module status. Type 161 questions are shown in a tabbed ViewPager and all other
 * types in a summary fragment. Action intents from those screens are turned into Answer objects,
 * which are stored locally and then posted. Each post's response goes back through
 * onQuestionFetchSuccess, which parses the chat history and chat start list and then either builds
 * the pager or pushes the new question into the existing one, until isLastQuestion ends the
 * module. The fields whichChat, isChatSwitch, isPager, navigationLog and searchParameters are
 * shared by the tab header, the action handlers and the request builder.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ViewPagerMultiChatSimulationAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ModuleLanguageDialogFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSummaryFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.MultiChatSimulationChats;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.MultiChatSimulationSubAnswer;
import com.norrolio.testamcatlib.model.MultiChatSummarySubAnswer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MultiChatActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Index of the chat in use. It is -1 until a switch or summary action sets it from the
     * "whichChat" extra, 0 for the first chat and 1 for the second. submitAnswer uses it to index
     * multiChatList, and the tab header uses it to pick which chat icon to highlight.
     */
    private int whichChat = -1;
    /**
     * Set true by the switch and summary-complete actions and false by an MCQ completion. While
     * true, submitAnswer replaces the incremented question index with the question number of the
     * chat that whichChat selects.
     */
    private boolean isChatSwitch ;
    private AlertDialog alertDialog;
    /**
     * JSON array text of the database searches, built by hand. It starts as "[", each search param
     * is appended with a comma separator, and the closing "]" is only added when the MCQ answer is
     * built.
     */
    private String searchParameters;
    /**
     * Tab and chat navigation events recorded while a chat question is shown. A fresh list
     * replaces it each time a type 161 question is displayed, and it is sent inside every chat
     * answer.
     */
    private ArrayList<String> navigationLog;
    /**
     * Chat history parsed from the "chatHistory" string of the latest response. An absent or empty
     * value keeps the previous list. It is handed to the pager bundle.
     */
    private ArrayList<MultiChatSimulationHistory> multiChatHistoryList;
    /**
     * Chat entries parsed from "nextChatStartTime". submitAnswer reads the question number of
     * entry whichChat when a chat switch is in progress.
     */
    private ArrayList<MultiChatSimulationChats> multiChatList;
    /**
     * True once the chat pager has been inflated into the container. clearFragmentContainer resets
     * it, so the next chat question inflates a new pager instead of notifying
     * newDataReceivedListener.
     */
    private boolean isPager = false;

    private View chat1View;
    private ViewPager chat1ViewPager;
    private ConstraintLayout headerMultiChatTabs;
    private ImageView ivChat1;
    private ImageView ivChat2;
    private CustomTextView tvGuidelines;
    private CustomTextView tvDatabase;
    private CustomTextView tvSingleChatText;
    /**
     * Once true, the next successful answer post ends the module with status 6 instead of showing
     * the returned question. getNextQuestion also shows a switching dialog while it is set.
     */
    private boolean isLastQuestion;

    /**
     * Set through setDataReceivedListener. It must be present before a chat question arrives while
     * the pager is still in place, because onQuestionFetchSuccess calls it directly in that case.
     */
    private NewDataReceivedListener newDataReceivedListener;
    /**
     * Number of the question being answered. It is taken from a positive "questionNumber" in each
     * response, stamped onto each answer, then incremented. It is sent as the question index for
     * types 160 and 161.
     */
    protected volatile int preloadedQuestionIndex;
    /**
     * A response object that beginTest renders without a network call. It is cleared only after
     * that render succeeds.
     */
    private Object storedQuestionObject;
    private Fragment currentFragment;
    /**
     * Wall-clock milliseconds when the current question was shown. Each answer's timeTaken is
     * (submit - start) / 1000 using integer division, so 95,400 ms gives 95 seconds.
     */
    private long timeStampQuestionStart;
    private long timeStampQuestionSubmit;

    private Tracker mTracker;

    /**
     * The analytics screen view is sent before super.onCreate. The multi-chat collections are
     * created after the parcelled data is extracted and before beginTest, because beginTest may
     * render a question at once, and that render reads navigationLog and multiChatHistoryList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_question", R.string.screen_question));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        AMLog.TAG = "testamcatapp:" + "QuestionActivity";
        super.onCreate(savedInstanceState);
        menuActionEnable(true,true,true,true);
        extractParcelledData();
        initialiseHandler();
        /**
         * Multi chat code
         */
        navigationLog = new ArrayList<>();
        // Exactly "[" marks "no searches yet". The ACTION_CHAT_DB_SEARCH_API handler compares
        // against this value to decide whether a comma separator is needed.
        searchParameters = "[";
        multiChatHistoryList = new ArrayList<>();
        multiChatList = new ArrayList<>();

        beginTest();
    }

    /**
     * Resets the current pager and the container and rebuilds the header and toolbar. It then
     * either renders storedQuestionObject or fetches by module status. Parse failures on the
     * stored object are only logged, and the object is kept in that case.
     */
    public void beginTest() {

        if (getViewPager() != null) {
            int countViewPager = getViewPager().getChildCount();
            for (int i = 0; i < countViewPager; i++) {
                View view = getViewPager().getChildAt(i);
                getViewPager().removeView(view);
            }
            // Registers this activity again as the page listener, so onPageScrolled and
            // onPageSelected keep driving the tab header.
            getViewPager().addOnPageChangeListener(this);
        }

        // Clearing the container also sets isPager false, which makes the next chat question
        // inflate a fresh pager.
        clearFragmentContainer();
        fillDataInView();

        if (storedQuestionObject == null) {
            fetchQuestionViaModuleStatus(moduleInfo);
        } else {
            try {
                onQuestionFetchSuccess(storedQuestionObject);
                storedQuestionObject = null;
            } catch (JSONException exception) {
                AMLog.e(exception);
            } catch (CriticalValueInvalidException exception) {
                AMLog.e(exception);
            }
        }
    }

    /**
     * Binds the tab header views and their texts. When moduleInfo is present, it sets up the
     * toolbar, starts the module timer view with the remaining time and wires the language button.
     */
    @Override
    public void fillDataInView() {
        headerMultiChatTabs = findViewById(R.id.header_multi_chat_tabs);
        ivChat1 = findViewById(R.id.ivChat1);
        ivChat2 = findViewById(R.id.ivChat2);
        tvGuidelines = findViewById(R.id.tvGuidelines);
        tvDatabase = findViewById(R.id.tvDatabase);
        tvGuidelines.setText(CommonUtils.findString("title_sop",R.string.title_sop));
        tvDatabase.setText(CommonUtils.findString("database_search",R.string.database_search));
        tvSingleChatText = findViewById(R.id.tvSingleChat);
        if (TestUtil.checkForNullObject("ModuleInfo is null", moduleInfo)) {
            setupToolbar(R.id.toolbar_base_question_activity, "", moduleInfo.getHasModuleTimer(), true, true);
            // Total module time is used unless a resume status exists, in which case the saved
            // time left wins. For example, a total of 1800 with a saved value of 640 starts the
            // view at 640.
            int progressTime = moduleInfo.getTotalTime();
            if (resumeStatus != null) {
                progressTime = resumeStatus.getModuleTimeLeft();
            }

            AMLog.i("Time set for module: " + progressTime);
            if (moduleInfo.getHasModuleTimer()) {
                CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Time in SetDataTimeProgressView" + progressTime, "info","", isSvarIdLogin(), getAmcatId());
                setDataTimeProgressView(true, progressTime,
                        new TimeProgressView.TimeProgressCompleteListener() {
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
            // Bilingual modules open the language dialog with the flag false, and question-level
            // modules open it with the flag true. Otherwise the language button is hidden and the
            // info button is moved up to the first button margin.
            if (checkIsBilingualModule(userDetails, moduleInfo)) {
                getFab1Language().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ModuleLanguageDialogFragment
                                .newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), false)
                                .show(getFragmentManager(), "ModuleLanguageDialogFragment");
                    }
                });
            } else if (isQuestionLevelModule()) {
                getFab1Language().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), true)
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
    }

    /**
     * True only when the user's question-level map holds Boolean.TRUE for this module id. A null
     * map, an empty map, a missing key or a false value all give false.
     */
    private boolean isQuestionLevelModule() {
        return (userDetails.getQuestionLevelModules() != null &&
                userDetails.getQuestionLevelModules().size() > 0 &&
                Boolean.TRUE.equals(userDetails.getQuestionLevelModules().get(moduleInfo.getModuleId())));
    }

    @Override
    public void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo) {
        // Status 0 fetches the first question, and statuses 1 to 3 call the resume API. Any other
        // status exits the module with status 6 and the incorrect-data message.
        switch (moduleInfo.getModuleStatus().getStatus()) {
            case 0:
                getFirstQuestion();
                break;
            case 1:
            case 2:
            case 3:
                ApiCallBacks apiCallBacks = new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception exception) {
                        AMLog.d("here");
                        handleApiError(exception, "ACTION_RETRY_QUESTION_FETCH");
                    }

                    @Override
                    public void onApiSuccess(ApiResponse response) {
                        // Skips rendering when the activity is already finishing, so a late
                        // response does not bind fragments into a closing screen.
                        if (!isFinishing()) {
                            try {
                                onQuestionFetchSuccess(response);
                                // Removing any pending alive runnable before posting leaves
                                // exactly one queued. Posting without the removal could stack
                                // repeated pings after several fetches.
                                aliveHandler.removeCallbacks(aliveApiRunnable);
                                aliveHandler.post(aliveApiRunnable);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                AMLog.e(exception);
                                // Parse failures reuse the error path, so the retry screen repeats
                                // the question fetch.
                                onApiError(exception);

                            } catch (CriticalValueInvalidException exception) {
                                exception.printStackTrace();
                                AMLog.e(exception);
                                onApiError(exception);
                            }
                        }
                    }
                };
                runResumeQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), amcatId, apiCallBacks);
                break;
            default:
                handleModuleExit(CommonUtils.findString("msg_module_incorrect_data", R.string.msg_module_incorrect_data), ModuleStatus.getInstance(6));
        }
    }

    /**
     * The argument is cast to ApiResponse, so only that type may be passed. The method records the
     * timer, parses the status and the question, refreshes the chat lists and the question number,
     * and then builds either the chat pager or the summary fragment. A null response leads to the
     * something-went-wrong path.
     */
    @Override
    public void onQuestionFetchSuccess(Object storedQuestionObject) throws JSONException, CriticalValueInvalidException {
        if(moduleInfo!= null && moduleInfo.isMultilingual()) {
            makeFabButtonsVisible(true, false);
        } else {
            makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);
        }
        ApiResponse apiResponse = (ApiResponse) storedQuestionObject;
        hideProgressDialog();
        // Time left is captured into resumeStatus as the response arrives. For a non-null response
        // it is then persisted together with the new module status.
        int timeLeft = getTimeProgressView().getTimeLeft();
        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - onQuestionFetchSuccess() => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
        resumeStatus.setModuleTimeLeft(timeLeft);
        CustomJsonObject customJsonObject = null;
        ModuleStatus moduleStatus = null;
        Question question = null;
        if (apiResponse != null) {
            // The data must be a JSON string holding "questionDetails" and "moduleStatus". A
            // missing key throws JSONException, which callers route to their error handler.
            customJsonObject = new CustomJsonObject((String) apiResponse.getData());

            CustomJsonObject questionDetails = customJsonObject.getJSONObject("questionDetails");
            moduleStatus = ModuleStatus.getInstance(customJsonObject.getInt("moduleStatus"));

            resumeStatus.setModuleStatus(moduleStatus);
            // The stored resume status is replaced with the instance returned by the database
            // helper, so later writes act on the persisted copy.
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

            question = Question.parseQuestion(questionDetails);
        }
        if (question != null) {
            activeQuestion = question;
            if (customJsonObject != null) {
                // Re-parsing as MultiChatSimulationQuestion matters because addViewPagerToView
                // casts activeQuestion to that type.
                activeQuestion = MultiChatSimulationQuestion.parse(activeQuestion, customJsonObject);
                JSONObject questionDetail = customJsonObject.getJSONObject("questionDetails");

                /**
                 * Multi chat
                 */
                if (questionDetail.has("chatHistory")) {
                    String historyString = questionDetail.getString("chatHistory");
                    if (historyString != null && !historyString.equals("")) {
                        JSONArray historyArray = new JSONArray(historyString);
                        multiChatHistoryList = MultiChatSimulationHistory.parse(historyArray);
                    }
                }

                // The getString call requires this key. If it is absent, JSONException is thrown
                // and the caller reports a fetch error. An empty value keeps the previous chat
                // list.
                String nextChatStartTime = questionDetail.getString("nextChatStartTime");
                if (nextChatStartTime != null && !nextChatStartTime.equals("")) {
                    JSONArray chatsArray = new JSONArray(nextChatStartTime);
                    multiChatList = MultiChatSimulationChats.parse(chatsArray);
                }
            }

            // Only a positive number is applied. A value of 0 or below leaves both the question
            // number and preloadedQuestionIndex unchanged.
            if (customJsonObject != null && customJsonObject.has("questionNumber")) {
                int qNumber = customJsonObject.getInt("questionNumber");
                if (qNumber > 0) {
                    activeQuestion.setQuestionNumber(qNumber);
                    preloadedQuestionIndex = qNumber;
                }
            }

            // On status 3 the last-question state is restored from the "first_chat_summary_done"
            // preference, which the summary-complete action sets to "true". A resumed module whose
            // summary was already done therefore ends after the next accepted answer.
            if (moduleStatus != null && moduleStatus.getStatus() == 3) {
                String isLastQuestionDoneString = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "first_chat_summary_done", "false");

                isLastQuestion = isLastQuestionDoneString.equalsIgnoreCase("true");
            }

            // Starts or resumes the timer, then packs the question, the bilingual flag, the total
            // question count and the time left into the bundle used by either screen.
            if (activeQuestion != null) {
                handleTimer();
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
                bundle.putParcelable("EXTRA_QUESTION_MODEL", activeQuestion);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsCount);
                bundle.putInt("MODULE_TIME_LEFT", getTimeProgressView().getTimeLeft());

                // Type 161 goes to the chat pager. Every other type replaces currentFragment with
                // a summary fragment, and the old fragment is passed so bindFragment can swap it.
                if (activeQuestion.getQuestionType() == 161) {
                    // Starting a new log here means each chat answer carries only the navigation
                    // done while its own question was shown.
                    navigationLog = new ArrayList<>();
                    bundle.putSerializable("EXTRA_CHAT_SIMULATION_HISTORY", multiChatHistoryList);

                    // An existing pager receives the question through the listener. Otherwise a
                    // pager is inflated, and its return value becomes the activity's pager.
                    if (isPager) {
                        newDataReceivedListener.onDataReceived(activeQuestion);
                    } else {
                        setViewPager(addViewPagerToView(bundle));
                    }
                } else {
                    Fragment oldFragment = currentFragment;
                    currentFragment = MultiChatSummaryFragment.newInstance(bundle);
                    bindFragment(currentFragment, oldFragment);
                }

                // Restarts the answer timer and clears the submit-in-progress flag, so the next
                // action can submit.
                timeStampQuestionStart = System.currentTimeMillis();
                isAnswerSubmitInProgress = false;

                AMLog.d("Success Hurray");
            } else {
                // Reached when the multi-chat parse yielded null. The dialog only dismisses
                // itself, and no retry is started.
                alertDialog = TestUtil.showAlertDialog(this, "",
                        "" + CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
            }
        } else {
            // No question was parsed, either because the response was null or because
            // Question.parseQuestion returned null, so the shared failure screen is shown.
            String errorMsg = CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing);
            somethingWentWrong(errorMsg);
        }
    }



    /**
     * Replaces the content with a connection error screen whose retry action refetches the
     * question. The timer is stopped so time does not run while the error is shown.
     */
    @Override
    public void handleQuestionFetchError() {
        makeFabButtonsVisible(false, false);
        clearFragmentContainer();
        Fragment oldFragment = currentFragment;
        hideActionbar();
        retryAction = "ACTION_RETRY_QUESTION_FETCH";
        currentFragment = ErrorConnectionFragment.getInstance(retryAction, false);
        bindFragment(currentFragment, oldFragment);
        getTimeProgressView().stopTimer();
    }

    /**
     * Numbers the answer, then advances the index. For example, index 4 gives answer 4 and the
     * index becomes 5. During a chat switch with whichChat 1, where entry 1 has question number
     * "7", the index becomes 7, and that value is what getNextQuestion sends. The entry's number
     * must parse as an int.
     */
    @Override
    public void submitAnswer(final Answer answer) {
        answer.setAnswerNo(preloadedQuestionIndex);
        preloadedQuestionIndex++;

        if(isChatSwitch){
            preloadedQuestionIndex = Integer.parseInt(multiChatList.get(whichChat).getQuestionNumber());
        }

        getNextQuestionFromNetwork(answer);
    }

    /**
     * Marks a submit as in progress and stops the timer before the post. Success and failure both
     * come back through getNextFromServerCallBack.
     */
    public void getNextQuestionFromNetwork(Answer answer) {
        isAnswerSubmitInProgress = true;

        getTimeProgressView().stopTimer();
        getNextQuestion(answer, getNextFromServerCallBack);
    }

    /**
     * Shows the retry screen for answer submission. It saves the time left into the resume status
     * database and the app status, so a restart resumes with the same remaining time.
     */
    @Override
    protected void handleAnswerSubmitError() {
        clearFragmentContainer();
        Fragment oldFragment = currentFragment;
        hideActionbar();
        retryAction = "ACTION_RETRY_ANSWER_SUBMIT";
        currentFragment = ErrorConnectionFragment.getInstance(retryAction, false);
        makeFabButtonsVisible(false, false);
        bindFragment(currentFragment, oldFragment);
        getTimeProgressView().stopTimer();
        int timeLeft = getTimeProgressView().getTimeLeft();
        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - handleAnswerSubmitError() => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
        resumeStatus.setModuleTimeLeft(timeLeft);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        testAppStatus.save(getApplicationContext());
        AMLog.d("timeLeft : " + timeLeft);

    }

    /**
     * Stores the retry action so the error screen knows what to repeat. It also clears the submit
     * flag and leaves display of the error to the shared exception handler.
     */
    public void handleApiError(Exception exception, String action) {
        retryAction = action;
        isAnswerSubmitInProgress = false;
        hideProgressDialog();
        BaseTestAmcatException.handleException(this, exception);
    }

    /**
     * First-question fetch for status 0. Unlike the resume path, it has no finishing check, and it
     * hides the progress dialog before parsing.
     */
    private void getFirstQuestion() {
        getFirstQuestion(new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                AMLog.d("here");
                handleApiError(exception, "ACTION_RETRY_QUESTION_FETCH");
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                try {
                    onQuestionFetchSuccess(response);
                    aliveHandler.removeCallbacks(aliveApiRunnable);
                    aliveHandler.post(aliveApiRunnable);
                } catch (JSONException exception) {
                    onApiError(exception);
                } catch (CriticalValueInvalidException exception) {
                    exception.printStackTrace();
                    AMLog.e(exception);
                    onApiError(exception);
                }
            }
        });
    }

    /**
     * Empties the content frame and always resets isPager when the frame exists. A
     * RuntimeException thrown while removing views is logged and swallowed, so callers continue.
     */
    @Override
    public void clearFragmentContainer() {
        FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_container_base_amcat);
        if (flContainer != null) {
            AMLog.d("Fragment/View Pager data cleared");
            isPager = false;
            try {
                flContainer.removeAllViews();
            } catch (RuntimeException e) {
                AMLog.d("monitor inside runtime Exception " + e);
            }
        }
    }


    /**
     * Does nothing for modules without a timer. A paused timer is resumed, and a stopped one that
     * cannot resume is started fresh.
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

    /**
     * The answer JSON is URL-encoded as UTF-8, turned into bytes and then Base64-encoded without
     * line breaks. For example, {"a":1} becomes %7B%22a%22%3A1%7D before Base64. Types 160 and 161
     * send preloadedQuestionIndex, while other types send "0". A null answer is only logged and
     * nothing is posted.
     */
    @Override
    public void getNextQuestion(Object answer, ApiCallBacks apiCallBacks) {
        getTimeProgressView().stopTimer();
        if (answer != null) {
            Answer currentAnswer = (Answer) answer;
            String jsonString = currentAnswer.toJson();
            AMLog.d("answer Json raw : " + jsonString);
            // The empty fallback would be posted only if UTF-8 were unsupported, and every Java
            // platform is required to support it.
            byte[] answerNext = new byte[0];
            try {
                answerNext = URLEncoder.encode(jsonString, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
            if(isLastQuestion){
                showProgressDialog(CommonUtils.findString("msg_switching_module",R.string.msg_switching_module));
            }
            String postData = Base64.encodeToString(answerNext, Base64.NO_WRAP);
            AMLog.d("answer json BASE64 encoded: " + postData);
            if (activeQuestion != null && activeQuestion.getQuestionType() == 161) {
                ApiUtil.runNextQuestionApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), amcatId, moduleId, String.valueOf(currentAnswer.getSid()),
                        postData, apiCallBacks, String.valueOf(preloadedQuestionIndex));
            } else if (activeQuestion != null && activeQuestion.getQuestionType() == 160) {
                ApiUtil.runNextQuestionApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), amcatId, moduleId, String.valueOf(currentAnswer.getSid()),
                        postData, apiCallBacks, String.valueOf(preloadedQuestionIndex));
            } else {
                ApiUtil.runNextQuestionApi(this, testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), amcatId, moduleId, String.valueOf(currentAnswer.getSid()),
                        postData, apiCallBacks, String.valueOf(0));
            }
        } else {
            AMLog.e(new Exception("Answer is null"));
        }
    }


    /**
     * Dispatches the actions raised by the chat, summary and error screens. A null intent or
     * action is ignored, and unknown actions are passed to the superclass.
     */
    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // A chat switch shows a loading dialog and clears the content before the answer is
                // built. The answer carries the switch flag true, and the target chat defaults to
                // 0 when the extra is missing.
                case "ACTION_MULTI_CHAT_SWITCH":
                    showProgressDialog(CommonUtils.findString("msg_loading",R.string.msg_loading));
                    String switchAnswerId = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    String switchOptionValue = intent.getStringExtra("EXTRA_SELECTED_ANSWER_TYPED");
                    isChatSwitch = true;
                    whichChat = intent.getIntExtra("whichChat", 0);
                    clearFragmentContainer();

                    // Without a selected answer, no answer is posted, even though the container
                    // has already been cleared and the dialog is showing.
                    if (switchAnswerId != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();

                        Answer answer = new Answer(activeQuestion.getSid());
                        MultiChatSimulationSubAnswer subAnswer = new MultiChatSimulationSubAnswer(switchAnswerId, switchOptionValue, navigationLog,true);
                        answer.setAnswerResponse(subAnswer.toString());
                        // Elapsed whole seconds since the question was shown. The long difference
                        // is divided first and then narrowed to int.
                        answer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                        answer.setQuestionType(activeQuestion.getQuestionType());
                        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        int timeLeft = getTimeProgressView().getTimeLeft();
                        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - onActionPerformed() - ACTION_MULTI_CHAT_SWITCH => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
                        answer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        // The answer is saved before posting, so ACTION_RETRY_ANSWER_SUBMIT can
                        // fetch it from the database and resend it after a failure.
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
                        submitAnswer(answer);
                    }
                    break;

                // Completing a chat MCQ clears the switch flag, so submitAnswer keeps the plain
                // incremented index.
                case "ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE":
                    String answerIdMcq = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    String answerDisplayValueMcq = intent.getStringExtra("EXTRA_SELECTED_ANSWER_TYPED");
                    isChatSwitch = false;

                    if (answerIdMcq != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();

                        Answer answer = new Answer(activeQuestion.getSid());
                        MultiChatSimulationSubAnswer subAnswer = new MultiChatSimulationSubAnswer(answerIdMcq, answerDisplayValueMcq, navigationLog);

                        // The final closing character of the sub-answer JSON is cut off so the
                        // search list can be spliced in. If toString gives {"x":1}, the result is
                        // {"x":1,"searchParam":[]} with no searches, or
                        // {"x":1,"searchParam":[a,b]} after searches a and b. This relies on
                        // toString ending with a single brace.
                        String tempAnswerString = subAnswer.toString();
                        tempAnswerString = tempAnswerString.substring(0, tempAnswerString.length()-1);
                        answer.setAnswerResponse(tempAnswerString + ",\"searchParam\":"+ searchParameters + "]}");
                        answer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                        answer.setQuestionType(activeQuestion.getQuestionType());
                        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        int timeLeft = getTimeProgressView().getTimeLeft();
                        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - onActionPerformed() - ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
                        answer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
                        submitAnswer(answer);
                    }
                    break;

                case "ACTION_MULTI_CHAT_SUMMARY_COMPLETE":
                    // Recording the summary as done lets a resumed status 3 module treat its next
                    // answer as the last.
                    CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "first_chat_summary_done", "true");
                    String answerIdSummary = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    // The EXTRA_CHAT_DOC map must be present, because the loop below iterates it
                    // without a null check.
                    HashMap<String, Integer> timeStamps = (HashMap<String, Integer>) intent.getSerializableExtra("EXTRA_CHAT_DOC");
                    String chatPassageText = intent.getStringExtra("EXTRA_CHAT_PASSAGE");
                    whichChat = intent.getIntExtra("whichChat", 0);
                    String startTime = intent.getStringExtra("EXTRA_START_TIME");
                    String endTime = intent.getStringExtra("EXTRA_END_TIME");
                    int totalTimeIdle = intent.getIntExtra("EXTRA_TIME_IDLE", 0);
                    int totalTypingTimeIdle = (int) intent.getLongExtra("EXTRA_TIME_TYPING", 0);

                    // When both chat flags in MULTI_CHAT_SP_FILE are true, they are reset to false
                    // and this summary becomes the last question. Using commit writes the reset
                    // synchronously before the answer is posted.
                    if(getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getBoolean("first_chat_over",false) &&
                            getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getBoolean("second_chat_over",false)){
                        SharedPreferences.Editor editor = getSharedPreferences("MULTI_CHAT_SP_FILE",MODE_PRIVATE).edit();
                        editor.putBoolean("first_chat_over",false);
                        editor.putBoolean("second_chat_over",false);
                        editor.commit();
                        isLastQuestion = true;
                    }
                    isChatSwitch = true;
                    clearFragmentContainer();

                    ArrayList<MultiChatSummarySubAnswer.ChatDoc> chatDocList = new ArrayList<>();

                    // Each map entry becomes one ChatDoc, with the key as text and the count as
                    // value. The order follows HashMap iteration, not the order in which entries
                    // were added.
                    for (Map.Entry<String,Integer> entry : timeStamps.entrySet()){
                        MultiChatSummarySubAnswer.ChatDoc chatDoc = new MultiChatSummarySubAnswer.ChatDoc();
                        chatDoc.text = entry.getKey();
                        chatDoc.value = entry.getValue();

                        chatDocList.add(chatDoc);
                    }

                    if (answerIdSummary != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();

                        Answer answer = new Answer(activeQuestion.getSid());
                        MultiChatSummarySubAnswer subAnswer = new MultiChatSummarySubAnswer(answerIdSummary, chatPassageText, chatDocList, startTime, endTime, totalTimeIdle, totalTypingTimeIdle,true);
                        answer.setAnswerResponse(subAnswer.toString());
                        answer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                        answer.setQuestionType(activeQuestion.getQuestionType());
                        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        int timeLeft = getTimeProgressView().getTimeLeft();
                        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - onActionPerformed() - ACTION_MULTI_CHAT_SUMMARY_COMPLETE => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
                        answer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
                        submitAnswer(answer);
                    }
                    break;

                // A summary switch also forces isPager false, so the next chat question inflates a
                // new pager. Its answer carries an empty chat doc list.
                case "ACTION_MULTI_CHAT_SUMMARY_SWITCH":
                    String answerIdSummarySwitch = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    String answerDisplayValueSummarySwitch = intent.getStringExtra("EXTRA_SELECTED_ANSWER_TYPED");
                    HashMap<String, Integer> timeStampSwitch = (HashMap<String, Integer>) intent.getSerializableExtra("EXTRA_CHAT_DOC");
                    isChatSwitch = true;
                    isPager = false;
                    whichChat = intent.getIntExtra("whichChat", 0);
                    clearFragmentContainer();

                    ArrayList<MultiChatSummarySubAnswer.ChatDoc> chatDocList2 = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("text", "Request");
                        jsonObject.put("value", 2);
                    } catch (JSONException e) {
                    }

                    if (answerIdSummarySwitch != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();

                        Answer answer = new Answer(activeQuestion.getSid());
                        MultiChatSummarySubAnswer subAnswer = new MultiChatSummarySubAnswer(answerIdSummarySwitch, answerDisplayValueSummarySwitch, chatDocList2,true);
                        answer.setAnswerResponse(subAnswer.toString());
                        answer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                        answer.setQuestionType(activeQuestion.getQuestionType());
                        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        int timeLeft = getTimeProgressView().getTimeLeft();
                        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - onActionPerformed() - ACTION_MULTI_CHAT_SUMMARY_SWITCH => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
                        answer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
                        submitAnswer(answer);
                    }
                    break;

                // Search params accumulate for the MCQ answer. With "[", searching a gives "[a"
                // and then b gives "[a,b". Only the module-info param is sent to the server.
                case "ACTION_CHAT_DB_SEARCH_API":
                    String moduleInfoParam = intent.getStringExtra("EXTRA_MIS_SEARCH_PARAMS");
                    String searchInfoParam = intent.getStringExtra("EXTRA_SEARCH_PARAMS");

                    if (searchParameters.equals("[")) {
                        searchParameters += searchInfoParam;
                    } else {
                        searchParameters += "," + searchInfoParam;
                    }

                    // On success, the raw response text is broadcast locally as
                    // ACTION_MIS_QUERY_RESULT for the screen showing the database tab. On error,
                    // the failure is only logged and the dialog hidden.
                    ApiCallBacks callback = new ApiCallBacks() {
                        @Override
                        public void onApiError(Exception exception) {
                            AMLog.e(exception);
                            hideProgressDialog();
                        }

                        @Override
                        public void onApiSuccess(ApiResponse apiResponse) {
                            AMLog.d("Api Response: " + apiResponse.getData());
                            hideProgressDialog();

                            final Intent intent = new Intent("ACTION_MIS_QUERY_RESULT");
                            intent.putExtra("EXTRA_MIS_SEARCH_RESULT", (String) apiResponse.getData());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    };
                    runChatDbSearchApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), moduleInfoParam, callback);

                    break;
                // Chat screens report navigation here, and the log is sent with the next chat
                // answer.
                case "ACTION_CHAT_NAV_LOG_EVENT":
                    String log = intent.getStringExtra("EXTRA_CHAT_NAV_LOG_EVENT");
                    navigationLog.add(log);
                    break;

                // Resends the answer saved in the database. For module type 23 the index is first
                // decremented, because submitAnswer increments it again. For example, after answer
                // 5 fails, the index is 6 and drops to 5, the answer is renumbered 5, and the
                // index returns to 6. If no answer is stored, nothing is sent.
                case "ACTION_RETRY_ANSWER_SUBMIT":
                    AMLog.d("ACTION_RETRY_ANSWER_SUBMIT");
                    showActionbar();
                    if (moduleInfo.getModuleClass().getModuleType() == 23) {
                        preloadedQuestionIndex--;
                        Answer answer = UserDatabaseHelper.fetchAnswer(getApplicationContext());
                        if (answer != null) {
                            submitAnswer(answer);
                            clearFragmentContainer();
                        }
                    } else {
                        Answer answer = UserDatabaseHelper.fetchAnswer(getApplicationContext());
                        if (answer != null) {
                            submitAnswer(answer);
                        }
                    }
                    break;
                default:
                    super.onActionPerformed(intent);
                    break;
            }
        }
    }

    /**
     * Builds a signed search request with the search params and the active question id. The
     * signature is computed after every param has been added because it covers the param map, the
     * URL and the HTTP method, and it is then attached as a header before the call runs.
     */
    private void runChatDbSearchApi(String domainUrl, String authToken, String secretAuthKey, String misParam, ApiCallBacks apiCallBacks) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information",R.string.msg_fetch_information));
        ApiUrl apiUrl = new ApiUrl(this, domainUrl);

        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_GET_CHAT_DATABASE_SEARCH_LIST"));
        apiParams.addParamPair("searchParams", misParam);
        apiParams.addParamPair("questionId", String.valueOf(activeQuestion.getQuestionId()));
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);

        String secretKey = ApiSignature.createSignature(authToken, secretAuthKey, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + secretKey);
        apiParams.addHeaderPair("X-Api-Signature", secretKey);
        RequestParams requestParams = apiParams.createRequestParams("RUN_MIS_ITEM_API");
        Call<ResponseBody> apiCall = ApiUtil.getRetrofitInterface().getDatabaseSearchList(requestParams.getHeaders(), requestParams.getParameters());
        ApiUtil.executePostRequest(this.getApplicationContext(), apiCall, requestParams, apiCallBacks);
    }

    /**
     * Shared callback for every answer post. Errors set the retry action to answer submission.
     * Success passes this callback along, so parse failures of the next question come back through
     * the same error path.
     */
    private ApiCallBacks getNextFromServerCallBack = new ApiCallBacks() {
        @Override
        public void onApiError(Exception exception) {
            handleApiError(exception, "ACTION_RETRY_ANSWER_SUBMIT");
            AMLog.d("here");
        }

        @Override
        public void onApiSuccess(ApiResponse response) {
            getNextFromServerSuccess(response, this);
        }
    };

    /**
     * Restores the action bar and the buttons if an error screen hid them, then sets the language
     * button for the module. It clears the stored answers, and either renders the next question or
     * ends the module with status 6 when isLastQuestion is set.
     */
    private void getNextFromServerSuccess(ApiResponse response, ApiCallBacks apiCallBacks) {
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            showActionbar();
            restoreFabButtons();
        }
        if(moduleInfo.isMultilingual()){
            makeFabButtonsVisible(true,false);
        } else {
            makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);
        }
        // The stored answer has been accepted, so the table is emptied and a later retry cannot
        // resend it.
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAmcatAnswer");
        if (!isLastQuestion) {
            hideProgressDialog();
            try {
                onQuestionFetchSuccess(response);
            } catch (JSONException exception) {
                exception.printStackTrace();
                apiCallBacks.onApiError(exception);
            } catch (CriticalValueInvalidException exception) {
                exception.printStackTrace();
                AMLog.e(exception);
                apiCallBacks.onApiError(exception);
            }
        } else {
            onModuleEnd(CommonUtils.findString("msg_module_completed",R.string.msg_module_completed), ModuleStatus.getInstance(6));
        }
    }

    /**
     * To add view Pager to View(by inflation)
     */
    @Override
    public ViewPager addViewPagerToView(Bundle bundle) {
        // Shows the chat tab header and wires its clicks only when the question's multi-chat flag
        // is 1. A pager is inflated only when none is present. The method returns null when the
        // pager is already present or the frame is missing.
        FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_container_base_amcat);
        setupFrameLayoutContainer(Gravity.TOP);
        MultiChatSimulationQuestion chatSimulationQuestion = (MultiChatSimulationQuestion) activeQuestion;
        if(chatSimulationQuestion!=null && chatSimulationQuestion.getIsMultiChat() == 1){
            headerMultiChatTabs.setVisibility(View.VISIBLE);
            moveWithViewPagerInSelectedTab();
        }

        chat1ViewPager = null;
        if (flContainer != null) {
            if(!isPager){
                isPager = true;
                LayoutInflater inflater = getLayoutInflater();
                chat1View = inflater.inflate(R.layout.content_passage, null);
                chat1ViewPager = chat1View.findViewById(R.id.viewpager_base_amcat);
                chat1ViewPager.setAdapter(new ViewPagerMultiChatSimulationAdapter(getFragmentManager(), bundle));
                flContainer.addView(chat1View);
                chat1ViewPager.setCurrentItem(0, true);
                chat1ViewPager.addOnPageChangeListener(this);
                // Keeping three off-screen pages retains the chat, guidelines and database tabs,
                // so switching does not rebuild them.
                chat1ViewPager.setOffscreenPageLimit(3);
            }
        } else {
            AMLog.e(new Exception("Frame layout for inserting view Pager not found"));
        }
        return chat1ViewPager;
    }

    /**
     * Only 1 selects the first chat icon, and any other value selects the second.
     */
    public void highlightChatTab(int i) {
        switch (i) {
            case 1:
                fillSelectedTab(true, false, false, false);
                break;
            default:
                fillSelectedTab(false, true, false, false);
                break;
        }
    }

    /**
     * Starts a blinking animation on the second chat icon. Its click handler clears the animation.
     */
    public void startChat2Animation() {
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blinking_animation);
        ivChat2.startAnimation(myFadeInAnimation);
    }

    /**
     * A value of 1 targets the first chat icon, and any other value targets the second. A false
     * visibility uses GONE, so the icon frees its space.
     */
    public void updateChatTabVisibility(int i, boolean visibility) {
        switch (i) {
            case 1:
                if (visibility) {
                    ivChat1.setVisibility(View.VISIBLE);
                } else {
                    ivChat1.setVisibility(View.GONE);
                }
                break;
            default:
                if (visibility) {
                    ivChat2.setVisibility(View.VISIBLE);
                } else {
                    ivChat2.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Single-chat layout: both chat icons are hidden and the text tab shows the given name as
     * selected.
     */
    public void normalTabSetup(String tabName) {
        ivChat1.setVisibility(View.GONE);
        ivChat2.setVisibility(View.GONE);
        tvSingleChatText.setVisibility(View.VISIBLE);
        tvSingleChatText.setText(tabName);
        fillSelectedTab(true,false,false,false);
    }

    /**
     * Lets a component of the existing pager receive each new chat question without the pager
     * being rebuilt.
     */
    public interface NewDataReceivedListener {
        void onDataReceived(Question question);
    }

    public void setDataReceivedListener(NewDataReceivedListener newDataReceivedListener) {
        this.newDataReceivedListener = newDataReceivedListener;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * The activity's current pager. It is null until the first chat question is rendered, and the
     * tab click handlers and beginTest act on it.
     */
    private ViewPager viewPager;

    /**
     * Maps the page under scroll to a highlighted tab. It can fire repeatedly while scrolling. At
     * position 0, whichChat -1 or 0 highlights the first chat and 1 highlights the second.
     * Positions 1 and 2 highlight the guidelines and database tabs.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (position) {
            case 0:
                if (whichChat < 1) {
                    fillSelectedTab(true, false, false, false);
                } else {
                    fillSelectedTab(false, true, false, false);
                }
                break;
            case 1:
                fillSelectedTab(false, false, true, false);
                break;
            case 2:
                fillSelectedTab(false, false, false, true);
                break;
            default:
                fillSelectedTab(true, false, false, false);
        }
    }

    /**
     * Hides the keyboard on every page change. Page 0 restores the buttons. Page 1 hides them and
     * logs "tab2", and page 2 logs "tab3". Returning to page 0 is not logged.
     */
    @Override
    public void onPageSelected(int position) {
        CommonUtils.hideSoftKeyboard(this);
        switch(position){
            case 0:
                if (checkIsBilingualModule(userDetails, moduleInfo)) {
                    makeFabButtonsVisible(true, false);
                }else if(moduleInfo.isMultilingual()){
                    makeFabButtonsVisible(true,false);
                }
                restoreFabButtons();
                break;
            case 1:
                makeFabButtonsVisible(false,false);
                navigationLog.add("tab2");
                break;
            case 2:
                navigationLog.add("tab3");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Saves the time left into the resume status and the app status before pausing, so a restart
     * resumes with the same remaining time.
     */
    @Override
    protected void onPause(){
        int timeLeft = getTimeProgressView().getTimeLeft();
        CommonUtils.saveLogIntoDB(this,"MultiChatActivity","Module time left - onPause() => " + timeLeft, "info","", isSvarIdLogin(), getAmcatId());
        resumeStatus.setModuleTimeLeft(timeLeft);
        testAppStatus.save(this);
        super.onPause();
    }


    /**
     * The single-chat text tab counts as selected for either chat, because it stands in for
     * whichever chat is active.
     */
    public void fillSelectedTab(boolean selected1, boolean selected2, boolean selected3, boolean selected4) {
        ivChat1.setSelected(selected1);
        tvSingleChatText.setSelected(selected1 || selected2);
        ivChat2.setSelected(selected2);
        tvGuidelines.setSelected(selected3);
        tvDatabase.setSelected(selected4);
    }

    /**
     * Wires the header taps. The chat icons jump to page 0 and trigger a switch only when the
     * tapped chat differs from whichChat. For example, tapping the second icon while whichChat is
     * 0 switches to chat 1. The guidelines and database texts move to pages 1 and 2.
     */
    public void moveWithViewPagerInSelectedTab() {
        tvSingleChatText.setOnClickListener(v -> {
            getViewPager().setCurrentItem(0, false);
        });

        ivChat1.setOnClickListener(v -> {
            getViewPager().setCurrentItem(0, false);
            if (whichChat != 0) {
                prepareIntentAndSendToSwitch("chat_1");
            }
        });
        ivChat2.setOnClickListener(v -> {
            ivChat2.clearAnimation();
            if (getViewPager() != null) {
                getViewPager().setCurrentItem(0, false);
            }
            if (whichChat != 1) {
                prepareIntentAndSendToSwitch("chat_2");
            }
        });
        tvGuidelines.setOnClickListener(v -> {
            getViewPager().setCurrentItem(1, true);
        });
        tvDatabase.setOnClickListener(v -> {
            getViewPager().setCurrentItem(2, false);
        });
    }

    /**
     * Builds a switch intent with the answer "1" and the target chat index, handles it at once
     * through onActionPerformed, and then highlights the chosen icon. An unknown key does nothing.
     */
    public void prepareIntentAndSendToSwitch(String key) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MULTI_CHAT_SWITCH");

        switch (key) {
            case "chat_1":
                intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                intent.putExtra("whichChat", 0);
                onActionPerformed(intent);
                highlightChatTab(1);
                break;
            case "chat_2":
                intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                intent.putExtra("whichChat", 1);
                onActionPerformed(intent);
                highlightChatTab(2);
                break;
        }
    }

    /**
     * Exposes the active chat index for reading and writing outside this class.
     */
    public int getWhichChat() {
        return whichChat;
    }

    public void setWhichChat(int whichChat) {
        this.whichChat = whichChat;
    }

    public ConstraintLayout getHeaderMultiChatTabs() {
        return headerMultiChatTabs;
    }

    public ImageView getIvChat2() {
        return ivChat2;
    }

    public ImageView getIvChat1() {
        return ivChat1;
    }
}
