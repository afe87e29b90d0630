package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

import java.util.Map;

/**
 * Static access to tblRegistrationForm, the registration form last submitted, kept so that
 * RegistrationActivity can resubmit it. One row per map entry.
 */
public class RegistrationFormHelper {

    /**
     * Adds the entries in map order. RegistrationActivity empties the table first.
     */
    public static void insertRegistrationFormResult(Context context, MyLinkedHashMap<String, String> formResult) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            for (Map.Entry<String, String> entry : formResult.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("formKey", entry.getKey());
                values.put("formValue", entry.getValue());
                dataBase.insert("tblRegistrationForm", null, values);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The stored entries in the order they were added; an empty map when nothing is stored.
     */
    public static MyLinkedHashMap<String, String> fetchRegistrationFormResult(Context context) {
        MyLinkedHashMap<String, String> formResult = new MyLinkedHashMap<>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("tblRegistrationForm", null, null, null, null, null, "pid");
            while (cursor.moveToNext()) {
                formResult.put(cursor.getString(cursor.getColumnIndex("formKey")), cursor.getString(cursor.getColumnIndex("formValue")));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return formResult;
    }
}
