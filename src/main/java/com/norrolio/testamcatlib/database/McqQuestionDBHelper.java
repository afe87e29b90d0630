package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Question;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Static access to MCQ_QUESTION, the preloaded questions of an MCQ module and the download state
 * of their images. downloadStatus: 1 stored, 3 downloading, 2 downloaded (or nothing to fetch),
 * 4 failed. The question itself is Gson JSON, as PreloadQuestionsService stores it back with the
 * saved image paths.
 */
public class McqQuestionDBHelper {

    private static final Gson gson = new Gson();

    /**
     * Stores the questions in list order, numbered from 1, each with status 1.
     */
    public static void insertMcqQuestionList(Context context, ArrayList<Question> questionList, String moduleId) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < questionList.size(); i++) {
                dataBase.insert("MCQ_QUESTION", null, questionValues(questionList.get(i), i + 1, moduleId, 1));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Stores the question unless a row with its sid exists. A null dataBase opens the shared one.
     */
    public static void insertIFNotExistsMcqQuestion(Context context, SQLiteDatabase dataBase, Question question,
                                                    int questionNumber, String moduleId, int downloadStatus) {
        boolean isOwnDatabase = dataBase == null;
        if (isOwnDatabase) {
            DatabaseManager.initializeDatabaseManager(context);
            dataBase = DatabaseManager.getInstance().openDatabase();
        }
        try {
            Cursor cursor = dataBase.query("MCQ_QUESTION", new String[]{"pid"}, "sid = ?",
                    new String[]{String.valueOf(question.getSid())}, null, null, null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (!exists) {
                dataBase.insert("MCQ_QUESTION", null, questionValues(question, questionNumber, moduleId, downloadStatus));
            }
        } finally {
            if (isOwnDatabase) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * The stored question with this sid and its download status, or null when there is none.
     */
    public static Question fetchMCQQuestion(Context context, int sid) {
        ArrayList<Question> questions = fetchQuestions(context, "sid = ?", new String[]{String.valueOf(sid)});
        return questions.isEmpty() ? null : questions.get(0);
    }

    /**
     * Every stored question by question number; empty when nothing is preloaded.
     */
    public static ArrayList<Question> fetchMCQQuestionList(Context context) {
        return fetchQuestions(context, null, null);
    }

    public static void updateDownLoadStatus(Context context, int sid, int downloadStatus) {
        ContentValues values = new ContentValues();
        values.put("downloadStatus", downloadStatus);
        update(context, values, sid);
    }

    /**
     * Replaces the stored question that has the same sid, for example with its image paths set.
     */
    public static void updateMCQQuestion(Context context, Question question) {
        ContentValues values = new ContentValues();
        values.put("question", gson.toJson(question));
        update(context, values, question.getSid());
    }

    private static void update(Context context, ContentValues values, int sid) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            int rows = dataBase.update("MCQ_QUESTION", values, "sid = ?", new String[]{String.valueOf(sid)});
            AMLog.d("mcq question " + sid + " rows updated : " + rows);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static ArrayList<Question> fetchQuestions(Context context, String selection, String[] selectionArgs) {
        ArrayList<Question> questions = new ArrayList<>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("MCQ_QUESTION", null, selection, selectionArgs, null, null, "questionNumber");
            while (cursor.moveToNext()) {
                Question question = gson.fromJson(cursor.getString(cursor.getColumnIndex("question")), Question.class);
                question.setQuestionDownloadStatus(cursor.getInt(cursor.getColumnIndex("downloadStatus")));
                questions.add(question);
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return questions;
    }

    private static ContentValues questionValues(Question question, int questionNumber, String moduleId, int downloadStatus) {
        ContentValues values = new ContentValues();
        values.put("sid", question.getSid());
        values.put("questionNumber", questionNumber);
        values.put("moduleId", moduleId);
        values.put("downloadStatus", downloadStatus);
        values.put("question", gson.toJson(question));
        return values;
    }
}
