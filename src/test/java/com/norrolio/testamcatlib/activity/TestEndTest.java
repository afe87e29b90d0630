package com.norrolio.testamcatlib.activity;

import static android.os.Looper.getMainLooper;
import static com.norrolio.testamcatlib.UserFlow.answer;
import static com.norrolio.testamcatlib.UserFlow.clickable;
import static com.norrolio.testamcatlib.UserFlow.find;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.shows;
import static com.norrolio.testamcatlib.UserFlow.startModule;
import static com.norrolio.testamcatlib.UserFlow.tap;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static com.norrolio.testamcatlib.UserFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        Activity rating = ratingScreen();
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

    @Test
    public void rateNowAndBackFromTheStoreBeforeTheReplyOpensTheNextScreenOnce() throws Exception {
        Activity rating = ratingScreen();
        ((RatingBar) rating.findViewById(R.id.feedback_ratingBar)).setRating(5);
        tap(rating, "Submit feedback");
        // Tapped without idling, and the return from the store comes before the reply is handled.
        clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rate now")).performClick();
        AppHost.opened.pause();
        AppHost.opened.resume();
        Dispatcher calls = RequestManager.getHttpClient().dispatcher();
        until("the rating's reply is not handled", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && shadowOf(getMainLooper()).isIdle());

        // The screens started, latest first: the next screen once, then the store.
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(rating).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        assertEquals(Arrays.asList(TestCompleteActivity.class.getName(), "market://details?id=" + rating.getPackageName()), started);
    }

    /** Wrong answers miss module 101's cut-off, which ends the test: the score screen, then the rating screen. */
    private static Activity ratingScreen() throws Exception {
        Activity question = startModule(moduleList(), QuestionActivity.class);
        answer(question, "3", "A", "9", "60");
        Activity list = next(question, ModuleListingActivity.class);
        idle(1000);
        tapDialog("OK");
        Activity score = next(list, AmcatScoreScreen.class);
        assertTrue(shows(score, "Ravi K Kumar") && shows(score, "Quantitative Ability") && shows(score, "English Comprehension"));
        tap(score, "Proceed");
        tapDialog("OK");
        return next(score, FeedbackRatingActivity.class);
    }
}
