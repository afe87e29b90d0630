package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.agree;
import static com.norrolio.testamcatlib.UserFlow.fill;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.loginScreen;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.startModule;
import static com.norrolio.testamcatlib.UserFlow.tap;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static com.norrolio.testamcatlib.UserFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Spinner;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The pause screen: a reminder, resuming the test, and quitting it. */
@RunWith(RobolectricTestRunner.class)
public class PauseAndResumeTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    private static Activity pause(Activity testScreen) throws Exception {
        idle(1000);
        testScreen.findViewById(R.id.ll_toolbar_pause_btn_container).performClick();
        tapDialog("OK");
        return next(testScreen, PauseAndResumeActivity.class);
    }

    @Test
    public void reminderIsScheduledTheTestResumesAndQuitLogsOut() throws Exception {
        Activity pause = pause(startModule(moduleList(), QuestionActivity.class));
        ((Spinner) pause.findViewById(R.id.spinner_remindTimer_mins)).setSelection(5);
        idle(200);
        long now = System.currentTimeMillis();
        tap(pause, "Set");
        AlarmManager alarmManager = (AlarmManager) pause.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull("no reminder was scheduled", alarm);
        assertEquals(now + 5 * 60000, alarm.getTriggerAtMs(), 2000);
        shadowOf(alarmManager).fireAlarm(alarm);
        idle(200);
        NotificationManager notifications = (NotificationManager) pause.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("the reminder showed no notification", shadowOf(notifications).getNotification(1));

        tap(pause, "Resume test");
        pause = pause(next(pause, QuestionActivity.class));
        String token = UserDatabaseHelper.fetchAuthDetailDB(pause).getApiToken();
        tap(pause, "Log out");
        Activity login = next(pause, LoginActivity.class);
        assertNull("local data was kept", UserDatabaseHelper.fetchAuthDetailDB(login));
        // The logout reached the backend: the old token is no longer known there (90602).
        Request request = new Request.Builder().url(server.baseUrl() + "/api/v1/auth/logout")
                .header("X-Api-AuthToken", token).post(new FormBody.Builder().build()).build();
        assertTrue(RequestManager.getHttpClient().newCall(request).execute().body().string().contains("90602"));
    }

    @Test
    public void svarQuitResetsTheAttemptAndLogsOut() throws Exception {
        Activity login = loginScreen();
        tap(login, "Take the audio test");
        type(login, R.id.edtSvarLogin, "91234567890123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        Activity terms = next(login, TermsConditionsActivity.class);
        agree(terms);
        Activity registration = next(terms, RegistrationActivity.class);
        idle(1000);
        fill(registration, "Meera Iyer", "9876543210");
        registration.findViewById(R.id.checkbox_agree_disagree).performClick();
        tap(registration, "Next");
        Activity pause = pause(next(next(registration, DownloadAudioActivity.class), IllustrationActivity.class));
        tap(pause, "Log out");
        // The quit resets the attempt (svar/reset-candidate); only a reset the backend took
        // leads to the login screen, with the local data cleared.
        login = next(pause, LoginActivity.class);
        assertNull("local data was kept", UserDatabaseHelper.fetchAuthDetailDB(login));
    }
}
