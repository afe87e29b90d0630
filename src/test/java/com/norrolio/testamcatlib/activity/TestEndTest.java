package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.answer;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.shows;
import static com.norrolio.testamcatlib.UserFlow.startModule;
import static com.norrolio.testamcatlib.UserFlow.tap;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The test's end: the score screen, the rating, referring a friend and joining. */
@RunWith(RobolectricTestRunner.class)
public class TestEndTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void scoresThenRatingReferralAndJoinEndOnTheLoginScreen() throws Exception {
        // Wrong answers miss module 101's cut-off, which ends the test.
        Activity question = startModule(moduleList(), QuestionActivity.class);
        answer(question, "3", "A", "9", "60");
        Activity list = next(question, ModuleListingActivity.class);
        idle(1000);
        tapDialog("OK");
        Activity score = next(list, AmcatScoreScreen.class);
        assertTrue(shows(score, "Ravi K Kumar") && shows(score, "Quantitative Ability") && shows(score, "English Comprehension"));
        tap(score, "Proceed");
        tapDialog("OK");

        Activity rating = next(score, FeedbackRatingActivity.class);
        ((RatingBar) rating.findViewById(R.id.feedback_ratingBar)).setRating(2);
        tap(rating, "Submit feedback");
        idle(500);
        assertEquals("Please write your feedback.", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextScreen(rating, 500));
        ((EditText) rating.findViewById(R.id.feedback_edit_txt)).setText("The timer was too short.");
        tap(rating, "Submit feedback");

        Activity complete = next(rating, TestCompleteActivity.class);
        ((EditText) complete.findViewById(R.id.edit_txt_mail_id)).setText("friend@example.com");
        complete.findViewById(R.id.image_view_send).performClick();
        idle(1500);
        assertTrue(shows(complete, "Thank you for your referral."));
        complete.findViewById(R.id.check_image_view).performClick();
        tap(complete, "Finish");
        next(complete, LoginActivity.class);
    }
}
