package com.norrolio.testamcatlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.testamcatlib.model.SJTAnimationQuestion;

import java.util.ArrayList;

/**
 * Static access to sjtQuestionDetailTable, the SJT animation questions the SJT download fills.
 * Their scenes and characters go to sjtTableScene and sjtTableCharacter under the same sid.
 */
public class SJTDatabaseHelper {

    /**
     * The stored questions in the order they were added; empty when none are downloaded.
     */
    public static ArrayList<SJTAnimationQuestion> fetchSJTAnimationQuestionList(Context context) {
        ArrayList<SJTAnimationQuestion> questions = new ArrayList<>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("sjtQuestionDetailTable", null, null, null, null, null, "pid");
            while (cursor.moveToNext()) {
                questions.add(UserDatabaseHelper.fromRow(cursor, SJTAnimationQuestion.class));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return questions;
    }
}
