package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.Logging;
import com.norrolio.testamcatlib.model.LoggingEvents;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.util.ArrayList;

/**
 * Sends the local log rows (tblLogs, written by CommonUtils.saveLogIntoDB) to debugging/log-events,
 * one LoggingEvents {logs, amcatId} per row in row order, and deletes each row the server accepts.
 * The first failure ends the run; the rows left go with the next one. Before Android N this runs
 * as a started service, from then on as LoggingEventJobService.
 */
public class LoggingEventService extends Service {

    private static final int MAX_ROWS_PER_RUN = 100;

    public static void startLoggingEventsService(Context context, boolean isSvarLogin, Object amcatId, AuthDetails authDetails) {
        Intent intent = new Intent(context, LoggingEventService.class);
        intent.putExtra("API_TOKEN_KEY", authDetails.getApiToken());
        intent.putExtra("API_SECRET_KEY", authDetails.getApiSecretKey());
        intent.putExtra("AMCAT_ID_KEY", String.valueOf(amcatId));
        context.startService(intent);
    }

    public static void stopLoggingService(Context context) {
        context.stopService(new Intent(context, LoggingEventService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        sendLogs(this, intent.getStringExtra("API_TOKEN_KEY"), intent.getStringExtra("API_SECRET_KEY"),
                intent.getStringExtra("AMCAT_ID_KEY"), new Runnable() {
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

    private static class LogRow {
        long id;
        String amcatId;
        Logging logging;
    }

    /**
     * A row without an amcatId goes under the given one. onDone runs when the run ends.
     */
    public static void sendLogs(Context context, String apiToken, String apiSecretKey, String amcatId, Runnable onDone) {
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS"));
        if (testAppStatus == null || apiToken == null || apiSecretKey == null) {
            onDone.run();
            return;
        }
        ArrayList<LogRow> rows = new ArrayList<>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("tblLogs", new String[]{"id", "title", "message", "logType", "extra", "amcatId", "logTime"},
                    null, null, null, null, "id", String.valueOf(MAX_ROWS_PER_RUN));
            while (cursor.moveToNext()) {
                LogRow row = new LogRow();
                row.id = cursor.getLong(0);
                row.logging = new Logging(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getLong(6));
                row.amcatId = Utility.isNullOrEmpty(cursor.getString(5)) ? amcatId : cursor.getString(5);
                rows.add(row);
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        sendRow(context.getApplicationContext(), new ApiUrl(context, testAppStatus.getLoginDomain()).getURL(ApiUrl.AmcatTestUrl.URL_DEBUGGING_LOGING_EVENT),
                apiToken, apiSecretKey, rows, 0, onDone);
    }

    private static void sendRow(final Context context, final String url, final String apiToken, final String apiSecretKey,
                                final ArrayList<LogRow> rows, final int index, final Runnable onDone) {
        if (index >= rows.size()) {
            onDone.run();
            return;
        }
        final LogRow row = rows.get(index);
        LoggingEvents loggingEvents = new LoggingEvents(context, row.amcatId == null ? "" : row.amcatId, row.logging);
        ApiParams apiParams = new ApiParams(1, url);
        apiParams.addParamPair("logs", loggingEvents.getLogs());
        apiParams.addParamPair(APIConstants.AMCAT_ID, loggingEvents.getAmcatId());
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));
        RequestParams requestParams = apiParams.createRequestParams("LOGGING_EVENT_TAG");
        ApiUtil.executePostRequest(context, ApiUtil.getRetrofitInterface().debuggingLogingEvent(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                DatabaseManager.initializeDatabaseManager(context);
                SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
                try {
                    dataBase.delete("tblLogs", "id = ?", new String[]{String.valueOf(row.id)});
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
                sendRow(context, url, apiToken, apiSecretKey, rows, index + 1, onDone);
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                onDone.run();
            }
        });
    }
}
