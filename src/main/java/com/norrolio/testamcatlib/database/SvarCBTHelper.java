package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Question;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Static access to PreloadQuestion for the preloaded questions of a svar CBT or video interview
 * module. AssetDownloadStatus: 1 stored, 3 downloading, 2 downloaded, 4 failed. The question is
 * Gson JSON, stored again with its local file paths once its media is downloaded.
 */
public class SvarCBTHelper {

    /**
     * Stores the questions in list order, numbered from 1, each with status 1. Returns the number
     * of rows stored.
     */
    public static long insertQuestionList(Context context, ArrayList<Question> questionList, String moduleId) {
        Gson gson = new Gson();
        long count = 0;
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < questionList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("QuestionNumber", i + 1);
                values.put("ModuleId", moduleId);
                values.put("QuestionSid", questionList.get(i).getSid());
                values.put("AssetDownloadStatus", 1);
                values.put("Question", gson.toJson(questionList.get(i)));
                if (dataBase.insert("PreloadQuestion", null, values) != -1) {
                    count++;
                }
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        AMLog.d("preloaded questions stored : " + count);
        return count;
    }

    /**
     * Records the download status of the question's row together with the question as it is now,
     * so the file paths set by a finished download are kept.
     */
    public static void insertDownloadStatus(Context context, Question question, int downloadStatus) {
        ContentValues values = new ContentValues();
        values.put("AssetDownloadStatus", downloadStatus);
        values.put("Question", new Gson().toJson(question));
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.update("PreloadQuestion", values, "QuestionSid = ?", new String[]{String.valueOf(question.getSid())});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
