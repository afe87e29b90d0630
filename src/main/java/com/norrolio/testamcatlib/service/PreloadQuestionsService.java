/*
 * Fetches a module's question list from a preload API, stores it, and downloads the files each
 * question needs, all driven from a background HandlerThread. Started intents and messages from
 * bound clients are turned into Messages that CustomHandler dispatches by type code. For MCQ
 * modules the questions become a deque of QuestionAssetObject entries that SingleFileDownloadTask
 * downloads one at a time; each finished task starts the next, writes the result to the database
 * and broadcasts a status. The deque and the downloadInProgress flag are shared between the
 * handler, the API callback and the task, and are guarded by the service's monitor. Video
 * interview and the module type 22 path hand their downloads to helper and repository classes
 * instead.
 */
package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionAssetObject;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.repository.SvarCBTRepository;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PreloadQuestionsService extends Service {

    private LocalBroadcastManager broadcastManager;
    /**
     * Message type codes read by CustomHandler; codes 2 and 3 lead to the same API method and
     * differ only in how onStartCommand picks them.
     */
    public static final int RUN_MCQ_PRELOAD_API = 0;
    public static final int DOWNLOAD_CURRENT_QUESTION = 1;
    public static final int RUN_VIDEO_INTERVIEW_API = 2;
    private static final int RUN_SVAR_CBT_API = 3;
    /**
     * Created with the service, started in onCreate and quit in onDestroy; every Message the
     * service handles runs on its looper.
     */
    private HandlerThread handlerThread = new HandlerThread("Background Thread");

    private Messenger messenger;
    private Handler handler;
    private ModuleClass moduleClass = null;
    /**
     * Set when a task begins downloading a question and kept afterwards; the handler uses it to
     * ignore a request for the question whose download was last started.
     */
    private QuestionAssetObject currentQuestionInDownload;
    /**
     * Head is the next question to download; the MCQ preload replaces the whole deque while a
     * download request for a single question pushes onto the head.
     */
    private Deque<QuestionAssetObject> assetObjectQueue = new LinkedList<>();
    /**
     * True from the moment a download is handed to a task until startNextQuestionDownload finds
     * the deque empty; checked so that two tasks are not started at once.
     */
    private boolean downloadInProgress = false;
    private SvarCBTRepository svarCBTRepository;

    public static void startPreloadApi(Context context,
                                       String loginDomain,
                                       String authToken,
                                       String secretKey,
                                       String amcatIdHash,
                                       String moduleIdHash,
                                       ModuleClass moduleClass) {
        // Packs the credentials and module under the extra keys that CustomHandler later reads
        // back; ModuleClass travels as a Parcelable.
        Intent intent = new Intent(context, PreloadQuestionsService.class);
        intent.setAction("ACTION_PRELOAD");
        intent.putExtra("EXTRA_LOGIN_DOMAIN", loginDomain);
        intent.putExtra("EXTRA_AUTH_TOKEN", authToken);
        intent.putExtra("EXTRA_SECRET_KEY", secretKey);
        intent.putExtra("EXTRA_AMCAT_ID", amcatIdHash);
        intent.putExtra("EXTRA_MODULE_ID", moduleIdHash);
        intent.putExtra("EXTRA_MODULE_CLASS", moduleClass);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The thread must be started before getLooper, since HandlerThread returns no looper for a
        // thread that is not alive and the handler could not be built.
        handlerThread.start();
        handler = new CustomHandler(handlerThread.getLooper());
        messenger = new Messenger(handler);
        AMLog.d("preload service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // An intent with no action has nothing to run, so the service stops itself.
            if (action == null) {
                stopSelf();
            } else if ("ACTION_PRELOAD".equals(action)) {
                // A new preload drops downloads still waiting from an earlier run; a task already
                // running is not cancelled.
                if (assetObjectQueue != null) {
                    assetObjectQueue.clear();
                }
                // what starts at 0, which equals RUN_MCQ_PRELOAD_API, so a module type other than
                // 21 or 22, or a missing ModuleClass, still goes to the MCQ branch; for example
                // type 5 leaves what at 0.
                Message message = new Message();
                Bundle bundle = intent.getExtras();
                message.setData(bundle);
                if (bundle != null) {
                    moduleClass = bundle.getParcelable("EXTRA_MODULE_CLASS");
                    if (moduleClass != null && moduleClass.getModuleType() == 21) {
                        message.what = RUN_VIDEO_INTERVIEW_API;
                    } else if (moduleClass != null && moduleClass.getModuleType() == 1) {
                        message.what = RUN_MCQ_PRELOAD_API;
                    } else if (moduleClass != null && moduleClass.getModuleType() == 22) {
                        message.what = RUN_SVAR_CBT_API;
                    }
                }
                handler.sendMessage(message);
                // Not restarted by the system if the process is killed, so the preload is not
                // repeated by itself.
                return Service.START_NOT_STICKY;
            } else if ("multiAction".equals(action)) {
                // Each question becomes its own download request; because the handler pushes each
                // onto the head, a list A, B, C sent while idle starts A at once, then C is put
                // ahead of B and is downloaded before it.
                ArrayList<Question> questionArrayList = intent.getParcelableArrayListExtra("list");
                if (questionArrayList != null && !questionArrayList.isEmpty()) {
                    for (Question question : questionArrayList) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                        bundle.putString("EXTRA_MODULE_ID", intent.getStringExtra("EXTRA_MODULE_ID"));
                        message.setData(bundle);
                        message.what = PreloadQuestionsService.DOWNLOAD_CURRENT_QUESTION;
                        handler.sendMessage(message);
                    }
                }
                // The system redelivers this intent after a process kill, so the listed questions
                // are requested again.
                return Service.START_REDELIVER_INTENT;
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AMLog.d("preload service bound");
        // Messages sent by bound clients go to the same handler as those built in onStartCommand.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AMLog.d("preload service unbound");
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper discards Messages still waiting; a download task already running is
        // not stopped here.
        handlerThread.quit();
        AMLog.d("preload service destroyed");
    }

    int assetObjectIndex = 0;

    //MCQ Preloading API
    public void runMCQPreloadApi(String loginDomain,
                                 String authToken,
                                 String secretKey,
                                 String amcatIdHash,
                                 String moduleIdHash) {
        final String moduleId = moduleIdHash;
        // Posts the preload request; on success the questions are parsed, saved to the MCQ table
        // and turned into the download deque.
        RequestParams params = ApiUtil.getAPIParamsForPreloadQuestionAPI(this, false, loginDomain, authToken, secretKey, amcatIdHash, moduleIdHash)
                .createRequestParams("RUN_PRELOADING_QUESTION");
        ApiUtil.executePostRequest(this,
                ApiUtil.getRetrofitInterface().preLoadQuestions(params.getHeaders(), params.getParameters()),
                params,
                new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("response preloading api : " + apiResponse.getData());
                        try {
                            // The response data is read through its string form; a JSONException
                            // is logged and nothing is stored or queued.
                            JSONArray jsonArray = new JSONArray(String.valueOf(apiResponse.getData()));
                            ArrayList<Question> questions = Question.parsePreloadedQuestions(jsonArray, moduleClass);
                            McqQuestionDBHelper.insertMcqQuestionList(PreloadQuestionsService.this, questions, moduleId);
                            synchronized (PreloadQuestionsService.this) {
                                // The new deque replaces the old one, so any entries queued
                                // earlier by a download request are dropped.
                                assetObjectQueue = QuestionAssetObject.getQuestionsWithAssets(PreloadQuestionsService.this, questions);
                                // When a task is already running, its onPostExecute takes the head
                                // of this new deque when it finishes.
                                if (!downloadInProgress) {
                                    startNextQuestionDownload();
                                }
                            }
                        } catch (JSONException exception) {
                            AMLog.e(exception);
                        }
                    }

                    @Override
                    public void onApiError(Exception exception) {
                        // Errors are only logged; nothing is queued and stopSelf is not called on
                        // this path.
                        AMLog.d("exception while hitting pre-load api : " + exception);
                    }
                }
        );
    }

    //Video Interview and Audio CBT
    public void runPreloadQuestionApi(String loginDomain,
                                      String authToken,
                                      String secretKey,
                                      String amcatIdHash,
                                      final String moduleIdHash) {
        // Sends the same preload request as the MCQ path, then hands the parsed questions to the
        // handler for module type 21 or 22; for any other type they are parsed and discarded.
        RequestParams params = ApiUtil.getAPIParamsForPreloadQuestionAPI(this, false, loginDomain, authToken, secretKey, amcatIdHash, moduleIdHash)
                .createRequestParams("RUN_PRELOADING_QUESTION");

        ApiUtil.executePostRequest(this,
                ApiUtil.getRetrofitInterface().preLoadQuestions(params.getHeaders(), params.getParameters()),
                params,
                new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("response preloading api : " + apiResponse.getData());
                        try {
                            JSONArray jsonArray = new JSONArray(String.valueOf(apiResponse.getData()));
                            ArrayList<Question> questions = Question.parsePreloadedQuestions(jsonArray, moduleClass);

                            final String moduleId = moduleIdHash;
                            switch (moduleClass.getModuleType()) {
                                case 21:
                                    parseVideoInterview(questions, moduleId);
                                    break;
                                case 22:
                                    parseSvarCBT(questions, moduleId);
                                    break;
                            }

                        } catch (JSONException exception) {
                            AMLog.e(exception);
                        }
                    }

                    @Override
                    public void onApiError(Exception exception) {
                        AMLog.d("exception while hitting pre-load api : " + exception);
                    }
                }
        );
    }

    private void parseSvarCBT(ArrayList<Question> questions, String moduleId) {


        // Downloads start only when the insert reports a value above zero.
        long output = SvarCBTHelper.insertQuestionList(this, questions, moduleId);
        if (output > 0) {
            Question question_1 = questions.get(0);
            // The first question gets callbacks, and they only log; the others are started without
            // callbacks.
            svarCBTRepository = new SvarCBTRepository(PreloadQuestionsService.this, question_1, new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    AMLog.d("Svar onDownloadSuccess first question: ");

                }

                @Override
                public void onApiError(Exception ex) {
                    AMLog.d("Svar onDownloadFailed first question: ");
                }
            });
            svarCBTRepository.startDownload();

            // Removing the first question keeps the loop from downloading it a second time; this
            // changes the list the caller passed in.
            questions.remove(0);
            for (Question question : questions) {
                // The field is overwritten on each pass and ends up holding the last repository
                // created.
                svarCBTRepository = new SvarCBTRepository(PreloadQuestionsService.this, question);
                // Each remaining question has its status set to 3 before its download starts.
                SvarCBTHelper.insertDownloadStatus(this, question, 3);
                svarCBTRepository.startDownload();
            }
        }
    }

    public void parseVideoInterview(ArrayList<Question> questions, String moduleId) {
        long count = VideoInterviewHelper.insertPreloadedQuestions(PreloadQuestionsService.this, questions, moduleId);
        // Downloads start only when every question was inserted; an empty list or a partial
        // insert, such as 4 of 5, stops here.
        if (!questions.isEmpty() && count == questions.size()) {
            VideoInterviewHelper videoInterviewHelper = new VideoInterviewHelper(new VideoInterviewAudioDowloadCallback() {
                @Override
                public void onDownloadSuccess(String filePath) {
                    // The broadcast is sent on success and failure alike, so a receiver waiting
                    // for the first question proceeds either way.
                    LocalBroadcastManager.getInstance(PreloadQuestionsService.this).sendBroadcast(new Intent("ACTION_FIRST_VI_QUESTION"));
                    AMLog.d("onDownloadSuccess first question: ");
                }

                @Override
                public void onDownloadFailed(String filePath) {
                    AMLog.d("onDownloadFailed first question: ");
                    LocalBroadcastManager.getInstance(PreloadQuestionsService.this).sendBroadcast(new Intent("ACTION_FIRST_VI_QUESTION"));
                }
            }, this, questions.get(0), moduleId);

            videoInterviewHelper.downloadAudioFile();
            // This scan runs before the first question is removed, so the first question is
            // checked as well; the first match sets the shared preference flag and ends the loop.
            for (Question question : questions) {
                VideoInterview interview = (VideoInterview) question;
                if (interview != null &&
                        interview.getRerecordCount() > 0) {
                    CommonUtils.saveStringDataIntoSharedPreference(this, "IS_RERECORD", "true");
                    break;
                }
            }

            // The first question already has its download started, so only the rest are handed to
            // downloadPreloadAudioFiles.
            questions.remove(0);
            for (Question question : questions) {
                VideoInterviewHelper videoInterviewHelper1 = new VideoInterviewHelper(this, question, moduleId);
                videoInterviewHelper1.downloadPreloadAudioFiles();
            }
        }
    }

    /**
     * Synchronized on the service so the deque and flag change together with the callers' checks.
     */
    private synchronized void startNextQuestionDownload() {
        if (!assetObjectQueue.isEmpty()) {
            downloadInProgress = true;
            // The head's status is set to 3 through peek before it is removed and handed to a new
            // task.
            McqQuestionDBHelper.updateDownLoadStatus(this, assetObjectQueue.peek().getSid(), 3);
            new SingleFileDownloadTask().executeAsyncBgTask(assetObjectQueue.remove());
        } else {
            downloadInProgress = false;
            // With the deque empty the flag is cleared and the service stops itself.
            stopSelf();
        }
    }

    // Handles preload and download requests on the background thread
    private class CustomHandler extends Handler {

        CustomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            assetObjectIndex = 0;
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case RUN_MCQ_PRELOAD_API: {
                    // Extras are read by the keys startPreloadApi writes.
                    final String loginDomain = bundle.getString("EXTRA_LOGIN_DOMAIN");
                    final String authToken = bundle.getString("EXTRA_AUTH_TOKEN");
                    final String secretKey = bundle.getString("EXTRA_SECRET_KEY");
                    final String moduleIdHash = bundle.getString("EXTRA_MODULE_ID");
                    final String amcatIdHash = bundle.getString("EXTRA_AMCAT_ID");
                    runMCQPreloadApi(loginDomain, authToken, secretKey, amcatIdHash, moduleIdHash);
                    break;
                }

                case RUN_VIDEO_INTERVIEW_API:
                case RUN_SVAR_CBT_API: {
                    final String loginDomain = bundle.getString("EXTRA_LOGIN_DOMAIN");
                    final String authToken = bundle.getString("EXTRA_AUTH_TOKEN");
                    final String secretKey = bundle.getString("EXTRA_SECRET_KEY");
                    final String moduleIdHash = bundle.getString("EXTRA_MODULE_ID");
                    final String amcatIdHash = bundle.getString("EXTRA_AMCAT_ID");
                    runPreloadQuestionApi(loginDomain, authToken, secretKey, amcatIdHash, moduleIdHash);
                    break;
                }

                case DOWNLOAD_CURRENT_QUESTION: {
                    final Question question = bundle.getParcelable("EXTRA_QUESTION_OBJECT");
                    final String moduleIdHash = bundle.getString("EXTRA_MODULE_ID");
                    if (question != null) {
                        // Sids are compared as ints; a request for the question the running task
                        // took is skipped.
                        if (currentQuestionInDownload == null || currentQuestionInDownload.getSid() != question.getSid()) {
                            // When no asset object comes back, the stored copy is fetched and
                            // broadcast with status 2 at once.
                            QuestionAssetObject assetObject = QuestionAssetObject.getQuestionWithAssets(PreloadQuestionsService.this, question);
                            if (assetObject != null) {
                                synchronized (PreloadQuestionsService.this) {
                                    // Any queued entry with the same sid is removed first, so the
                                    // question is queued only once and moves to the head.
                                    for (Iterator<QuestionAssetObject> iterator = assetObjectQueue.iterator(); iterator.hasNext(); ) {
                                        QuestionAssetObject assetObject1 = iterator.next();
                                        if (assetObject1.getSid() == question.getSid()) {
                                            iterator.remove();
                                        }
                                    }
                                    assetObjectQueue.addFirst(assetObject);
                                    McqQuestionDBHelper.insertIFNotExistsMcqQuestion(PreloadQuestionsService.this, null, question, question.getQuestionNumber(), moduleIdHash, 1);
                                    // The question now at the head of the queue is started at once
                                    // if no task is running, else the running task picks it next.
                                    if (!downloadInProgress) {
                                        startNextQuestionDownload();
                                    }
                                }
                            } else {
                                Question fetched = McqQuestionDBHelper.fetchMCQQuestion(PreloadQuestionsService.this, question.getSid());
                                sendQuestionDownloadBroadcast(2, fetched);
                            }
                        }
                    } else {
                        AMLog.d("preload question object null");
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    // Downloads the assets of a single question
    private class SingleFileDownloadTask extends BackgroundTaskExecutor<QuestionAssetObject, Void, QuestionAssetObject> {

        // parameter "params" here receives param/s passed when executing this task
        @Override
        protected QuestionAssetObject doInBackground(QuestionAssetObject... params) {
            // Only the first argument is used.
            QuestionAssetObject assetObject = params[0];
            currentQuestionInDownload = assetObject;
            for (Map.Entry<Integer, QuestionAssetObject.DataObject> iterator : assetObject.getDataMap().entrySet()) {
                // Entries that already have a path are skipped, so an object run again fetches
                // only its missing files.
                if (iterator.getValue().getDownloadedFilePath() == null) {
                    String downLoadedPath = tryDownload(assetObject.getSid(), iterator.getValue().getUrl());
                    if (downLoadedPath == null) {
                        // The retried flag stays set on the entry, so each entry gets at most one
                        // retry across all runs; on a later run a failed entry is tried once only.
                        if (!iterator.getValue().isRetried()) {
                            iterator.getValue().setRetried(true);
                            downLoadedPath = tryDownload(assetObject.getSid(), iterator.getValue().getUrl());
                        }
                    }
                    if (downLoadedPath != null) {
                        iterator.getValue().setDownloadedFilePath(downLoadedPath);
                    } else {
                        // An entry that fails both tries is marked failed and left without a path.
                        iterator.getValue().setFailed(true);
                    }
                }
            }
            return assetObject;
        }

        /**
         * Streams the URL into the QuestionAssets folder of the app's external files directory and
         * returns the file's path, or null after any IOException.
         */
        private String tryDownload(int questionSid, String url) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            URL url1;
            try {
                url1 = new URL(url);
                AMLog.d("request for data by url");
                connection = (HttpURLConnection) url1.openConnection();
                connection.connect();

                inputStream = new BufferedInputStream(connection.getInputStream());

                // getExternalFilesDir returns null when shared storage is not available; throwing
                // here sends that case to the IOException handler, which returns null.
                File parent = getExternalFilesDir("QuestionAssets");
                if (parent == null) {
                    throw new IOException("parent file null");
                }

                // The file is named by the URL's last path segment: for ".../img/q1.png" the last
                // slash index leads to "q1.png". Two URLs ending in the same name write to the
                // same file.
                int lastIndex = url.lastIndexOf("/");

                File file = new File(parent.getAbsolutePath()
                        + "/" + url.substring(lastIndex + 1));

                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }

                fileOutputStream = new FileOutputStream(file.getAbsolutePath());

                byte data[] = new byte[1024];
                int count;

                while ((count = inputStream.read(data)) != -1) {
                    // The loop stops copying when the executor reports an interrupt.
                    if (isInterrupted()) { // for interrupting the thread execution
                        break;
                    }
                    // writing data to file
                    fileOutputStream.write(data, 0, count);
                }
                AMLog.d("downloaded " + url1);
                return file.getAbsolutePath();
            } catch (SocketException | SocketTimeoutException e) {
                AMLog.e(e);
                AMLog.e("change");
            } catch (IOException e) {
                AMLog.e("Error: " + e.getMessage());
            } finally {
                AMLog.d("doin :-finally");
                // Each stream is closed in its own try, so a failure closing one does not skip the
                // other or the disconnect.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    AMLog.e(e);
                }

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    AMLog.e(e);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        // stores the download result and starts the next download
        @Override
        protected void onPostExecute(QuestionAssetObject assetObject) {
            // The next download starts before this result is written, so the deque keeps moving
            // while the database update runs.
            startNextQuestionDownload();
            Question fetched = McqQuestionDBHelper.fetchMCQQuestion(PreloadQuestionsService.this, assetObject.getSid());
            // When the question is not in the table, nothing is updated or broadcast.
            if (fetched != null) {
                Question updatedQuestion = QuestionAssetObject.getUpdatedQuestion(fetched, assetObject);
                McqQuestionDBHelper.updateMCQQuestion(PreloadQuestionsService.this, updatedQuestion);
                if (assetObject.isDownloadFailed()) {
                    // A failed download stores status 4 and broadcasts no question; a complete one
                    // stores status 2 and broadcasts the updated question.
                    McqQuestionDBHelper.updateDownLoadStatus(PreloadQuestionsService.this, updatedQuestion.getSid(), 4);
                    sendQuestionDownloadBroadcast(4, null);
                } else {
                    McqQuestionDBHelper.updateDownLoadStatus(PreloadQuestionsService.this, updatedQuestion.getSid(), 2);
                    sendQuestionDownloadBroadcast(2, updatedQuestion);
                }
            }
        }
    }

    /**
     * Sends an in-process broadcast with the status and the question, which may be null; it relies
     * on broadcastManager having been set in onCreate.
     */
    private void sendQuestionDownloadBroadcast(int status, Question question) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MCQ_PRELOAD");
        intent.putExtra("ACTION_PRELOAD_STATUS", status);
        intent.putExtra("EXTRA_QUESTION_OBJECT", question);
        broadcastManager.sendBroadcast(intent);
    }
}
