package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the manifest's launcher activity hands on to the login screen, which shows its fields. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        server.stop();
    }

    @Test
    public void launcherHandsOnToTheLoginScreen() throws Exception {
        Activity splash = AppHost.open(AppHost.boot());
        assertEquals(SvarSplashActivity.class, splash.getClass());

        Intent next = AppHost.nextScreen(splash, 3000);
        assertNotNull("the splash started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = AppHost.open(next);
        for (int id : new int[]{R.id.edtUserName, R.id.edtPassword, R.id.email_sign_in_button}) {
            View field = login.findViewById(id);
            assertNotNull(field);
            assertEquals(View.VISIBLE, field.getVisibility());
        }
    }
}
