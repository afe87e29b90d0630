package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The video interview module of a resumed test, with strict proctoring: the speed test at Proceed
 * (J30), the first item once the preload has stored it (J23, J38), the warning after an off-focus
 * return (J29), the upload of a recorded answer by WorkManager (J39) and of the app's log by its
 * job (J40).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewModuleTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Screens.seed(seed -> {
            for (JsonElement candidate : seed.getAsJsonArray("candidates")) {
                if (candidate.getAsJsonObject().get("amcatId").getAsString().equals("100000002")) {
                    candidate.getAsJsonObject().addProperty("testId", "interview");
                    candidate.getAsJsonObject().addProperty("proctoring", "strict");
                }
            }
            for (JsonElement test : seed.getAsJsonArray("tests")) {
                if (test.getAsJsonObject().get("testId").getAsString().equals("interview")) {
                    test.getAsJsonObject().add("moduleIds", com.google.gson.JsonParser.parseString("[302]"));
                }
            }
        });
        server = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        System.clearProperty("stubserver.seed");
        server.stop();
    }

    @Test
    public void videoInterviewModuleRunsWithItsBackgroundJobs() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity modules = Screens.resumeTest("100000002", "Resume@2024", "Chennai");

        // J40: the logging job the test start scheduled sends the app's log rows, which then go.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100);
        LoggingEventJobService logging = Robolectric.buildService(LoggingEventJobService.class).create().get();
        long oldest = count("tblLogs", null) > 0 ? longFor("SELECT MIN(id) FROM tblLogs") : -1;
        logging.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 100 && !shadowOf(logging).getIsJobFinished(); i++) {
            Screens.run(100);
        }
        assertTrue(shadowOf(logging).getIsJobFinished());
        assertEquals(0, count("tblLogs", "id = " + oldest));
        Screens.tap(modules, "btn_proceed_module_listing");
        Activity instructions = Screens.next(modules, 5000, StartTestActivity.class);
        Screens.tap(instructions, "submit");
        Screens.run(500);
        Screens.tap(instructions, "submit");
        Activity slides = Screens.next(instructions, 3000, VideoInterviewInstructionSlidesActivity.class);
        ((CheckBox) Screens.view(slides, "checkBoxForDPN")).setChecked(true);
        Screens.tap(slides, "ctv_va_ok");
        Screens.run(1000);
        Screens.tap(slides, "instructionSlidesSkipButton");
        Activity question = Screens.next(slides, 3000, QuestionActivity.class);

        // J23, J38: the item waits for the preload the module list started, then shows.
        Screens.run(2000);
        assertNull(Screens.view(question, "textView_questionText"));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(PreloadQuestionsService.class.getName())) {
                Robolectric.buildService(PreloadQuestionsService.class, service).create().startCommand(0, 1);
            }
        }
        Screens.run(3000);
        TextView item = (TextView) Screens.view(question, "textView_questionText");
        assertNotNull("the first item is not shown", item);
        assertTrue(item.getText().toString().startsWith("Say your name"));

        // J30: the speed test started at Proceed timed a real download too.
        for (int i = 0; i < 200 && log("DownloadSpeedTest").isEmpty(); i++) {
            Screens.run(100);
        }
        assertTrue(log("DownloadSpeedTest").startsWith("HTTP 200"));

        // J29: leaving through the pause button is an off-focus period; coming back warns with its count.
        Screens.view(question, "ll_toolbar_pause_btn_container").performClick();
        Screens.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        Screens.controller.pause().stop();
        Activity paused = Screens.next(question, 2000, PauseAndResumeActivity.class);
        Screens.tap(paused, "btn_positive");
        Screens.run(1500);
        Intent warning = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            warning = started.getComponent().getClassName().equals(WarningAutoProcDialogActivity.class.getName()) ? started : warning;
        }
        assertNotNull("no off-focus warning", warning);
        assertEquals(1, warning.getIntExtra("count", 0));

        // J39: an answer queued as the question screen queues it goes up when WorkManager runs the work.
        Context context = app.getApplicationContext();
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        File video = new File(AudioRecoderUtil.getFilename(context, "videoInterview/7202", ".mp4", "avTesting_video_c"));
        Files.write(video.toPath(), new byte[4096]);
        Answer answer = new Answer(7202);
        answer.setQuestionType(162);
        answer.setModuleId("302");
        answer.setAnswerProofImagePath(video.getParent());
        Robolectric.buildService(UploadAnswersServiceVideo.class, new Intent(question, UploadAnswersServiceVideo.class)
                .putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER", answer)).create().startCommand(0, 1);
        assertEquals(1, count("AnswerUpload", "uploadStatus != 1"));
        WorkInfo work = WorkManager.getInstance(context).getWorkInfosByTag(UploadAnswersServiceVideo.UPLOAD_WORK_TAG).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(work.getId()).get().getState());
        assertEquals(0, count("AnswerUpload", "uploadStatus != 1"));
    }

    private static long count(String table, String where) {
        DatabaseManager.initializeDatabaseManager(org.robolectric.RuntimeEnvironment.getApplication());
        try {
            return DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().openDatabase(), table, where);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static long longFor(String query) {
        DatabaseManager.initializeDatabaseManager(org.robolectric.RuntimeEnvironment.getApplication());
        try {
            return DatabaseUtils.longForQuery(DatabaseManager.getInstance().openDatabase(), query, null);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The extra of the latest app log row with that title. */
    private static String log(String title) {
        DatabaseManager.initializeDatabaseManager(org.robolectric.RuntimeEnvironment.getApplication());
        try (Cursor cursor = DatabaseManager.getInstance().openDatabase().query("tblLogs", new String[]{"extra"}, "title = ?",
                new String[]{title}, null, null, "logTime DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
