package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terms, then a new test or a resumable one picked from the list and its security question. */
@RunWith(RobolectricTestRunner.class)
public class TermsConditionsTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void acceptedTermsStartANewTestWhenNoneIsResumable() throws Exception {
        Activity terms = UserFlow.signIn("100000001", "Learn@2024");
        assertFalse(terms.findViewById(R.id.btn_proceed_terms_conditions).isEnabled());
        UserFlow.agree(terms);
        UserFlow.next(terms, RegistrationActivity.class);
    }

    @Test
    public void aResumableTestAsksItsSecurityQuestionAndResumesOnTheRightAnswer() throws Exception {
        Activity terms = UserFlow.signIn("100000002", "Resume@2024");
        UserFlow.agree(terms);
        Activity question = UserFlow.securityQuestion(terms);
        assertEquals("In which city were you born?", ((TextView) question.findViewById(R.id.text_question_security_screen)).getText().toString());
        EditText answer = question.findViewById(R.id.editText_answer_security_screen);
        View proceed = question.findViewById(R.id.proceedButtonView_security_screen);
        answer.setText("Delhi");
        proceed.performClick();
        UserFlow.awaitDialog("not correct");

        answer.setText("Chennai");
        proceed.performClick();
        UserFlow.next(question, ModuleListingActivity.class);
    }
}
