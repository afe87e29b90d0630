package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.count;
import static com.norrolio.testamcatlib.UserFlow.find;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.shows;
import static com.norrolio.testamcatlib.UserFlow.submit;
import static com.norrolio.testamcatlib.UserFlow.tap;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.RecordPlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The question screens (multiple choice, personality, situational judgement, the SJT
 * download), each reached from the launcher by candidate 100000002 of a seed whose test holds
 * just the module under test.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    private static final String AMCAT_ID = "100000002";
    private StubServer server;

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void multipleChoiceShowsImageOptionsAndSendsEveryTickedOption() throws Exception {
        Activity screen = openModule(101);
        submit(screen, "5");

        // Type 100: the options show their pictures, and the letter picks one, which the preview shows large.
        List<View> images = views(screen, ImageView.class);
        for (View image : images) {
            assertNotNull(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
        }
        tap(screen, "B");
        assertEquals(images.size() + 1, views(screen, ImageView.class).size());
        submit(screen);
        assertEquals("2", server.recordedAnswer(AMCAT_ID, 10102));

        // Type 135: options stay ticked together; an option ticked and cleared is not sent.
        tap(screen, "2");
        tap(screen, "2");
        tap(screen, "9");
        tap(screen, "11");
        int on = screen.getResources().getColor(R.color.text_color_answer_text_on);
        assertEquals(on, find(screen.getWindow().getDecorView(), "9").getCurrentTextColor());
        assertEquals(on, find(screen.getWindow().getDecorView(), "11").getCurrentTextColor());
        submit(screen);
        assertEquals("[\"2\",\"3\"]", server.recordedAnswer(AMCAT_ID, 10103));
    }

    @Test
    public void bidirectionalModuleSkipsMarksForReviewAndJumps() throws Exception {
        Activity screen = openModule(103);
        tap(screen, "Skip");
        tapDialog("OK");
        idle(2500);
        assertEquals("-5", server.recordedAnswer(AMCAT_ID, 10301));

        tap(screen, "Figure 4");
        tap(screen, "Review later");
        tapDialog("OK");
        idle(2500);
        assertTrue(shows(screen, "Marked for review"));

        screen.findViewById(R.id.cardViewQuesNo).performClick();
        idle(500);
        tap(screen, "1");
        assertEquals("4", server.recordedAnswer(AMCAT_ID, 10302));
        submit(screen, "30");
        assertEquals("2", server.recordedAnswer(AMCAT_ID, 10301));
    }

    @Test
    public void reviewAnswerOnTheLastQuestionOutlivesAPause() throws Exception {
        Activity screen = openModule(103);
        skipTheFirstAndMarkTheLastForReview(screen);
        screen.findViewById(R.id.ll_toolbar_pause_btn_container).performClick();
        tapDialog("OK");
        Activity pause = UserFlow.next(screen, PauseAndResumeActivity.class);
        tap(pause, "Resume test");
        screen = UserFlow.next(pause, QuestionActivity.class);
        idle(3000);
        jumpTo(screen, "1");
        assertEquals("4", server.recordedAnswer(AMCAT_ID, 10302));
    }

    @Test
    public void aChangedAnswerIsNotReplacedByTheOneMarkedForReview() throws Exception {
        Activity screen = openModule(103);
        skipTheFirstAndMarkTheLastForReview(screen);
        jumpTo(screen, "1");
        jumpTo(screen, "2");
        tap(screen, "Figure 1");
        jumpTo(screen, "1");
        jumpTo(screen, "2");
        jumpTo(screen, "1");
        assertEquals("1", server.recordedAnswer(AMCAT_ID, 10302));
    }

    /** Skips question 1 of module 103 and marks "Figure 4" of question 2, its last, for review. */
    private static void skipTheFirstAndMarkTheLastForReview(Activity screen) throws InterruptedException {
        tap(screen, "Skip");
        tapDialog("OK");
        idle(2500);
        tap(screen, "Figure 4");
        tap(screen, "Review later");
        tapDialog("OK");
        idle(3500);
    }

    /** Opens the question-number list and taps the number in it (the last view showing it). */
    private static void jumpTo(Activity screen, String number) throws InterruptedException {
        screen.findViewById(R.id.cardViewQuesNo).performClick();
        idle(500);
        List<View> numbers = UserFlow.views(screen.getWindow().getDecorView(), UserFlow.showing(number));
        UserFlow.clickable(numbers.get(numbers.size() - 1)).performClick();
        idle(3000);
    }

    @Test
    public void personalityModuleShowsEachItemAndSendsItsAnswers() throws Exception {
        Activity screen = openModule(301);
        assertEquals(PersonalityQuestionActivity.class, screen.getClass());
        submit(screen, "Agree");
        submit(screen, "Disagree");
        submit(screen, "Definitely A");
        assertEquals(ModuleListingActivity.class.getName(), AppHost.nextScreen(screen, 3000).getComponent().getClassName());
        assertEquals("4", server.recordedAnswer(AMCAT_ID, 30101));
        assertEquals("2", server.recordedAnswer(AMCAT_ID, 30102));
        assertEquals("1", server.recordedAnswer(AMCAT_ID, 30103));
    }

    @Test
    public void situationalJudgementSendsBestWorstAndRanking() throws Exception {
        Activity screen = openModule(203);
        markBestAndWorst(screen, 0, 2);
        assertEquals("1,3", server.recordedAnswer(AMCAT_ID, 20301));

        // Type 114: the third statement is dragged to the top.
        RecyclerView list = (RecyclerView) views(screen, RecyclerView.class).get(0);
        ItemTouchHelper.Callback drag = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                drag = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            }
        }
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        drag.onMove(list, third, list.findViewHolderForAdapterPosition(0));
        drag.clearView(list, third);
        submit(screen);
        assertEquals("3,1,2", server.recordedAnswer(AMCAT_ID, 20302));

        assertEquals(1, views(screen, VideoView.class).size());
        markBestAndWorst(screen, 0, 2);
        assertEquals("1,3", server.recordedAnswer(AMCAT_ID, 20303));
    }

    @Test
    public void sjtDownloadFillsItsTablesAndTheAnimatedSceneTakesAnAnswer() throws Exception {
        Activity screen = openModule(209);
        assertEquals(1, count("sjtQuestionDetailTable", "sid = 20901"));
        assertEquals(2, count("sjtTableCharacter", "sid = 20901"));
        assertEquals(2, count("sjtTableScene", "sid = 20901"));

        assertTrue("the scene is not playing", ((RecordPlayView) views(screen, RecordPlayView.class).get(0)).pauseAudioPlayer());
        markBestAndWorst(screen, 0, 2);
        assertEquals("1,3", server.recordedAnswer(AMCAT_ID, 20901));
    }

    /**
     * Starts the backend with the seed whose "general" test holds only the given module, and goes
     * from the launcher to the module's first question as the candidate would. On the module list
     * the scheduled jobs run, as the phone runs them.
     */
    private Activity openModule(int moduleId) throws Exception {
        server = UserFlow.startBackend(UserFlow.takes(AMCAT_ID, "general", moduleId));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity list = UserFlow.moduleList();
        idle(1000);
        for (JobInfo job : ((JobScheduler) list.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            UserFlow.runJob(job);
        }
        Activity screen = UserFlow.startModule(list, QuestionActivity.class, PersonalityQuestionActivity.class);
        idle(2000);
        return screen;
    }

    private void markBestAndWorst(Activity screen, int best, int worst) throws Exception {
        views(screen, AnswerViewSJT.class).get(best).findViewById(R.id.btn_sjt_best).performClick();
        views(screen, AnswerViewSJT.class).get(worst).findViewById(R.id.btn_sjt_worst).performClick();
        submit(screen);
    }

    /** The shown views of exactly this class, in layout order. */
    private static List<View> views(Activity screen, Class<?> type) {
        return UserFlow.views(screen.getWindow().getDecorView(), view -> view.getClass() == type);
    }
}
