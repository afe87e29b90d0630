package com.norrolio.testamcatlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite file. Model objects are kept as Gson JSON in a "data" column; the columns
 * beside it are the ones some query filters or updates on. DatabaseManager keeps the helper this
 * class hands out, so no instance is cached here.
 */
public class DataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "testamcat.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] CREATE_TABLES = {
            // login and test state, one row each except tblModuleInfo
            "CREATE TABLE tblAuthDetails (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblUserDetails (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblConfigEntities (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblProctoringDetail (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblSvarDetails (pid INTEGER PRIMARY KEY AUTOINCREMENT, moduleInfoPid INTEGER, data TEXT)",
            // testType 1 is the svar-login module, 2 a module of the AMCAT test
            "CREATE TABLE tblModuleInfo (pid INTEGER PRIMARY KEY AUTOINCREMENT, moduleId INTEGER, testType INTEGER, data TEXT)",
            "CREATE TABLE tblAmcatTestResumeStatus (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblCandidateDetails (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblAmcatAnswer (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, answerResponse TEXT, data TEXT)",
            "CREATE TABLE tblRegistrationForm (pid INTEGER PRIMARY KEY AUTOINCREMENT, formKey TEXT, formValue TEXT)",
            "CREATE TABLE tblAutoLoginData (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblInstruction (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblAmcatBaseUrl (pid INTEGER PRIMARY KEY AUTOINCREMENT, region TEXT, AndroidBackendApiUrl TEXT,"
                    + " EUAmcat TEXT, GlobalAMCAT TEXT, ChinaAMCAT TEXT)",
            "CREATE TABLE tblAmcatScore (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE tblLogs (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, logType TEXT, extra TEXT,"
                    + " isSvarLogin INTEGER, amcatId TEXT, logTime INTEGER)",
            // questions; the columns of personalityTable are the ones PersonalityModuleHelper uses
            "CREATE TABLE personalityTable (pid INTEGER PRIMARY KEY AUTOINCREMENT, questionNumber INTEGER, numOptions INTEGER,"
                    + " numStatements INTEGER, optionA TEXT, optionB TEXT, optionC TEXT, optionD TEXT, optionE TEXT, optionF TEXT,"
                    + " optionG TEXT, optionH TEXT, optionI TEXT, statementA TEXT, statementB TEXT, statementC TEXT, statementD TEXT,"
                    + " statementE TEXT, sid INTEGER, subCategoryId TEXT, questionCode TEXT, directions TEXT, questionStatement TEXT,"
                    + " questionType INTEGER, modifyDate TEXT, subCategoryName TEXT, categoryName TEXT, languageId INTEGER,"
                    + " answerStatus INTEGER, lang_code TEXT, selectedAnswer TEXT)",
            "CREATE TABLE MCQ_QUESTION (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, questionNumber INTEGER, moduleId TEXT,"
                    + " downloadStatus INTEGER, question TEXT)",
            // video interview and svar CBT questions; AudioDownloadTask updates the last three columns
            "CREATE TABLE PreloadQuestion (pid INTEGER PRIMARY KEY AUTOINCREMENT, QuestionNumber INTEGER, ModuleId TEXT,"
                    + " QuestionSid INTEGER, AssetDownloadStatus INTEGER, Question TEXT)",
            "CREATE TABLE AnswerUpload (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, moduleId TEXT, answerNo INTEGER,"
                    + " filePath TEXT, uploadStatus INTEGER, uploadRetryCount INTEGER, answer TEXT)",
            "CREATE TABLE autoProc (pid INTEGER PRIMARY KEY AUTOINCREMENT, dataType TEXT, uploadStatus TEXT, data TEXT)",
            "CREATE TABLE audioFiles (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE svarQuestionDetail (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE svarSectionDetail (pid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)",
            "CREATE TABLE sjtQuestionDetailTable (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, moduleId TEXT, data TEXT)",
            "CREATE TABLE sjtTableCharacter (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, data TEXT)",
            "CREATE TABLE sjtTableScene (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, data TEXT)"
    };

    private DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SQLiteOpenHelper getDatabaseInstance(Context context) {
        return new DataBase(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    /**
     * Version 1 is the only schema, so there is nothing to migrate yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
