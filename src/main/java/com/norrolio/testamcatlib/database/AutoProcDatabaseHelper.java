package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.google.gson.Gson;

/**
 * Static access to autoProc, one row per proctoring event (dataType "offFocus") with its upload
 * status.
 */
public class AutoProcDatabaseHelper {

    /**
     * Stores the event as PENDING and returns its row id, which updateAutoProcStatus takes as text.
     */
    public static long insertAutoProcData(Context context, AutoProcApiModel autoProcApiModel, String dataType) {
        ContentValues values = new ContentValues();
        values.put("dataType", dataType);
        values.put("uploadStatus", AutoProcUploadStatus.PENDING.name());
        values.put("data", new Gson().toJson(autoProcApiModel));
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            return dataBase.insert("autoProc", null, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static void updateAutoProcStatus(Context context, AutoProcUploadStatus uploadStatus, String pid) {
        ContentValues values = new ContentValues();
        values.put("uploadStatus", uploadStatus.name());
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.update("autoProc", values, "pid = ?", new String[]{pid});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The number of events of this type recorded in the test so far, whatever their upload status.
     */
    public static int getAutoProcDataSize(Context context, String dataType) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            return (int) DatabaseUtils.queryNumEntries(dataBase, "autoProc", "dataType = ?", new String[]{dataType});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
