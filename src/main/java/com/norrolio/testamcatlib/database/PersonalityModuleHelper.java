/*
 * Stores personality-module questions in the personalityTable SQLite table, reads them back as
 * Question objects, and tracks each row's answer state. Every method follows the same sequence:
 * initializeDatabaseManager, then openDatabase on the shared DatabaseManager, then the work, then
 * closeDatabase in a finally block. That pairing keeps the manager's open counter balanced even
 * when the work throws. Questions enter through insertPersonalityModuleData with answerStatus 2,
 * the update methods change answerStatus and selectedAnswer by sid, and the fetch methods select
 * rows by answerStatus and optionally lang_code. Gson serializes the questionStatement list and
 * parses stored answers.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds only static methods and no fields; any sharing of the database between calls goes through
 * the DatabaseManager singleton and its open counter.
 */
public class PersonalityModuleHelper {
    /**
     * Writes one personalityTable row per question, in list order, and returns the row id from the
     * last insert only. SQLiteDatabase.insert returns -1 for a row that fails, so only the final
     * row's outcome reaches the caller. No transaction wraps the loop, so rows inserted before an
     * exception stay in the table.
     */
    public static long insertPersonalityModuleData(Context context,
                                   ArrayList<Question> questionList, String lang_code) {

        SQLiteDatabase dataBase = null;
        long row;
        Gson gson = new Gson();

        // Creates the manager and its helper only on the first call in the process; later calls
        // leave them unchanged. openDatabase asks the helper for a writable database only when the
        // counter goes from 0 to 1, otherwise it returns the one already open.
        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            // Starting at 0 means an empty question list inserts nothing and returns 0.
            row = 0;
            ContentValues contentValues;
            for (int i = 0; i < questionList.size(); i++) {
                contentValues = new ContentValues();
                Question question = questionList.get(i);

                contentValues.put("questionNumber", question.getQuestionNumber());
                contentValues.put("numOptions", question.getNumOptions());
                contentValues.put("numStatements", question.getNumStatements());

                // optionA to optionE get toString called with no null check, so each must be
                // non-null or the loop stops with a NullPointerException. The fetch methods turn
                // these strings back into TagData with TagData.fromJson.
                contentValues.put("optionA", question.getOptionA().toString());
                contentValues.put("optionB", question.getOptionB().toString());
                contentValues.put("optionC", question.getOptionC().toString());
                contentValues.put("optionD", question.getOptionD().toString());
                contentValues.put("optionE", question.getOptionE().toString());

                // optionF to optionI are optional: a null option leaves its key out of the
                // ContentValues, so the insert does not set that column. The fetch methods in this
                // class restore only optionA to optionE.
                if (question.getOptionF() != null)
                    contentValues.put("optionF", question.getOptionF().toString());
                if (question.getOptionG() != null)
                    contentValues.put("optionG", question.getOptionG().toString());
                if (question.getOptionH() != null)
                    contentValues.put("optionH", question.getOptionH().toString());
                if (question.getOptionI() != null)
                    contentValues.put("optionI", question.getOptionI().toString());

                contentValues.put("statementA", question.getStatementA());
                contentValues.put("statementB", question.getStatementB());
                contentValues.put("statementC", question.getStatementC());
                contentValues.put("statementD", question.getStatementD());
                contentValues.put("statementE", question.getStatementE());

                contentValues.put("sid", question.getSid());
                contentValues.put("subCategoryId", question.getSubCategoryId());
                contentValues.put("questionCode", question.getQuestionCode());
                contentValues.put("directions", question.getDirections());
                // The statement list is saved as a Gson JSON string; the fetch methods parse it
                // back with a TypeToken for ArrayList<TagData>.
                contentValues.put("questionStatement", gson.toJson(question.getQuestionStatement()));

                contentValues.put("questionType", question.getQuestionType());
                contentValues.put("modifyDate", question.getModifyDate());
                contentValues.put("subCategoryName", question.getSubCategoryName());
                contentValues.put("categoryName", question.getCategoryName());
                contentValues.put("languageId", question.getLanguageId());

                // Every inserted row starts with answerStatus 2, so fetchPendingQuestionList with
                // status 2 returns newly inserted questions until one of the update methods
                // changes their status.
                contentValues.put("answerStatus", 2);
                // Tagging each row with the caller's language code is what lets the
                // language-filtered fetchPendingQuestionList separate rows stored for different
                // languages.
                contentValues.put("lang_code", lang_code);

                // Overwritten on each pass, so after the loop it holds only the last insert's
                // result; earlier ids are only logged.
                row = dataBase.insert("personalityTable", null, contentValues);
                AMLog.d("row's number personality : " + row);
            }

        } finally {
            // Gives back the count taken by openDatabase above; the database itself is closed only
            // when no other call still holds it open.
            DatabaseManager.getInstance().closeDatabase();
        }

        return row;
    }

    /**
     * Returns every row in personalityTable, across all languages and answer states, as Question
     * objects in query order; an empty table gives an empty list, never null.
     */
    public static ArrayList<Question> fetchPersonalityModuleDetails(Context context) {

        ArrayList<Question> questionList = new ArrayList<Question>();

        SQLiteDatabase dataBase = null;

        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            cursor = dataBase.query("personalityTable", null, null, null, null, null, null);

            // Checking getCount first lets an empty result skip the do-while, whose body would
            // otherwise read column values before any row check.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Question question = new Question();
                    question.setQuestionNumber(cursor.getInt(cursor.getColumnIndex("questionNumber")));
                    question.setNumOptions(cursor.getInt(cursor.getColumnIndex("numOptions")));
                    question.setNumStatements(cursor.getInt(cursor.getColumnIndex("numStatements")));

                    // Each option column is parsed back from the string written by toString during
                    // insert.
                    question.setOptionA(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionA"))));
                    question.setOptionB(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionB"))));
                    question.setOptionC(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionC"))));
                    question.setOptionD(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionD"))));
                    question.setOptionE(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionE"))));

                    question.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));

                    question.setStatementA(cursor.getString(cursor.getColumnIndex("statementA")));
                    question.setStatementB(cursor.getString(cursor.getColumnIndex("statementB")));
                    question.setStatementC(cursor.getString(cursor.getColumnIndex("statementC")));
                    question.setStatementD(cursor.getString(cursor.getColumnIndex("statementD")));
                    question.setStatementE(cursor.getString(cursor.getColumnIndex("statementE")));
                    // sid is read as an int; the update methods match rows by this same column.
                    question.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    question.setSubCategoryId((cursor.getString(cursor.getColumnIndex("subCategoryId"))));
                    question.setQuestionCode(cursor.getString(cursor.getColumnIndex("questionCode")));
                    question.setDirections(cursor.getString(cursor.getColumnIndex("directions")));

                    // The anonymous TypeToken subclass keeps the generic type ArrayList<TagData>,
                    // so Gson builds TagData elements instead of generic maps; a null column value
                    // gives a null list.
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<TagData>>() {
                    }.getType();
                    ArrayList<TagData> data = gson.fromJson(cursor.getString(cursor.getColumnIndex("questionStatement")), listType);
                    question.setQuestionStatement(data);

                    question.setQuestionType(cursor.getInt(cursor.getColumnIndex("questionType")));
                    question.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    question.setSubCategoryName(cursor.getString(cursor.getColumnIndex("subCategoryName")));
                    question.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    question.setLanguageId(cursor.getInt(cursor.getColumnIndex("languageId")));
                    questionList.add(question);

                } while (cursor.moveToNext());

                cursor.close();
            }
        } finally {
            // Runs whether the loop finished or a getter threw, releasing the cursor and then the
            // manager's count in that order.
            if (cursor != null) cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return questionList;

    }

    /**
     * Sets answerStatus on rows whose sid equals question_number; the parameter is compared
     * against sid, not questionNumber. If no row has that sid, the update changes nothing and no
     * error is raised, since its returned row count is ignored.
     */
    public static void updateQuestionStatus(Context context, int question_number, int attemptStatus) {
        SQLiteDatabase dataBase = null;
        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("answerStatus", attemptStatus);
            //Which row to update, based on the sid
            dataBase.update("personalityTable", values, "sid" + " =  ? ", new String[]{String.valueOf(question_number)});

        } finally {

            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes selectedAnswer and answerStatus in one update on rows whose sid equals
     * question_number. fetchPersonalityAnswerList parses selectedAnswer with Gson as an Answer, so
     * answer must be the JSON form of an Answer for that read to succeed.
     */
    public static void updateAnswerAndStatus(Context context, int question_number, String answer, int attemptStatus) {
        SQLiteDatabase dataBase = null;
        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("selectedAnswer", answer);
            values.put("answerStatus", attemptStatus);
            //Which row to update, based on the sid
            dataBase.update("personalityTable", values, "sid" + " = ? ", new String[]{String.valueOf(question_number)});

        } finally {

            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Returns rows matching both the answer status and the language code. For example,
     * answerStatus 2 and lang_code "en" bind the arguments {"2", "en"} to the two placeholders,
     * because selection arguments are always passed as strings; rows inserted with that code and
     * not yet updated then match.
     */
    public static ArrayList<Question> fetchPendingQuestionList(Context context, int answerStatus, String lang_code) {
        ArrayList<Question> questionList = new ArrayList<Question>();

        SQLiteDatabase dataBase = null;

        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            //passing lang code to get list of selected language
            cursor = dataBase.query("personalityTable", null, "answerStatus" + " = ?  AND " + "lang_code" + " = ? ", new String[]{String.valueOf(answerStatus), lang_code}, null, null, null);

            // Same empty-result guard as above: no matching rows returns an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Question question = new Question();
                    question.setQuestionNumber(cursor.getInt(cursor.getColumnIndex("questionNumber")));
                    question.setNumOptions(cursor.getInt(cursor.getColumnIndex("numOptions")));
                    question.setNumStatements(cursor.getInt(cursor.getColumnIndex("numStatements")));

                    question.setOptionA(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionA"))));
                    question.setOptionB(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionB"))));
                    question.setOptionC(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionC"))));
                    question.setOptionD(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionD"))));
                    question.setOptionE(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionE"))));

                    question.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));

                    question.setStatementA(cursor.getString(cursor.getColumnIndex("statementA")));
                    question.setStatementB(cursor.getString(cursor.getColumnIndex("statementB")));
                    question.setStatementC(cursor.getString(cursor.getColumnIndex("statementC")));
                    question.setStatementD(cursor.getString(cursor.getColumnIndex("statementD")));
                    question.setStatementE(cursor.getString(cursor.getColumnIndex("statementE")));
                    question.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    question.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));
                    question.setQuestionCode(cursor.getString(cursor.getColumnIndex("questionCode")));
                    question.setDirections(cursor.getString(cursor.getColumnIndex("directions")));

                    // Parsed per row just as in fetchPersonalityModuleDetails, so both methods
                    // yield Question objects with identical fields for the same row.
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<TagData>>() {
                    }.getType();
                    ArrayList<TagData> data = gson.fromJson(cursor.getString(cursor.getColumnIndex("questionStatement")), listType);
                    question.setQuestionStatement(data);

                    question.setQuestionType(cursor.getInt(cursor.getColumnIndex("questionType")));
                    question.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    question.setSubCategoryName(cursor.getString(cursor.getColumnIndex("subCategoryName")));
                    question.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    question.setLanguageId(cursor.getInt(cursor.getColumnIndex("languageId")));
                    questionList.add(question);

                } while (cursor.moveToNext());

                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return questionList;
    }

    /**
     * Same as the language-filtered overload but with no lang_code condition, so rows of every
     * language with the given status are returned.
     */
    public static ArrayList<Question> fetchPendingQuestionList(Context context, int answerStatus) {
        ArrayList<Question> questionList = new ArrayList<Question>();

        SQLiteDatabase dataBase = null;

        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            // Only one placeholder here; the status is again bound as its string form, such as "2"
            // for 2.
            cursor = dataBase.query("personalityTable", null, "answerStatus" + " = ? ", new String[]{String.valueOf(answerStatus)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Question question = new Question();
                    question.setQuestionNumber(cursor.getInt(cursor.getColumnIndex("questionNumber")));
                    question.setNumOptions(cursor.getInt(cursor.getColumnIndex("numOptions")));
                    question.setNumStatements(cursor.getInt(cursor.getColumnIndex("numStatements")));

                    question.setOptionA(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionA"))));
                    question.setOptionB(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionB"))));
                    question.setOptionC(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionC"))));
                    question.setOptionD(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionD"))));
                    question.setOptionE(TagData.fromJson(cursor.getString(cursor.getColumnIndex("optionE"))));

                    question.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));

                    question.setStatementA(cursor.getString(cursor.getColumnIndex("statementA")));
                    question.setStatementB(cursor.getString(cursor.getColumnIndex("statementB")));
                    question.setStatementC(cursor.getString(cursor.getColumnIndex("statementC")));
                    question.setStatementD(cursor.getString(cursor.getColumnIndex("statementD")));
                    question.setStatementE(cursor.getString(cursor.getColumnIndex("statementE")));
                    question.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    question.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));
                    question.setQuestionCode(cursor.getString(cursor.getColumnIndex("questionCode")));
                    question.setDirections(cursor.getString(cursor.getColumnIndex("directions")));

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<TagData>>() {
                    }.getType();
                    ArrayList<TagData> data = gson.fromJson(cursor.getString(cursor.getColumnIndex("questionStatement")), listType);
                    question.setQuestionStatement(data);

                    question.setQuestionType(cursor.getInt(cursor.getColumnIndex("questionType")));
                    question.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    question.setSubCategoryName(cursor.getString(cursor.getColumnIndex("subCategoryName")));
                    question.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    question.setLanguageId(cursor.getInt(cursor.getColumnIndex("languageId")));
                    questionList.add(question);

                } while (cursor.moveToNext());

                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return questionList;
    }

    public static ArrayList<Answer> fetchPersonalityAnswerList(Context context, int answerStatus) {
        ArrayList<Answer> answerArrayList = new ArrayList<Answer>();
        // Kept in one local constant because the same name is used for the projection and for
        // getColumnIndex, and the two must agree.
        final String COLUMN_ANSWER_CHOSEN = "selectedAnswer";
        SQLiteDatabase dataBase = null;

        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            // The projection asks for selectedAnswer alone, so no other column is available on
            // this cursor.
            cursor = dataBase.query("personalityTable", new String[]{COLUMN_ANSWER_CHOSEN}, "answerStatus" + " = ? ", new String[]{String.valueOf(answerStatus)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // getString gives null for a NULL column value, and Gson.fromJson then returns
                    // null, so a matching row whose selectedAnswer was never written adds a null
                    // entry to the list.
                    String answer = cursor.getString(cursor.getColumnIndex(COLUMN_ANSWER_CHOSEN));
                    Answer ans = new Gson().fromJson(answer, Answer.class);
                    answerArrayList.add(ans);

                } while (cursor.moveToNext());
                cursor.close();
            }

        } finally {
            if (cursor != null) cursor.close();
            DatabaseManager.getInstance().closeDatabase();

        }
        return answerArrayList;
    }

    /**
     * Deletes every row of personalityTable for all languages and statuses; the table itself
     * remains, so insertPersonalityModuleData can refill it afterwards.
     */
    public static void clearQuestions(Context context) {
        SQLiteDatabase dataBase = null;

        DatabaseManager.initializeDatabaseManager(context);
        dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.execSQL("delete from personalityTable");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }
}
