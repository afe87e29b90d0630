package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terms, then a new test (J07) or a resumable one picked from the list and its security question (J08). */
@RunWith(RobolectricTestRunner.class)
public class TermsConditionsTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        server.stop();
        UserSteps.forgetDatabase();
    }

    @Test
    public void acceptedTermsStartANewTestWhenNoneIsResumable() throws Exception {
        Activity terms = UserSteps.signIn("100000001", "Learn@2024");
        assertFalse(terms.findViewById(R.id.btn_proceed_terms_conditions).isEnabled());
        UserSteps.agree(terms);
        UserSteps.next(terms, RegistrationActivity.class);
    }

    @Test
    public void aResumableTestAsksItsSecurityQuestionAndResumesOnTheRightAnswer() throws Exception {
        Activity terms = UserSteps.signIn("100000002", "Resume@2024");
        UserSteps.agree(terms);
        ExpandableListView list = terms.findViewById(R.id.expandable_list_resume_test);
        list.expandGroup(0);
        UserSteps.run(300);
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(child - list.getFirstVisiblePosition()), child, 0);
        terms.findViewById(R.id.btn_positive).performClick();

        Activity question = UserSteps.next(terms, SecurityQuestionSubmitActivity.class);
        assertEquals("In which city were you born?", ((TextView) question.findViewById(R.id.text_question_security_screen)).getText().toString());
        EditText answer = question.findViewById(R.id.editText_answer_security_screen);
        View proceed = question.findViewById(R.id.proceedButtonView_security_screen);
        answer.setText("Delhi");
        proceed.performClick();
        UserSteps.awaitDialog("not correct");

        answer.setText("Chennai");
        proceed.performClick();
        UserSteps.next(question, ModuleListingActivity.class);
    }
}
