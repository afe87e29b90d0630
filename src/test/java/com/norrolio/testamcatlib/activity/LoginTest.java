package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;
import com.norrolio.testamcatlib.model.SvarDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The landing message and its FAQ, the login screen's two sign-ins and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void landingProceedsToTheLoginScreenWhoseTroubleLinkOpensTheFaq() throws Exception {
        server = AppHost.startBackend();
        Activity login = UserFlow.loginScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtUserName).getVisibility());

        login.findViewById(R.id.text_login_what_is_svar).performClick();
        Activity faq = UserFlow.next(login, TestFAQActivity.class);
        assertTrue(((android.widget.ExpandableListView) faq.findViewById(R.id.rv_faq)).getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void testIdLoginRefusesAWrongPasswordAndOpensTheTerms() throws Exception {
        server = AppHost.startBackend();
        Activity login = UserFlow.loginScreen();
        UserFlow.type(login, R.id.edtUserName, "100000001");
        UserFlow.type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();
        UserFlow.awaitDialog("Invalid username or password.");

        UserFlow.type(login, R.id.edtPassword, "Learn@2024");
        login.findViewById(R.id.email_sign_in_button).performClick();
        UserFlow.next(login, TermsConditionsActivity.class);
    }

    @Test
    public void audioTestIdLoginOpensTheTermsWithItsTest() throws Exception {
        server = AppHost.startBackend();
        Activity login = UserFlow.loginScreen();
        login.findViewById(R.id.takeSvar).performClick();
        UserFlow.type(login, R.id.edtSvarLogin, "91234567890123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        Intent terms = AppHost.nextScreen(login, 30000);
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("200000001", ((SvarDetail) terms.getParcelableExtra("svarDetail")).getAmcatId());
    }

    @Test
    public void anOutdatedAppIsBlockedByTheUpdatePrompt() throws Exception {
        System.setProperty("stubserver.seed", "src/test/resources/login/force-update-seed.json");
        server = AppHost.startBackend();
        UserFlow.loginScreen();
        UserFlow.awaitDialog("Update required");
    }
}
