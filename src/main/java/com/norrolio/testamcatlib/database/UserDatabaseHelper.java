package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.UserDetails;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Static access to the login and test-state tables. Each model is kept as Gson JSON in the "data"
 * column, and a fetch puts the row id into the model's "pid" field. The single-row tables are
 * replaced on every insert, so a fetch reads the object stored last, or null when there is none.
 * Like PersonalityModuleHelper, every method releases the shared database in a finally block.
 */
public class UserDatabaseHelper {

    /**
     * Module rows of the svar-id login and of an AMCAT test. ModuleListingActivity and the module
     * screens ask for MODULE_TYPE_AMCAT_TEST (2).
     */
    private static final int MODULE_TYPE_SVAR_LOGIN = 1;
    private static final int MODULE_TYPE_AMCAT_TEST = 2;

    private static final Gson gson = new Gson();

    public static void emptyTableDataDB(Context context, String tableName) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            emptyTableDataDB(dataBase, tableName);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * For callers that already hold the open database, such as TestUtil.emptyDatabase.
     */
    public static void emptyTableDataDB(SQLiteDatabase dataBase, String tableName) {
        int rows = dataBase.delete(tableName, null, null);
        AMLog.d("rows deleted from " + tableName + " : " + rows);
    }

    public static void insertAuthDetailsInDB(Context context, AuthDetails authDetails) {
        replaceData(context, "tblAuthDetails", authDetails, new ContentValues());
    }

    public static AuthDetails fetchAuthDetailDB(Context context) {
        return fetchLast(context, "tblAuthDetails", AuthDetails.class);
    }

    public static void insertUserDetailsInDB(Context context, UserDetails userDetails) {
        replaceData(context, "tblUserDetails", userDetails, new ContentValues());
    }

    public static void updateUserDetails(Context context, UserDetails userDetails) {
        replaceData(context, "tblUserDetails", userDetails, new ContentValues());
    }

    public static UserDetails fetchUserDetailDB(Context context) {
        return fetchLast(context, "tblUserDetails", UserDetails.class);
    }

    /**
     * Stores the user with the amcatId the server gave the new or resumed test and returns the
     * stored copy. The id is set on the JSON, so the given object keeps its old value.
     */
    public static UserDetails updateAmcatIdUserDetail(Context context, UserDetails userDetails, String amcatId) {
        JsonObject jsonObject = gson.toJsonTree(userDetails).getAsJsonObject();
        jsonObject.addProperty("amcatId", amcatId);
        ContentValues values = new ContentValues();
        values.put("data", jsonObject.toString());
        replaceRow(context, "tblUserDetails", values);
        return fetchUserDetailDB(context);
    }

    public static void insertConfigEntitiesInDB(Context context, ConfigEntity configEntity) {
        replaceData(context, "tblConfigEntities", configEntity, new ContentValues());
    }

    public static ConfigEntity fetchConfigEntityDetailDB(Context context) {
        return fetchLast(context, "tblConfigEntities", ConfigEntity.class);
    }

    public static void insertProctoringDetailsInDB(Context context, ProctoringDetail proctoringDetail) {
        replaceData(context, "tblProctoringDetail", proctoringDetail, new ContentValues());
    }

    public static ProctoringDetail fetchProctoringDetailDB(Context context) {
        return fetchLast(context, "tblProctoringDetail", ProctoringDetail.class);
    }

    /**
     * moduleInfoPid is the tblModuleInfo row of the svar module. Returns the new row id, which the
     * callers set as the detail's pid.
     */
    public static int insertSvarDetailInDB(Context context, SvarDetail svarDetail, long moduleInfoPid) {
        ContentValues values = new ContentValues();
        values.put("moduleInfoPid", moduleInfoPid);
        return (int) replaceData(context, "tblSvarDetails", svarDetail, values);
    }

    public static SvarDetail fetchSvarDetailDB(Context context) {
        return fetchLast(context, "tblSvarDetails", SvarDetail.class);
    }

    public static void insertCandidateDetailsIntoDB(Context context, CandidateDetails candidateDetails) {
        replaceData(context, "tblCandidateDetails", candidateDetails, new ContentValues());
    }

    public static CandidateDetails fetchCandidateDetails(Context context) {
        return fetchLast(context, "tblCandidateDetails", CandidateDetails.class);
    }

    public static void insertAutoLoginDataInDB(Context context, AutoLoginData autoLoginData) {
        replaceData(context, "tblAutoLoginData", autoLoginData, new ContentValues());
    }

    public static AutoLoginData fetchAutoLoginData(Context context) {
        return fetchLast(context, "tblAutoLoginData", AutoLoginData.class);
    }

    /**
     * Keeps the answer sent last until the server accepts it; MultiChatActivity empties the table
     * on success and resends fetchAnswer on a retry. The response text has a column of its own,
     * because a map response would not come back as the same type from JSON.
     */
    public static void insertAnswerIntoDB(Context context, Answer answer) {
        ContentValues values = new ContentValues();
        values.put("sid", answer.getSid());
        values.put("answerResponse", answer.getAnswerResponse());
        replaceData(context, "tblAmcatAnswer", answer, values);
    }

    public static Answer fetchAnswer(Context context) {
        Answer answer = null;
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("tblAmcatAnswer", null, null, null, null, null, "pid DESC", "1");
            if (cursor.moveToFirst()) {
                answer = gson.fromJson(cursor.getString(cursor.getColumnIndex("data")), Answer.class);
                answer.setAnswerResponse(cursor.getString(cursor.getColumnIndex("answerResponse")));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return answer;
    }

    /**
     * Returns the new row id, which the callers set as the status's pid.
     */
    public static long insertResumeStatusIntoDB(Context context, ResumeStatus resumeStatus) {
        return replaceData(context, "tblAmcatTestResumeStatus", resumeStatus, new ContentValues());
    }

    /**
     * Overwrites the stored status in place, so its pid stays, and returns the stored copy. With
     * no status stored yet, it is inserted.
     */
    public static ResumeStatus updateResumeStatus(Context context, ResumeStatus resumeStatus) {
        ContentValues values = new ContentValues();
        values.put("data", gson.toJson(resumeStatus));
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            if (dataBase.update("tblAmcatTestResumeStatus", values, null, null) == 0) {
                dataBase.insert("tblAmcatTestResumeStatus", null, values);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return fetchResumeStatus(context);
    }

    public static ResumeStatus fetchResumeStatus(Context context) {
        return fetchLast(context, "tblAmcatTestResumeStatus", ResumeStatus.class);
    }

    /**
     * Stores the module of a svar-id login and returns its row id.
     */
    public static long insertModuleInfoDB(Context context, ModuleInfo moduleInfo) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            return dataBase.insert("tblModuleInfo", null, moduleValues(moduleInfo, MODULE_TYPE_SVAR_LOGIN));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Adds the chosen modules of an AMCAT test in list order, which fetchAllModuleType keeps. A
     * test whose modules are still to be chosen (null) adds none.
     */
    public static void insertModuleInfoAmcatTestDB(Context context, ArrayList<ModuleInfo> moduleInfos) {
        if (moduleInfos == null) {
            return;
        }
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            for (ModuleInfo moduleInfo : moduleInfos) {
                dataBase.insert("tblModuleInfo", null, moduleValues(moduleInfo, MODULE_TYPE_AMCAT_TEST));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Overwrites the stored rows of these modules, matched by module id. A module with no row yet
     * is added.
     */
    public static void updateModuleInfoAmcatTestDB(Context context, ArrayList<ModuleInfo> moduleInfos) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            for (ModuleInfo moduleInfo : moduleInfos) {
                ContentValues values = moduleValues(moduleInfo, MODULE_TYPE_AMCAT_TEST);
                if (dataBase.update("tblModuleInfo", values, "moduleId = ? AND testType = ?",
                        new String[]{String.valueOf(moduleInfo.getModuleId()), String.valueOf(MODULE_TYPE_AMCAT_TEST)}) == 0) {
                    dataBase.insert("tblModuleInfo", null, values);
                }
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes each module's own status to its row, for example after ModuleInfo.updateModuleStatus
     * derived them from a resume status.
     */
    public static void updateModuleInfoModuleStatus(Context context, ArrayList<ModuleInfo> moduleInfos) {
        for (ModuleInfo moduleInfo : moduleInfos) {
            updateModuleInfoModuleStatus(context, moduleInfo.getModuleId(), moduleInfo.getModuleStatus());
        }
    }

    /**
     * Sets the status on every stored row of the module, svar-login or AMCAT test.
     */
    public static void updateModuleInfoModuleStatus(Context context, int moduleId, ModuleStatus moduleStatus) {
        for (ModuleInfo moduleInfo : fetchModules(null, context, "moduleId = ?", new String[]{String.valueOf(moduleId)})) {
            moduleInfo.setModuleStatus(moduleStatus);
            updateModuleData(context, moduleInfo);
        }
    }

    /**
     * Returns the number of rows changed, 0 when the module is not stored.
     */
    public static int updateModuleInfoDefaultLanguage(Context context, int moduleId, String languageCode) {
        int rows = 0;
        for (ModuleInfo moduleInfo : fetchModules(null, context, "moduleId = ?", new String[]{String.valueOf(moduleId)})) {
            moduleInfo.setDefaultLanguage(languageCode);
            rows += updateModuleData(context, moduleInfo);
        }
        return rows;
    }

    /**
     * One module of the given type, matched by its module id, or by its row id when byPid is true.
     * A null dataBase opens the shared one. Returns null when no row matches.
     */
    public static ModuleInfo fetchModuleInfoDB(SQLiteDatabase dataBase, Context context, long id, int moduleType, boolean byPid) {
        String selection = (byPid ? "pid" : "moduleId") + " = ? AND testType = ?";
        ArrayList<ModuleInfo> moduleInfos = fetchModules(dataBase, context, selection,
                new String[]{String.valueOf(id), String.valueOf(moduleType)});
        return moduleInfos.isEmpty() ? null : moduleInfos.get(0);
    }

    /**
     * Every module of the given type, in the order stored.
     */
    public static ArrayList<ModuleInfo> fetchAllModuleType(Context context, int moduleType) {
        return fetchModules(null, context, "testType = ?", new String[]{String.valueOf(moduleType)});
    }

    private static ArrayList<ModuleInfo> fetchModules(SQLiteDatabase dataBase, Context context, String selection, String[] selectionArgs) {
        ArrayList<ModuleInfo> moduleInfos = new ArrayList<>();
        boolean isOwnDatabase = dataBase == null;
        if (isOwnDatabase) {
            DatabaseManager.initializeDatabaseManager(context);
            dataBase = DatabaseManager.getInstance().openDatabase();
        }
        try {
            Cursor cursor = dataBase.query("tblModuleInfo", null, selection, selectionArgs, null, null, "pid");
            while (cursor.moveToNext()) {
                moduleInfos.add(fromRow(cursor, ModuleInfo.class));
            }
            cursor.close();
        } finally {
            if (isOwnDatabase) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return moduleInfos;
    }

    /**
     * Writes the module back to the row it was fetched from, found by the pid fromRow gave it.
     */
    private static int updateModuleData(Context context, ModuleInfo moduleInfo) {
        ContentValues values = new ContentValues();
        values.put("data", gson.toJson(moduleInfo));
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            return dataBase.update("tblModuleInfo", values, "pid = ?", new String[]{String.valueOf(moduleInfo.getPid())});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static ContentValues moduleValues(ModuleInfo moduleInfo, int moduleType) {
        ContentValues values = new ContentValues();
        values.put("moduleId", moduleInfo.getModuleId());
        values.put("testType", moduleType);
        values.put("data", gson.toJson(moduleInfo));
        return values;
    }

    /**
     * Empties a single-row table and stores the model there with the given extra columns. Returns
     * the new row id.
     */
    private static long replaceData(Context context, String tableName, Object model, ContentValues values) {
        values.put("data", gson.toJson(model));
        return replaceRow(context, tableName, values);
    }

    private static long replaceRow(Context context, String tableName, ContentValues values) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            dataBase.delete(tableName, null, null);
            return dataBase.insert(tableName, null, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static <T> T fetchLast(Context context, String tableName, Class<T> type) {
        T model = null;
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query(tableName, null, null, null, null, null, "pid DESC", "1");
            if (cursor.moveToFirst()) {
                model = fromRow(cursor, type);
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return model;
    }

    /**
     * Rebuilds the model of the cursor's current row from its "data" JSON, with the row id as
     * "pid". A model without a pid field ignores it.
     */
    static <T> T fromRow(Cursor cursor, Class<T> type) {
        JsonObject jsonObject = JsonParser.parseString(cursor.getString(cursor.getColumnIndex("data"))).getAsJsonObject();
        jsonObject.addProperty("pid", cursor.getLong(cursor.getColumnIndex("pid")));
        return gson.fromJson(jsonObject, type);
    }
}
