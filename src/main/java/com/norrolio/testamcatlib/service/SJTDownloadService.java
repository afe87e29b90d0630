package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the questions of an SJT animation module (qb/pre-load-questions) into
 * sjtQuestionDetailTable, with the characters and scenes of each question in sjtTableCharacter
 * and sjtTableScene under its sid. Before Android N this runs as a started service, from then on
 * as SJTDownloadJobService.
 */
public class SJTDownloadService extends Service {

    public static void startPreloadApi(Context context, String loginDomain, String authToken, String secretKey, String amcatId, String moduleId) {
        Intent intent = new Intent(context, SJTDownloadService.class);
        intent.putExtra("LOGIN_DOMAIN_KEY", loginDomain);
        intent.putExtra("API_TOKEN_KEY", authToken);
        intent.putExtra("API_SECRET_KEY", secretKey);
        intent.putExtra("AMCAT_ID_KEY", amcatId);
        intent.putExtra("MODULE_ID_KEY", moduleId);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        downloadSjtData(this, intent.getStringExtra("LOGIN_DOMAIN_KEY"), intent.getStringExtra("API_TOKEN_KEY"),
                intent.getStringExtra("API_SECRET_KEY"), intent.getStringExtra("AMCAT_ID_KEY"), intent.getStringExtra("MODULE_ID_KEY"),
                new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onDone runs once the reply is stored or the call failed.
     */
    public static void downloadSjtData(final Context context, String loginDomain, String authToken, String secretKey, String amcatId,
                                       final String moduleId, final Runnable onDone) {
        RequestParams params = ApiUtil.getAPIParamsForPreloadQuestionAPI(context, false, loginDomain, authToken, secretKey, amcatId, moduleId)
                .createRequestParams("RUN_SJT_PRELOAD_TAG");
        ApiUtil.executePostRequest(context.getApplicationContext(), ApiUtil.getRetrofitInterface().preLoadQuestions(params.getHeaders(),
                params.getParameters()), params, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                try {
                    storeQuestions(context, moduleId, new JSONArray((String) apiResponse.getData()));
                } catch (JSONException e) {
                    AMLog.e(e);
                }
                onDone.run();
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                onDone.run();
            }
        });
    }

    private static void storeQuestions(Context context, String moduleId, JSONArray questions) throws JSONException {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.beginTransaction();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                int sid = question.optInt(APIConstants.S_ID);
                ContentValues questionValues = new ContentValues();
                questionValues.put("sid", sid);
                questionValues.put("moduleId", moduleId);
                questionValues.put("data", question.toString());
                dataBase.insert("sjtQuestionDetailTable", null, questionValues);
                insertParts(dataBase, "sjtTableCharacter", sid, question.optJSONArray(APIConstants.PARSE_CHARACTERS));
                insertParts(dataBase, "sjtTableScene", sid, question.optJSONArray(APIConstants.PARSE_SCENES));
            }
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static void insertParts(SQLiteDatabase dataBase, String tableName, int sid, JSONArray parts) throws JSONException {
        for (int i = 0; parts != null && i < parts.length(); i++) {
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            values.put("data", parts.getJSONObject(i).toString());
            dataBase.insert(tableName, null, values);
        }
    }
}
