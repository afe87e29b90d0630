package com.norrolio.testamcatlib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.TestAppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The database manager keeps its helper across tests; start from one built for this app.
        DatabaseManager.initializeDatabaseManager(app);
        DatabaseManager.cleanDatabase();
        TestAmcatLibApp.setLanguageData(null);
        TestAmcatLibApp.setEnglishLanguageData(null);
    }

    @Test
    public void findStringPrefersServerStringThenStoredEnglishThenResource() {
        assertEquals(app.getString(R.string.ok), CommonUtils.findString("ok", R.string.ok));

        CommonUtils.saveStringDataIntoSharedPreference(app, "languageStringsDataEnglish", "{\"ok\":\"Okay\"}");
        assertEquals("Okay", CommonUtils.findString("ok", R.string.ok));

        HashMap<String, String> serverStrings = new HashMap<>();
        serverStrings.put("ok", "D'accord");
        TestAmcatLibApp.setLanguageData(serverStrings);
        assertEquals("D'accord", CommonUtils.findString("ok", R.string.ok));
        // A key the server does not know still comes from the resources.
        assertEquals(app.getString(R.string.btnTextOK), CommonUtils.findString("btnTextOK", R.string.btnTextOK));
    }

    @Test
    public void storedAuthExpiryDecidesWhereTheSplashGoes() throws Exception {
        TestAppStatus testAppStatus = new TestAppStatus(false, ModuleListingActivity.class.getName());
        testAppStatus.setLauncherActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(app);
        long hour = TimeUnit.HOURS.toMillis(1);

        Intent next = routeFromSplash(new Date(System.currentTimeMillis() + hour));
        assertEquals(ModuleListingActivity.class.getName(), next.getComponent().getClassName());

        next = routeFromSplash(new Date(System.currentTimeMillis() - hour));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private Intent routeFromSplash(Date expiresOn) throws Exception {
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiresOn);
        UserDatabaseHelper.insertAuthDetailsInDB(app, AuthDetails.parseAuthDetails(new CustomJsonObject(
                "{\"apiToken\":\"token\",\"apiSecret\":\"secret\",\"userType\":\"Candidate\",\"expiresOn\":\"" + expires + "\"}")));
        ActivityController<SvarSplashActivity> controller = Robolectric.buildActivity(SvarSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        assertNotNull(next);
        return next;
    }

    @Test
    public void saveLogIntoDBWritesARowForTheLoggingService() {
        long before = System.currentTimeMillis();
        CommonUtils.saveLogIntoDB(app, "Module Listing", "Starting test", "info", "module 7", true, "12345");

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = database.query("tblLogs", null, "amcatId = ?", new String[]{"12345"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Module Listing", cursor.getString(cursor.getColumnIndexOrThrow("title")));
            assertEquals("Starting test", cursor.getString(cursor.getColumnIndexOrThrow("message")));
            assertEquals("info", cursor.getString(cursor.getColumnIndexOrThrow("logType")));
            assertEquals("module 7", cursor.getString(cursor.getColumnIndexOrThrow("extra")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("isSvarLogin")));
            assertTrue(cursor.getLong(cursor.getColumnIndexOrThrow("logTime")) >= before);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void myLinkedHashMapReadsEntriesByInsertionPosition() {
        MyLinkedHashMap<String, String> map = CommonUtils.getKeyValMapFromSplit("3|Delhi, 1|Pune,2|Goa", ",", "\\|");
        assertEquals("3", map.getKey(0));
        assertEquals("Pune", map.getValue(1));
        assertEquals("2", map.getKey(2));
        assertNull(map.getKey(3));
    }

    @Test
    public void waveHeaderIsA44ByteRiffHeaderForTheGivenSizes() throws Exception {
        File wav = new File(app.getFilesDir(), "header.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            // 10 s of 8 kHz mono 16-bit audio, as the recorder views write it.
            AudioRecoderUtil.WriteWaveFileHeader(out, 160000, 160036, 8000, 1, 16000, 16);
        }
        byte[] header = Files.readAllBytes(wav.toPath());
        assertEquals(44, header.length);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOfRange(header, 0, 4));
        assertEquals(160036, buffer.getInt(4));
        assertArrayEquals("WAVEfmt ".getBytes(), Arrays.copyOfRange(header, 8, 16));
        assertEquals(16, buffer.getInt(16));
        assertEquals(1, buffer.getShort(20)); // PCM
        assertEquals(1, buffer.getShort(22)); // channels
        assertEquals(8000, buffer.getInt(24));
        assertEquals(16000, buffer.getInt(28));
        assertEquals(2, buffer.getShort(32)); // block align
        assertEquals(16, buffer.getShort(34));
        assertArrayEquals("data".getBytes(), Arrays.copyOfRange(header, 36, 40));
        assertEquals(160000, buffer.getInt(40));
    }
}
