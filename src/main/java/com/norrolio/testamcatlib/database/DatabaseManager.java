package com.norrolio.testamcatlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrolio.testamcatlib.application.TestAmcatLibApp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted owner of one shared database handle. Every openDatabase call must be paired
 * with exactly one closeDatabase call.
 */
public class DatabaseManager {
	private SQLiteDatabase databaseInstance;
	private static DatabaseManager instance;
	// Counter to check open database
	private AtomicInteger	openDbCount	= new AtomicInteger();
	private static SQLiteOpenHelper helperInstance;

	// Synchronized on DatabaseManager class to avoid multiple helper class instance.
	public static void initializeDatabaseManager(Context context) {
		synchronized (DatabaseManager.class) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager();
					// The helper is built once, from TestAmcatLibApp's context, and later calls
					// keep that first helper.
					helperInstance = DataBase.getDatabaseInstance(TestAmcatLibApp.getContext());
				}
			}
		}
	}

	// synchronized on DatabaseManager class to avoid multiple getInstance call.
	public static DatabaseManager getInstance() {
		DatabaseManager current;
		synchronized (DatabaseManager.class) {
			synchronized (DatabaseManager.class) {
				current = instance;
				if (current == null) {
					throw new IllegalStateException("DatabaseManager" + " is not initialized, call initialize(..) method first.");
				}
			}
		}
		return current;
	}

	// synchronized on keyword is used to avoid call at the same time.
	public synchronized SQLiteDatabase openDatabase() {
		// Only the first opener since the last full close fetches the handle. Nested callers get
		// the same handle back.
		if (openDbCount.incrementAndGet() == 1) {
			databaseInstance = helperInstance.getWritableDatabase();
		}
		return databaseInstance;
	}

	// Decrement the open db counter and close the database when it reaches zero.
	public synchronized void closeDatabase() {
		if (openDbCount.decrementAndGet() == 0) {
			databaseInstance.close();
		}
	}
	/**
	 * Requires prior initialization. After this, getInstance throws until
	 * initializeDatabaseManager runs again.
	 */
	public static void cleanDatabase() {
		instance.databaseInstance = null;
		instance = null;
		helperInstance = null;
	}
}
