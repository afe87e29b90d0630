package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.testamcatlib.model.ResultData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to tblAmcatScore, the module results of the score screen, kept so that the screen
 * can be shown again without the server's result data.
 */
public class AmcatScoreHelper {

    /**
     * Replaces the stored results with this list, in its order.
     */
    public static void insertResultDataList(Context context, ArrayList<ResultData> resultDataList) {
        Gson gson = new Gson();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.delete("tblAmcatScore", null, null);
            for (ResultData resultData : resultDataList) {
                ContentValues values = new ContentValues();
                values.put("data", gson.toJson(resultData));
                dataBase.insert("tblAmcatScore", null, values);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static List<ResultData> fetchResultDataList(Context context) {
        List<ResultData> resultDataList = new ArrayList<>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("tblAmcatScore", null, null, null, null, null, "pid");
            while (cursor.moveToNext()) {
                resultDataList.add(UserDatabaseHelper.fromRow(cursor, ResultData.class));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return resultDataList;
    }
}
