package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * The video interview module of a resumed test, with strict proctoring: the speed test at Proceed,
 * the first item once the preload has stored it, the warning after an off-focus return, the upload
 * of a recorded answer by WorkManager and of the app's log by its job.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewModuleTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = UserFlow.startBackend(UserFlow.takes("100000002", "interview", 302)
                .andThen(seed -> UserFlow.entry(seed, "candidates", "amcatId", "100000002").addProperty("proctoring", "strict")));
    }

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void videoInterviewModuleRunsWithItsBackgroundJobs() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity modules = UserFlow.moduleList();

        // The logging job the test start scheduled sends the app's log rows, which then go.
        long oldest = UserFlow.count("tblLogs", null) > 0
                ? UserFlow.query(db -> DatabaseUtils.longForQuery(db, "SELECT MIN(id) FROM tblLogs", null)) : -1;
        JobService logging = UserFlow.runJob(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100));
        UserFlow.until("the logging job did not finish", () -> shadowOf(logging).getIsJobFinished());
        assertEquals(0, UserFlow.count("tblLogs", "id = " + oldest));
        Activity slides = UserFlow.startModule(modules, VideoInterviewInstructionSlidesActivity.class);
        ((CheckBox) UserFlow.shown(slides, R.id.checkBoxForDPN)).setChecked(true);
        UserFlow.tap(slides, R.id.ctv_va_ok);
        UserFlow.idle(1000);
        UserFlow.tap(slides, R.id.instructionSlidesSkipButton);
        Activity question = UserFlow.next(slides, QuestionActivity.class);

        // The item waits for the preload the module list started, then shows.
        UserFlow.idle(2000);
        assertNull(UserFlow.shown(question, R.id.textView_questionText));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(PreloadQuestionsService.class.getName())) {
                Robolectric.buildService(PreloadQuestionsService.class, service).create().startCommand(0, 1);
            }
        }
        UserFlow.idle(3000);
        TextView item = (TextView) UserFlow.shown(question, R.id.textView_questionText);
        assertNotNull("the first item is not shown", item);
        assertTrue(item.getText().toString().startsWith("Say your name"));

        // The camera is first allowed at the question's own permission dialog, which pauses the screen;
        // coming back builds the overlay, the timer and the camera once.
        ShadowActivity.IntentForResult request = shadowOf(question).getNextStartedActivityForResult();
        AppHost.opened.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(question).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        AppHost.opened.resume();
        UserFlow.idle(1000);
        assertEquals(1, ((ViewGroup) question.findViewById(R.id.overlay_buttons_container)).getChildCount());
        assertEquals(1, ((ViewGroup) question.findViewById(R.id.rl_vi_time_progress)).getChildCount());
        assertEquals(1, ((ViewGroup) question.findViewById(R.id.surfaceViewCamera)).getChildCount());

        // The speed test started at Proceed timed a real download too.
        UserFlow.until("the speed test logged nothing", () -> !log("DownloadSpeedTest").isEmpty());
        assertTrue(log("DownloadSpeedTest").startsWith("HTTP 200"));

        // Leaving through the pause button is an off-focus period (the second: the permission dialog's
        // pause was the first); coming back warns with their count.
        UserFlow.shown(question, R.id.ll_toolbar_pause_btn_container).performClick();
        UserFlow.tapDialog("OK");
        AppHost.opened.pause().stop();
        Activity paused = UserFlow.next(question, PauseAndResumeActivity.class);
        UserFlow.tap(paused, R.id.btn_positive);
        UserFlow.idle(1500);
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals("the off-focus warning is not in front", WarningAutoProcDialogActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(2, warning.getIntExtra("count", 0));
        assertEquals(QuestionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An answer queued as the question screen queues it goes up when WorkManager runs the work.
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
        assertEquals(1, UserFlow.count("AnswerUpload", "uploadStatus != 1"));
        WorkInfo work = WorkManager.getInstance(context).getWorkInfosByTag(UploadAnswersServiceVideo.UPLOAD_WORK_TAG).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(work.getId()).get().getState());
        assertEquals(0, UserFlow.count("AnswerUpload", "uploadStatus != 1"));
    }

    /** The extra of the latest app log row with that title. */
    private static String log(String title) {
        return UserFlow.query(db -> {
            try (Cursor cursor = db.query("tblLogs", new String[]{"extra"}, "title = ?", new String[]{title}, null, null, "logTime DESC", "1")) {
                return cursor.moveToFirst() ? cursor.getString(0) : "";
            }
        });
    }
}
