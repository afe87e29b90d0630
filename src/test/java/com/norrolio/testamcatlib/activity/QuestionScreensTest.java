package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.RecordPlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The question screens (J14 multiple choice, J15 personality, J16 situational judgement, J41 the
 * SJT download), each reached from the launcher by candidate 100000002 of a seed whose test holds
 * just the module under test.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    private static final String AMCAT_ID = "100000002";
    private StubServer server;

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        System.clearProperty("stubserver.seed");
        if (server != null) {
            server.stop();
        }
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
        submit(screen, null);
        assertEquals("2", server.recordedAnswer(AMCAT_ID, 10102));

        // Type 135: options stay ticked together; an option ticked and cleared is not sent.
        tap(screen, "2");
        tap(screen, "2");
        tap(screen, "9");
        tap(screen, "11");
        int on = screen.getResources().getColor(R.color.text_color_answer_text_on);
        assertEquals(on, ((TextView) find(screen, "9")).getCurrentTextColor());
        assertEquals(on, ((TextView) find(screen, "11")).getCurrentTextColor());
        submit(screen, null);
        assertEquals("[\"2\",\"3\"]", server.recordedAnswer(AMCAT_ID, 10103));
    }

    @Test
    public void bidirectionalModuleSkipsMarksForReviewAndJumps() throws Exception {
        Activity screen = openModule(103);
        tap(screen, "Skip");
        dialogOk();
        assertEquals("-5", server.recordedAnswer(AMCAT_ID, 10301));

        tap(screen, "Figure 4");
        tap(screen, "Review later");
        dialogOk();
        assertNotNull(find(screen, "Marked for review"));

        screen.findViewById(R.id.cardViewQuesNo).performClick();
        idle(500);
        tap(screen, "1");
        assertEquals("4", server.recordedAnswer(AMCAT_ID, 10302));
        submit(screen, "30");
        assertEquals("2", server.recordedAnswer(AMCAT_ID, 10301));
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
        submit(screen, null);
        assertEquals("3,1,2", server.recordedAnswer(AMCAT_ID, 20302));

        assertEquals(1, views(screen, VideoView.class).size());
        markBestAndWorst(screen, 0, 2);
        assertEquals("1,3", server.recordedAnswer(AMCAT_ID, 20303));
    }

    @Test
    public void sjtDownloadFillsItsTablesAndTheAnimatedSceneTakesAnAnswer() throws Exception {
        Activity screen = openModule(209);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sjtQuestionDetailTable", "sid = 20901"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "sjtTableCharacter", "sid = 20901"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "sjtTableScene", "sid = 20901"));
        DatabaseManager.getInstance().closeDatabase();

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
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement test : seed.getAsJsonArray("tests")) {
            if ("general".equals(test.getAsJsonObject().get("testId").getAsString())) {
                JsonArray ids = new JsonArray();
                ids.add(moduleId);
                test.getAsJsonObject().add("moduleIds", ids);
            }
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.toString());
        server = AppHost.startBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        Activity screen = next(next(AppHost.open(AppHost.boot())));
        screen.findViewById(R.id.btnProceedLoginMessage).performClick();
        screen = next(screen);
        ((TextInputLayout) screen.findViewById(R.id.edtUserName)).getEditText().setText(AMCAT_ID);
        ((TextInputLayout) screen.findViewById(R.id.edtPassword)).getEditText().setText("Resume@2024");
        screen.findViewById(R.id.email_sign_in_button).performClick();
        screen = next(screen);
        screen.findViewById(R.id.checkbox_agree_disagree).performClick();
        screen.findViewById(R.id.btn_proceed_terms_conditions).performClick();
        idle(1000);
        ExpandableListView tests = screen.findViewById(R.id.expandable_list_resume_test);
        tests.expandGroup(0);
        idle(200);
        tests.performItemClick(tests.getChildAt(1), 1, 0);
        screen.findViewById(R.id.btn_positive).performClick();
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.editText_answer_security_screen)).setText("Chennai");
        screen.findViewById(R.id.proceedButtonView_security_screen).performClick();
        screen = next(screen);
        idle(1000);
        JobScheduler jobs = (JobScheduler) screen.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            JobService service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
        idle(1000);
        screen.findViewById(R.id.btn_proceed_module_listing).performClick();
        screen = next(screen);
        screen.findViewById(R.id.submit).performClick();
        idle(500);
        screen.findViewById(R.id.submit).performClick();
        screen = next(screen);
        idle(2000);
        return screen;
    }

    private static Activity next(Activity screen) throws Exception {
        Intent intent = AppHost.nextScreen(screen, 5000);
        assertNotNull(screen.getClass().getSimpleName() + " started no screen", intent);
        return AppHost.open(intent);
    }

    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Picks the option with the given text (if any), submits and waits for the next question. */
    private static void submit(Activity screen, String option) throws Exception {
        if (option != null) {
            tap(screen, option);
        }
        View button = views(screen, AnswerSubmitButtonView.class).get(0);
        assertTrue("submit is off", button.isEnabled());
        button.performClick();
        idle(2500);
    }

    private void markBestAndWorst(Activity screen, int best, int worst) throws Exception {
        views(screen, AnswerViewSJT.class).get(best).findViewById(R.id.btn_sjt_best).performClick();
        views(screen, AnswerViewSJT.class).get(worst).findViewById(R.id.btn_sjt_worst).performClick();
        submit(screen, null);
    }

    private static void dialogOk() throws Exception {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        idle(2500);
    }

    private static void tap(Activity screen, String text) throws Exception {
        tap(screen.getWindow().getDecorView(), text);
        idle(300);
    }

    /** Clicks the view showing the text, or the first clickable view holding it. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown views of exactly this class, in layout order. */
    private static List<View> views(Activity screen, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), type, found);
        return found;
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getClass() == type) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
