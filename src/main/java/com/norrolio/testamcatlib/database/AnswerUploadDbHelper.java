package com.norrolio.testamcatlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;

/**
 * Static access to AnswerUpload, the answers of a preloadable module waiting for their upload.
 */
public class AnswerUploadDbHelper {

    /**
     * Drops every queued answer. QuestionFlowActivity calls it once all uploads are complete.
     */
    public static void clearUploadList(Context context) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            int rows = dataBase.delete("AnswerUpload", null, null);
            AMLog.d("answer upload rows cleared : " + rows);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
