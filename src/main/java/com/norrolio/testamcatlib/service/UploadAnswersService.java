package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads the recorded answers queued in AnswerUpload (uploadStatus 0 waiting, 1 uploaded): each
 * answer folder is zipped to av.zip and posted to content/verify-upload as part avZip. Started, it
 * works through the queue on a thread of its own and stops.
 */
public class UploadAnswersService extends Service {

    private static final int STATUS_UPLOADED = 1;

    /**
     * True when no queued answer waits for its upload.
     */
    public static boolean isAnswerUploadComplete(Context context) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("AnswerUpload", new String[]{"pid"}, "uploadStatus != ?",
                    new String[]{String.valueOf(STATUS_UPLOADED)}, null, null, null);
            boolean isComplete = cursor.getCount() == 0;
            cursor.close();
            return isComplete;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Queues the answer of a recording, found in its answerProofImagePath folder.
     */
    static void queueAnswer(Context context, Answer answer) {
        ContentValues values = new ContentValues();
        values.put("sid", answer.getSid());
        values.put("moduleId", answer.getModuleId());
        values.put("answerNo", answer.getAnswerNo());
        values.put("filePath", answer.getAnswerProofImagePath());
        values.put("uploadStatus", 0);
        values.put("uploadRetryCount", 0);
        values.put("answer", new Gson().toJson(answer));
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.insert("AnswerUpload", null, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Blocks while the waiting answers go up one after another; returns whether none is left
     * waiting.
     */
    public static boolean uploadPendingAnswers(Context context) {
        ArrayList<Answer> answers = new ArrayList<>();
        ArrayList<Long> pids = new ArrayList<>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("AnswerUpload", new String[]{"pid", "answer"}, "uploadStatus != ?",
                    new String[]{String.valueOf(STATUS_UPLOADED)}, null, null, "pid");
            while (cursor.moveToNext()) {
                pids.add(cursor.getLong(0));
                answers.add(new Gson().fromJson(cursor.getString(1), Answer.class));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS"));
        if (testAppStatus == null) {
            return answers.isEmpty();
        }
        String url = new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD");
        for (int i = 0; i < answers.size(); i++) {
            uploadAnswer(context, url, pids.get(i), answers.get(i));
        }
        return isAnswerUploadComplete(context);
    }

    private static void uploadAnswer(final Context context, String url, final long pid, Answer answer) {
        VideoInterviewHelper.createVideoInterviewAnswerZip(answer.getAnswerProofImagePath(), context, answer,
                UserDatabaseHelper.fetchUserDetailDB(context), false);
        HashMap<String, String> params = new HashMap<>();
        params.put("shouldAnalyze", String.valueOf(false));
        params.put("fieldName", "avZip");
        params.put("fileType", "video");
        params.put(APIConstants.S_ID, String.valueOf(answer.getSid()));
        params.put(APIConstants.MODULE_ID, String.valueOf(answer.getModuleId()));
        HashMap<String, String> files = new HashMap<>();
        files.put("avZip", answer.getAnswerProofImagePath() + "/av.zip");
        new MultipartRequestHandler(context, url, new FileRequestParams(1, url, new HashMap<String, String>(), params, files,
                "upload answer"), true, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                updateRow(context, pid, "uploadStatus = ?", STATUS_UPLOADED);
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                updateRow(context, pid, "uploadRetryCount = uploadRetryCount + ?", 1);
            }
        }).doInBackground();
    }

    private static void updateRow(Context context, long pid, String assignment, int value) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.execSQL("UPDATE AnswerUpload SET " + assignment + " WHERE pid = ?", new Object[]{value, pid});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPendingAnswers(UploadAnswersService.this);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
