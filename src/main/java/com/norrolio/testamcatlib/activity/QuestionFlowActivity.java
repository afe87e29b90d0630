/*
 * Abstract base activity for answering one test module. It works out which module is active from
 * the launch intent or the saved resume status, turns each question's numeric type into a fragment
 * or a view pager, and handles network failures, question-language changes, pausing and module
 * exit. Most methods share the fields moduleInfo, activeQuestion, resumeStatus, retryAction and
 * aliveHandler. extractParcelledData has to fill moduleInfo before getFragmentQuestionType runs,
 * because several question types read moduleInfo directly. Subclasses supply fetching, submitting
 * and error handling through the abstract methods, and the base flow here calls them.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.questiontype.BiometricImageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.BiometricSimulationVideo;
import com.norrolio.testamcatlib.fragments.questiontype.CallSimuMCQType92Fragment;
import com.norrolio.testamcatlib.fragments.questiontype.CallSimulationSummaryFragment;
import com.norrolio.testamcatlib.fragments.questiontype.OpenResponseFragment;
import com.norrolio.testamcatlib.fragments.questiontype.PersonalityFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTAnimationFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTPriorityFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJT_VideoTypeFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SimpleMCQFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTFreeSpeech;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTMCQ;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTSpokenLanguageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.TypingFragment;
import com.norrolio.testamcatlib.fragments.questiontype.VideoInterviewFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;

/**
 * Subclasses supply question fetching, answer submission and error recovery. Through
 * FragmentSingleButtonInteractionCallback, question fragments send Intents into onActionPerformed,
 * which picks the action by the Intent's action string.
 */
public abstract class QuestionFlowActivity extends BaseAmcatQuestionActivity implements FragmentSingleButtonInteractionCallback {
    /**
     * Read by the language toggle for its sid, by onPause to decide whether the timer keeps
     * running, and logged by question types 116, 117 and 165, which need it to be non-null.
     */
    public Question activeQuestion;
    public ModuleInfo moduleInfo;
    public String amcatId;
    public String moduleId;
    /**
     * The sum of three module counts. For example, 20 questions, 5 number-data questions and 3
     * practice questions give 28, which is also written to preferences under
     * "total_question_count".
     */
    public int totalQuestionsCount;
    /**
     * While true, onPause saves the time left and opens the resume screen. The MODULE_END message
     * clears it first, so the activity's own finish on module exit does not go down that path.
     */
    public boolean checkOnPause = true;
    /**
     * While set, each one-minute tick skips the is-alive ping but still schedules the next tick.
     */
    public boolean isAnswerSubmitInProgress;
    /**
     * Picks which recovery path noInterNetConnectivity and serverFault take. It starts on the
     * question-fetch path.
     */
    public String retryAction = "ACTION_RETRY_QUESTION_FETCH";
    /**
     * Read only for question types 3 and 106 in one module class. The previous-view flag is
     * written only while this is null.
     */
    String fetchQuestionNumber;
    /**
     * Handler message code for leaving the module. The message's obj must be the Intent to start.
     */
    public static final int MODULE_END = 1;

    // pings the is-alive api every minute while no answer is being submitted
    public Runnable aliveApiRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnswerSubmitInProgress) {
                aliveHandler.sendEmptyMessage(2);
            }
            // The runnable posts itself again whether or not it pinged, so once posted it repeats
            // every 60000 ms until something removes it. onPause removes it, and the language
            // toggle removes it before posting again so that two chains never run side by side.
            aliveHandler.postDelayed(aliveApiRunnable, 60000);
        }
    };

    /**
     * Replaced only by branches of getFragmentQuestionType that build a pager. Branches that
     * return a fragment leave it as it was, so the getter can still return the pager of an earlier
     * question.
     */
    private ViewPager viewPager;
    private Tracker mTracker;
    /**
     * Holds whichever language-toggle dialog was shown last, so onPause and the dialog's own
     * buttons can dismiss that exact dialog.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so methods that send events through it, such as
        // getFragmentQuestionType and finishTutorial, find it ready even if they are reached while
        // the superclass is being created.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        // AMLog.TAG is a static field, so every later AMLog call from any class carries this tag
        // until something else replaces it.
        AMLog.TAG = "testamcatapp:QuestionFlowActivity";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initialiseHandler() {
        // Bound to the main looper, so both cases run on the UI thread, where starting an
        // activity, hiding dialogs and finishing are allowed.
        aliveHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MODULE_END:
                        // Order matters here. The timer is shed and checkOnPause is cleared before
                        // finish(), so the onPause that follows takes the non-resume branch
                        // instead of saving time and opening the resume screen.
                        getTimeProgressView().shedTimer();
                        checkOnPause = false;
                        Intent intent = (Intent) msg.obj;
                        startActivity(intent);
                        offFocusFlag = 0;
                        hideProgressDialog();
                        finish();
                        break;
                    // is-alive ping
                    case 2:
                        // Credentials and the remaining time are read when the message is handled,
                        // not when it was queued, so each ping reports the current time left.
                        runIsAliveApi(authDetail.getApiToken(),
                                authDetail.getApiSecretKey(),
                                getAmcatId(),
                                String.valueOf(getTimeProgressView().getTimeLeft()),
                                testAppStatus.getLoginDomain());
                        break;

                    default:
                        // Any other message code goes to Handler's base handleMessage.
                        super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    public void extractParcelledData() {
        // The superclass runs first, because the code below reads userDetails and resumeStatus
        // after that call.
        super.extractParcelledData();
        if (null != getIntent()) {
            if (userDetails != null) {
                amcatId = userDetails.getAmcatId();
            }
            // An explicit module id in the intent takes priority. The branches below fill moduleId
            // only while it is still null.
            moduleId = getIntent().getStringExtra("EXTRA_MODULE_ID");
            Bundle bundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
            if (bundle != null) {
                moduleInfo = bundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            }
            // There are three outcomes. If the intent's bundle held moduleInfo, only the id may be
            // filled from it. Otherwise, if a resume status exists, moduleInfo is loaded from the
            // database by the resumed module id. If neither exists, an error dialog is shown. When
            // the intent gave an id but no moduleInfo, the resume branch skips the lookup, so
            // moduleInfo stays null without any dialog.
            if (moduleInfo != null) {
                if (moduleId == null) {
                    moduleId = String.valueOf(moduleInfo.getModuleId());
                }
            } else if (resumeStatus != null) {
                if (moduleId == null) {
                    moduleId = String.valueOf(resumeStatus.getModuleId());
                    moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), Long.parseLong(moduleId), 2, false);
                    if (moduleInfo == null) {
                        CommonUtils.saveLogIntoDB(this, "Module " + moduleId + " is null", "Module " + moduleId + " is null", "error", "Module " + moduleId + " is null", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        TestUtil.showErrorDialog(QuestionFlowActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Module Info is null");
                    } else {
                        // The module status from the resume record overwrites the status stored
                        // with the database row, so moduleInfo reflects progress saved at the last
                        // pause.
                        moduleInfo.setModuleStatus(resumeStatus.getModuleStatus());
                    }
                }
            } else {
                TestUtil.showErrorDialog(QuestionFlowActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Module Info is null");
            }
        }
        // Runs only when one of the branches above produced moduleInfo. Otherwise
        // totalQuestionsCount keeps its earlier value and nothing is written to preferences.
        if (moduleInfo != null) {
            totalQuestionsCount = moduleInfo.getQuestionCount() + moduleInfo.getNumberDataQues() + moduleInfo.getPracticeQuestionCount();
            PrefUtil.writeInt(this, "total_question_count", totalQuestionsCount);
        }
    }

    @Override
    public boolean checkIsBilingualModule(UserDetails userDetails, ModuleInfo moduleInfo) {
        // userDetails plays no part. Only the module's own bilingual flag decides, and a null
        // moduleInfo counts as not bilingual.
        return moduleInfo != null && moduleInfo.isBilingual();
    }

    /**
     * Api call to fetch Question after resuming the test
     *
     * @param loginDomain
     * @param apiToken
     * @param apiSecretKey
     * @param amcatId
     * @param apiCallBacks
     */
    public void runResumeQuestionApi(String loginDomain, String apiToken, String apiSecretKey,
                                     String amcatId, ApiCallBacks apiCallBacks) {
        // Shows a progress dialog and returns at once. The callbacks passed in must hide it when
        // the request ends. The signature is built from the parameter map, URL and method as they
        // stand once amcatId has been added, so any parameter added after createSignature would
        // not be covered by X-Api-Signature.
        showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_RESUME_TEST_QUESTION"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        String key = ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + key);
        apiParams.addHeaderPair("X-Api-Signature", key);
        // The tag names this request inside the request parameters handed to ApiUtil.
        RequestParams requestParams = apiParams.createRequestParams("RUN_RESUME_QUESTION_TAG");
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().resumeTestQuestion(requestParams.getHeaders(), requestParams.getParameters()), requestParams, apiCallBacks);
    }


    /**
     * check question type and back to respective fragment question type
     *
     * @param questionType
     * @param question
     * @param bundle
     * @return
     */
    public Fragment getFragmentQuestionType(int questionType, Question question, int totalQuestionsInModule, Bundle bundle) {
        // There are two outcomes. Some branches return a fragment for the caller to place. Others
        // build a ViewPager through addViewPagerToView, store it with setViewPager and reach the
        // final return null, so callers must expect null. Most branches add question extras to the
        // caller's bundle, changing it. Types 126, 127 and 135 build a new bundle instead, and the
        // Svar types 155 to 159 take no bundle at all.
        switch (questionType) {
            case 0:
            case 5:
            case 100:
            case 104:
            case 112:
            case 113:
                // Types 0, 5, 100, 104, 112 and 113 send the MCQ category event, then use a pager
                // when the question has a passage and a SimpleMCQFragment when it does not.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_mcq", R.string.category_mcq))
                        .build());
                // Removes what the previous question left before building the next view. Types 90,
                // 119, 3, 106, 135 and 155 to 159 skip this step.
                clearFragmentContainer();
                if (question.getPassage() != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_passage_question_appear", R.string.category_passage_question_appear))
                            .build());
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                } else {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    return SimpleMCQFragment.newInstance(bundle);
                }
                // The passage branch falls through to the final return null, because its view has
                // already been installed as a pager.
                break;
            case 110:
            case 128:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_image", R.string.category_biometric_image))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return BiometricImageFragment.newInstance(bundle);
            case 111:
            case 129:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_video", R.string.category_biometric_video))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);

                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return BiometricSimulationVideo.newInstance(bundle);
            case 105:
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return TypingFragment.newInstance(bundle);
            case 107:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_sjt", R.string.category_sjt))
                        .setAction(CommonUtils.findString("action_simple", R.string.action_simple))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return SJTFragment.newInstance(bundle);
            // Same passage-or-fragment choice as the first group, but no MCQ category event is
            // sent.
            case 1:
            case 101:
                clearFragmentContainer();
                if (question.getPassage() != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_passage_question_appear", R.string.category_passage_question_appear))
                            .build());
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                } else {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    return SimpleMCQFragment.newInstance(bundle);
                }
                break;
            // Types 108 and 124 always use a pager, whether or not there is a passage.
            case 108:
            case 124:
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                ViewPager questionPager = addViewPagerToView(bundle);
                setViewPager(questionPager);
                break;
            // Type 90 keeps the current container contents. It is also the only pager branch that
            // checks for a null pager, so viewPager keeps its previous value when no pager is
            // built.
            case 90:
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                ViewPager pager = addViewPagerToView(bundle);
                if (pager != null) {
                    setViewPager(pager);
                }
                break;
            case 114:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_sjt", R.string.category_sjt))
                        .setAction(CommonUtils.findString("action_priority", R.string.action_priority))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return SJTPriorityFragment.newInstance(bundle);
            case 189:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_video", R.string.category_biometric_video))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return SJT_VideoTypeFragment.newInstance(bundle);

            // Type 92 sends no analytics event and returns its fragment directly.
            case 92:

                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return CallSimuMCQType92Fragment.newInstance(bundle);

            // Types 119, 3 and 106 all use PersonalityFragment. They differ in the ModuleType
            // flag, false here and true for 3 and 106. Both arms of the if store the same value,
            // so the flag is set whether or not a bundle came in.
            case 119:
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putBoolean("ModuleType", false);
                } else {
                    bundle.putBoolean("ModuleType", false);
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return PersonalityFragment.newInstance(bundle);
            case 3:
            case 106:
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putBoolean("ModuleType", true);
                } else {
                    bundle.putBoolean("ModuleType", true);
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                // moduleInfo is used without a null check, so it must be set for types 3 and 106.
                // When the extra is written, question 1 gets false and any other number, such as
                // 4, gets true.
                if (ModuleClass.getInstance(46).equals(moduleInfo.getModuleClass())) {
                    if (fetchQuestionNumber == null) {
                        bundle.putBoolean("EXTRA_PREVIOUS_VIEW_VISIBILITY", question.getQuestionNumber() != 1);
                    }
                }
                return PersonalityFragment.newInstance(bundle);
            // Types 126 and 127 always start from a new bundle, so any extras the caller passed in
            // are dropped.
            case 126:
            case 127:

                clearFragmentContainer();
                if (question.getPassage() != null) {
                    bundle = new Bundle();
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    bundle.putBoolean("OPEN_RESPONSE_ANSWER_FRAGMENT ", true);
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                    // the pager is then rebuilt once more with the same bundle
                    clearFragmentContainer();
                    setViewPager(addViewPagerToView(bundle));
                } else {
                    bundle = new Bundle();
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    return OpenResponseFragment.newInstance(bundle);
                }
                break;
            // The Svar types receive the question directly, with no bundle and no container
            // clearing. Type 159 also receives moduleInfo.
            case 157: {
                return SvarCBTSpokenLanguageFragment.newInstance(question);
            }
            case 155:
            case 156:
                return SvarCBTFragment.newInstance(question);
            case 159:
                return SvarCBTFreeSpeech.newInstance(question, moduleInfo);
            // Type 160 hides the three header views and sets up the frame container before
            // returning the summary fragment. The module time left it passes is a snapshot taken
            // at this moment.
            case 160:
                clearFragmentContainer();
                getHeaderTabLayout().setVisibility(View.GONE);
                getSingleTabItem().setVisibility(View.GONE);
                getHeaderTabViewContainer().setVisibility(View.GONE);
                setupFrameLayoutContainer(0);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                bundle.putInt("MODULE_TIME_LEFT", getTimeProgressView().getTimeLeft());
                return CallSimulationSummaryFragment.newInstance(bundle);
            case 161:
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                // Type 161 also passes a snapshot of the module time left, but inside a pager
                // instead of a fragment.
                bundle.putInt("MODULE_TIME_LEFT", getTimeProgressView().getTimeLeft());
                ViewPager callSimulationPager = addViewPagerToView(bundle);
                setViewPager(callSimulationPager);
                break;
            case 158:
                return SvarCBTMCQ.newInstance(question);

            // Type 162 sends the biometric-video category event, then picks its question source by
            // whether the module is preloadable.
            case 162:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_video", R.string.category_biometric_video))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                int questionIndex;
                // On a preloadable module, this casts to QuestionActivity, so the running activity
                // must be that class or a subclass. If the helper finds no question at that index,
                // no question model is added beyond anything the caller's bundle already held. A
                // module that is not preloadable uses the question's own number as the index.
                if (moduleInfo.isModulePreloadable()) {
                    questionIndex = ((QuestionActivity) this).preloadedQuestionIndex;
                    VideoInterview videoInterviewQuestion = VideoInterviewHelper.fetchVideoInterviewQuestion(this, questionIndex, -1);
                    if (videoInterviewQuestion != null) {
                        bundle.putParcelable("EXTRA_QUESTION_MODEL", videoInterviewQuestion);
                    }
                } else {
                    questionIndex = question.getQuestionNumber();
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                }

                bundle.putInt("EXTRA_QUESTION_NUMBER", questionIndex);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                bundle.putParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO", moduleInfo);
                bundle.putBoolean("EXTRA_IS_AUDIO_MODULE", testAppStatus.isAudioModule());
                return VideoInterviewFragment.newInstance(bundle);

            case 116:
            case 117:
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // activeQuestion is logged here without a null check, so it must be set for types
                // 116 and 117. The language list, module info, app status, per-question choice
                // flag and allowed-language map are added only when moduleInfo is non-null, and
                // getAutomataProgramLang must then return a value.
                AMLog.d("Active Question" + activeQuestion.toString());
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                if (moduleInfo != null) {
                    AMLog.d("monitor inside automataLangList qfa" + moduleInfo.getAutomataProgramLang().getAutomataLangList());
                    bundle.putStringArrayList("EXTRA_AUTOMATA_LANG_LIST", moduleInfo.getAutomataProgramLang().getAutomataLangList());
                    bundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                    bundle.putParcelable("EXTRA_TEST_APP_STATUS", testAppStatus);
                    bundle.putBoolean("EXTRA_AUTOMATA_QUES_CHOICE", moduleInfo.getAutomataProgramLang().getQuestionWise());
                    bundle.putSerializable("EXTRA_ALLOWED_LANGUAGE", moduleInfo.getAutomataProgramLang().getAllowedLangMap());
                }
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                AMLog.d("inside extra data" + bundle.toString());
                ViewPager codePager = addViewPagerToView(bundle);
                setViewPager(codePager);
                break;

            // Type 165 also logs activeQuestion and reads moduleInfo without a null check, so both
            // must be set before it is shown.
            case 165:
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                AMLog.d("Active Question" + activeQuestion.toString());
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                bundle.putString("EXTRA_Client_Additional_Properties", moduleInfo.getClientAdditionalProperties());
                AMLog.d("inside extra data" + bundle.toString());
                ViewPager videoCallPager = addViewPagerToView(bundle);
                setViewPager(videoCallPager);
                break;
            case 152:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_sjt", R.string.category_sjt))
                        .setAction(CommonUtils.findString("action_animation", R.string.action_animation))
                        .build());
                clearFragmentContainer();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                return SJTAnimationFragment.newInstance(bundle);
            // Type 135 uses a new bundle with the multi-answer flag, so the MCQ fragment accepts
            // more than one choice. The caller's bundle and the container are left untouched.
            case 135:
                Bundle multiAnswerBundle = new Bundle();
                multiAnswerBundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                multiAnswerBundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                multiAnswerBundle.putBoolean("multi_answer_mcq", true);
                return SimpleMCQFragment.newInstance(multiAnswerBundle);
            // Unknown types still render. With a passage they get a pager. Without one they show a
            // debug toast and fall back to SimpleMCQFragment.
            default:
                clearFragmentContainer();
                if (question.getPassage() != null) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    ViewPager viewPager4 = addViewPagerToView(bundle);
                    setViewPager(viewPager4);
                } else {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    DebugToast.show(this, " Question type : " + question.getQuestionType() + " is not supported.");
                    bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsInModule);
                    return SimpleMCQFragment.newInstance(bundle);
                }
                break;
        }
        // Reached only by branches that installed a pager themselves.
        return null;
    }

    /**
     * The first question is fetched through the same getNextQuestion path as every later one,
     * using an Answer built with -1 in place of a submitted answer.
     */
    public void getFirstQuestion(ApiCallBacks apiCallBacks) {
        getNextQuestion(new Answer(-1), apiCallBacks);
    }

    @Override
    public boolean handleOnBackPress() {
        return super.handleOnBackPress();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    /**
     * Returns the pager set most recently by getFragmentQuestionType, which may belong to an
     * earlier question if the current one uses a fragment.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


    /**
     * Unlike serverFault, this switch does no null check, so retryAction must be non-null when the
     * connection is lost. A value that matches neither case does nothing.
     */
    @Override
    public void noInterNetConnectivity(String message) {
        AMLog.d("retryAction:   " + retryAction);
        switch (retryAction) {
            case "ACTION_RETRY_QUESTION_FETCH":
                handleQuestionFetchError();
                break;
            case "ACTION_RETRY_ANSWER_SUBMIT":
                handleAnswerSubmitError();
                break;
        }
    }

    /**
     * Acts only when the superclass did not handle the fault, and always reports the fault as
     * handled. Each fault below the limit re-sends the current retry action and raises
     * apiRetryCount, even when retryAction is null or unknown. For example, with a limit of 3, the
     * counts 0, 1 and 2 retry, and the fourth fault resets the counter, logs, and shows the error
     * message.
     */
    @Override
    public boolean serverFault(ApiResponse response) {
        if (!super.serverFault(response)) {
            AMLog.d("retryAction:   " + retryAction + "    apiRetryCount:" + apiRetryCount);
            if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                if (retryAction != null) {
                    switch (retryAction) {
                        case "ACTION_RETRY_QUESTION_FETCH":
                            AMLog.d(retryAction);
                            onActionPerformed(new Intent("ACTION_RETRY_QUESTION_FETCH"));
                            break;
                        case "ACTION_RETRY_ANSWER_SUBMIT":
                            AMLog.d(retryAction);
                            onActionPerformed(new Intent("ACTION_RETRY_ANSWER_SUBMIT"));
                            break;
                        default:
                            AMLog.d(retryAction);
                            break;
                    }
                }
                apiRetryCount++;
            } else {
                apiRetryCount = 0;
                String type = "ServerFault";
                String source = "QuestionActivity";
                String submissionType = "info";
                String description = "Sending user to login after 3 auto-Retry";
                CommonUtils.saveLogIntoDB(getApplicationContext(), type, source, submissionType, description, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                somethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing));
            }
        }
        return true;
    }

    /**
     * Called by noInterNetConnectivity when the lost request was a question fetch.
     */
    public abstract void handleQuestionFetchError();

    /**
     * Called by noInterNetConnectivity when the lost request was an answer submission.
     */
    protected abstract void handleAnswerSubmitError();

    /**
     * Implementations may throw JSONException or CriticalValueInvalidException while parsing the
     * response.
     */
    public abstract void onQuestionFetchSuccess(Object response) throws JSONException, CriticalValueInvalidException;


    public abstract void fillDataInView();

    /**
     * The question-fetch retry calls this with the current moduleInfo.
     */
    public abstract void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo);

    public abstract void submitAnswer(Answer answer);

    /**
     * getFirstQuestion passes an Answer here. dataModel is typed Object, so implementations decide
     * what else they accept.
     */
    public abstract void getNextQuestion(Object dataModel, ApiCallBacks apiCallBacks);

    //call on action performed by user like selection of language
    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // Retrying a fetch brings the action bar back before asking the subclass to fetch
                // again for the current module status.
                case "ACTION_RETRY_QUESTION_FETCH":
                    showActionbar();
                    fetchQuestionViaModuleStatus(moduleInfo);
                    break;

                case "ACTION_TOGGLE_LANGUAGE":
                    final String languageCode = intent.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
                    final String languageName = intent.getStringExtra("EXTRA_SELECTED_LANGUAGE_NAME");
                    getRightPointOfView(getFab1Language());
                    // Nothing happens without a language code. When offline, only an informational
                    // dialog is shown. When online, a confirm dialog is shown, and its left button
                    // runs the toggle request while the listener given to DialogMetaData cancels
                    // the dialog.
                    if (languageCode != null) {
                        if (!Utility.isConnectingToInternet(getApplicationContext())) {
                            alertDialog = TestUtil.showAlertDialog(this,
                                    "",
                                    CommonUtils.findString("internetUnavailable", R.string.internetUnavailable),
                                    CommonUtils.findString("btnTextOK", R.string.btnTextOK),
                                    false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                        } else {
                            DialogMetaData dialogMetaData = new DialogMetaData(String.format(CommonUtils.findString("msg_language_toggle_confirm", R.string.msg_language_toggle_confirm), languageName), CommonUtils.findString("btnTextOK", R.string.btnTextOK), CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), false, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (alertDialog != null) {
                                        alertDialog.cancel();
                                    }
                                }
                            });
                            dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm dialog is dismissed before the request starts,
                                    // so the progress dialog from runToggleQuestionApi is the only
                                    // one visible.
                                    alertDialog.dismiss();
                                    // activeQuestion must be set here, because its sid names the
                                    // question whose language changes.
                                    runToggleQuestionApi(testAppStatus.getLoginDomain(),
                                            authDetail.getApiToken(),
                                            authDetail.getApiSecretKey(),
                                            userDetails.getAmcatId(),
                                            String.valueOf(activeQuestion.getSid()),
                                            languageCode,
                                            new ApiCallBacks() {
                                                @Override
                                                public void onApiError(Exception e) {
                                                    hideProgressDialog();
                                                    BaseTestAmcatException.handleException(QuestionFlowActivity.this, e);
                                                }

                                                @Override
                                                public void onApiSuccess(ApiResponse apiResponse) {
                                                    // The in-memory default language changes only when
                                                    // the database update touched at least one row,
                                                    // which keeps the two in step.
                                                    int result = UserDatabaseHelper.updateModuleInfoDefaultLanguage(getApplicationContext(), moduleInfo.getModuleId(), languageCode);
                                                    if (result > 0) {
                                                        moduleInfo.setDefaultLanguage(languageCode);
                                                    }
                                                    // Removing before posting restarts the one-minute
                                                    // ping cycle without ever leaving two chains
                                                    // running.
                                                    aliveHandler.removeCallbacks(aliveApiRunnable);
                                                    aliveHandler.post(aliveApiRunnable);
                                                    changeAppLanguage(languageCode, Constants.Trigger.NO.getValue(), QuestionFlowActivity.this.getClass().getName(), false);
                                                }
                                            });
                                }
                            });
                            alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
                        }
                    }
                    break;
                case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                    // The time left and question states are saved to the resume record and stored
                    // before the superclass handles the action, so what it does next starts from
                    // current saved state.
                    int timeLeft = getTimeProgressView().getTimeLeft();
                    CommonUtils.saveLogIntoDB(this, "QuestionFLowActivity", "Module time left - onActionPerformed() - INTERFACE LANGUAGE" + timeLeft, "info", "", isSvarIdLogin(), getAmcatId());
                    resumeStatus.setModuleTimeLeft(timeLeft);
                    if (getQuestionStatesList() != null) {
                        resumeStatus.setQuestionStates(getQuestionStatesList());
                    }
                    // The record returned by the update replaces the field, so later saves build
                    // on the stored version.
                    resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
                    super.onActionPerformed(intent);
                    break;
            }
        }
    }

    public void showActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void hideActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Uses the same signing pattern as runResumeQuestionApi. sid and langCode are in the parameter
     * map before the signature is computed, so they are covered by it.
     */
    public void runToggleQuestionApi(String loginDomain, String apiToken, String apiSecretKey,
                                     String amcatId, String sid, String lang, ApiCallBacks apiCallBacks) {
        showProgressDialog(CommonUtils.findString("msg_toggle_ques_language_progress", R.string.msg_toggle_ques_language_progress));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_TOGGLE_QUES_LANG"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("sid", sid);
        apiParams.addParamPair("langCode", lang);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        String key = ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + key);
        apiParams.addHeaderPair("X-Api-Signature", key);
        RequestParams requestParams = apiParams.createRequestParams("RUN_TOGGLE_QUESTION_TAG");
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().toggleQuestionLang(requestParams.getHeaders(), requestParams.getParameters()), requestParams, apiCallBacks);
    }

    @Override
    protected void handleModuleExit(String reason, ModuleStatus moduleStatus) {
        showProgressDialog(CommonUtils.findString("msg_exiting_module", R.string.msg_exiting_module));
        onModuleEnd(reason, moduleStatus);
    }

    /**
     * Both moduleInfo and resumeStatus must be non-null. The resume activity is set to the module
     * listing and saved first, so a relaunch lands there. The new status is then written to
     * moduleInfo, the resume record and the database before the MODULE_END message is queued.
     */
    public void onModuleEnd(String reason, ModuleStatus moduleStatus) {
        showProgressDialog(CommonUtils.findString("msg_exiting_module", R.string.msg_exiting_module));
        CommonUtils.saveLogIntoDB(getApplicationContext(), "onModuleEnd", "QuestionFlowActivity", "info", "module end called", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        Intent intent = getBaseForwardIntent();
        intent.setClass(QuestionFlowActivity.this, ModuleListingActivity.class);
        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        intent.putExtra("EXTRA_CAN_SWITCH_MODULE", true);
        intent.putExtra("EXTRA_PREVIOUS_MODULE_ID", moduleId);
        intent.putExtra("EXTRA_PREVIOUS_MODULE_Status", moduleStatus);
        moduleInfo.setModuleStatus(moduleStatus);
        resumeStatus.setModuleStatus(moduleStatus);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), moduleInfo.getModuleId(), moduleStatus);
        // Navigation is queued on the handler with a 100 ms delay instead of running inline. The
        // handler starts this intent and finishes the activity.
        aliveHandler.sendMessageDelayed(aliveHandler.obtainMessage(MODULE_END, intent), 100);
        // On preloadable modules, the upload list is cleared only when every answer has been
        // uploaded. Otherwise pending answers stay queued.
        if (moduleInfo.isModulePreloadable()) {
            if (UploadAnswersService.isAnswerUploadComplete(this)) {
                AnswerUploadDbHelper.clearUploadList(this);
            }
        }
    }

    @Override
    protected void onPause() {
        // Every pause stops the ping cycle and closes the toggle dialog and the progress dialog,
        // whichever branch follows.
        aliveHandler.removeCallbacks(aliveApiRunnable);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        hideProgressDialog();
        if (checkOnPause) {
            AMLog.d("start pause resume screen");
            // The time is read before shedTimer, so the saved value is the time remaining at the
            // moment of pausing.
            int timeLeft = getTimeProgressView().getTimeLeft();
            getTimeProgressView().shedTimer();
            CommonUtils.saveLogIntoDB(QuestionFlowActivity.this, "QuestionFLowActivity", "Module time left - onPause()" + timeLeft, "info", "", isSvarIdLogin(), getAmcatId());
            resumeStatus.setModuleTimeLeft(timeLeft);
            AMLog.d("timeLeft : " + timeLeft);
            if (getQuestionStatesList() != null) {
                resumeStatus.setQuestionStates(getQuestionStatesList());
            }
            // The saved record replaces the field before the resume screen opens, with
            // offFocusFlag passed along.
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

            AMLog.d("OFF_FOCUS_FLAG : " + offFocusFlag + " (if 1: then it means monitoring)");
            startResumeActivity(false, offFocusFlag);
        }else{
            // the timer keeps running while a photo is required or the camera permission is granted
            if (activeQuestion == null || !activeQuestion.isPhotoRequired() && 1 != getPermissionStatus(3)) {
                TimeProgressView timeProgressView = getTimeProgressView();
                if (timeProgressView != null) {
                    timeProgressView.stopTimer();
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Page-change callbacks take no action at this level.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * extras must be non-null. Finishing one tutorial marks every question type in its group as
     * shown. For example, finishing type 106 marks 3, 119 and 106. A missing EXTRA_QUESTION_TYPE
     * reads as 0 and marks the 0, 5, 100, 112 group. These groups differ from the ones in
     * getFragmentQuestionType: 113 pairs with 101, and 104 falls to the default case.
     */
    public void finishTutorial(Bundle extras) {
        if (extras.getBoolean("EXTRA_IS_TUTORIAL_SKIPPED", false)) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_tutorial_skip_cta", R.string.category_tutorial_skip_cta))
                    .build());

        }
        switch (extras.getInt("EXTRA_QUESTION_TYPE")) {
            case 3:
                testAppStatus.setTutorialDisplayed(3);
                testAppStatus.setTutorialDisplayed(119);
                testAppStatus.setTutorialDisplayed(106);
                break;
            case 106:
            case 119:
                testAppStatus.setTutorialDisplayed(3);
                testAppStatus.setTutorialDisplayed(119);
                testAppStatus.setTutorialDisplayed(106);
                break;
            case 189:
                testAppStatus.setTutorialDisplayed(189);
                break;
            case 0:
            case 5:
            case 100:
            case 112:
                testAppStatus.setTutorialDisplayed(0);
                testAppStatus.setTutorialDisplayed(5);
                testAppStatus.setTutorialDisplayed(100);
                testAppStatus.setTutorialDisplayed(112);
                break;
            case 116:
            case 117:
                testAppStatus.setTutorialDisplayed(117);
                testAppStatus.setTutorialDisplayed(116);
                break;

            case 110:
            case 128:
                testAppStatus.setTutorialDisplayed(110);
                testAppStatus.setTutorialDisplayed(128);

                break;
            case 111:
            case 129:
                testAppStatus.setTutorialDisplayed(111);
                testAppStatus.setTutorialDisplayed(129);
                break;
            case 101:
            case 113:
                testAppStatus.setTutorialDisplayed(101);
                testAppStatus.setTutorialDisplayed(113);
                break;
            default:

                testAppStatus.setTutorialDisplayed(extras.getInt("EXTRA_QUESTION_TYPE"));
                break;
        }
        // Saving once after the switch stores every mark set in the chosen branch.
        testAppStatus.save(this);
    }

    /**
     * Only sends the tutorial-appear analytics event.
     */
    public void initTutorial(int questionType, Bundle bundle) {
         mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_tutorial_appear", R.string.category_tutorial_appear))
                .build());
    }

}
