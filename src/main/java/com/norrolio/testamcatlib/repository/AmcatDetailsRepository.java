package com.norrolio.testamcatlib.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.BuildConfig;
import com.norrolio.testamcatlib.callbacks.AmcatBaseUrlRetrieverCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiUrl;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the config JSON that names the backend of each region, keeps it in tblAmcatBaseUrl and
 * picks the base URL from it. The region of the last fetch is kept with it: "eu" selects EUAmcat,
 * "cn" ChinaAMCAT, a "zh" language GlobalAMCAT, and anything else AndroidBackendApiUrl. A key the
 * JSON lacks, or no stored JSON at all, gives that backend's default URL.
 */
public class AmcatDetailsRepository {

    private final Context context;
    private final AmcatBaseUrlRetrieverCallback callback;

    /**
     * The callback may be null when only the stored URL is wanted.
     */
    public AmcatDetailsRepository(Context context, AmcatBaseUrlRetrieverCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Fetches the config (the China copy for region "cn") on OkHttp's thread, stores it, points
     * RequestManager and ApiUrl at the chosen base URL and then reports that URL to the callback on
     * the main thread. A failed fetch stores nothing and reports the reason.
     */
    public void getAmcatBaseUrlFromS3(final String language, final String region) {
        String configUrl = APIConstants.AUTOLOGIN_REGION_CHINA.equalsIgnoreCase(region)
                ? BuildConfig.AMCAT_TEST_S3_URL_CHINA : BuildConfig.AMCAT_TEST_S3_URL_INDIA;
        Request request = new Request.Builder().url(configUrl).build();
        RequestManager.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postFailure("Base url config not available: HTTP " + response.code());
                        return;
                    }
                    storeConfig(new JSONObject(response.body().string()), region);
                    final String baseUrl = fetchAmcatBaseUrlFromDb(context, language);
                    AMLog.d("amcat base url : " + baseUrl);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            RequestManager.setBaseURL(baseUrl);
                            ApiUrl.setBaseUrl(baseUrl);
                            if (callback != null) {
                                callback.onSuccess(baseUrl);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    AMLog.e(e);
                    postFailure("Base url config not readable: " + e.getMessage());
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AMLog.e(e);
                postFailure("Base url config not reachable: " + e.getMessage());
            }
        });
    }

    /**
     * The base URL for the given language and the region of the last stored config.
     */
    public static String fetchAmcatBaseUrlFromDb(Context context, String langCode) {
        String region = null;
        String androidUrl = null, europeUrl = null, globalUrl = null, chinaUrl = null;
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("tblAmcatBaseUrl", null, null, null, null, null, "pid DESC", "1");
            if (cursor.moveToFirst()) {
                region = cursor.getString(cursor.getColumnIndex("region"));
                androidUrl = cursor.getString(cursor.getColumnIndex(APIConstants.S3_JSON_BACKEND_API_URL_KEY));
                europeUrl = cursor.getString(cursor.getColumnIndex(APIConstants.S3_JSON_EUROPE_AMCAT_KEY));
                globalUrl = cursor.getString(cursor.getColumnIndex(APIConstants.S3_JSON_GLOBAL_AMCAT_KEY));
                chinaUrl = cursor.getString(cursor.getColumnIndex(APIConstants.S3_JSON_CHINA_AMCAT_KEY));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        if (APIConstants.AUTOLOGIN_REGION_EUROPE.equalsIgnoreCase(region)) {
            return europeUrl != null ? europeUrl : APIConstants.DEFAULT_EUROPE_BASE_URL;
        } else if (APIConstants.AUTOLOGIN_REGION_CHINA.equalsIgnoreCase(region)) {
            return chinaUrl != null ? chinaUrl : APIConstants.DEFAULT_CHINA_BASE_URL;
        } else if ("zh".equalsIgnoreCase(langCode)) {
            return globalUrl != null ? globalUrl : APIConstants.DEFAULT_GLOBAL_BASE_URL;
        }
        return androidUrl != null ? androidUrl : BuildConfig.AMCAT_TEST_SERVER_URL;
    }

    /**
     * Replaces the stored config with this one and the region it was fetched for.
     */
    private void storeConfig(JSONObject config, String region) {
        ContentValues values = new ContentValues();
        values.put("region", region);
        String[] keys = {APIConstants.S3_JSON_BACKEND_API_URL_KEY, APIConstants.S3_JSON_EUROPE_AMCAT_KEY,
                APIConstants.S3_JSON_GLOBAL_AMCAT_KEY, APIConstants.S3_JSON_CHINA_AMCAT_KEY};
        for (String key : keys) {
            values.put(key, config.has(key) ? config.optString(key) : null);
        }
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.delete("tblAmcatBaseUrl", null, null);
            dataBase.insert("tblAmcatBaseUrl", null, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void postFailure(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }
}
