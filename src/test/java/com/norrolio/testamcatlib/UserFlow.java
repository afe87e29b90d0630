package com.norrolio.testamcatlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.LoginMessageActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.SecurityQuestionSubmitActivity;
import com.norrolio.testamcatlib.activity.StartTestActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * What a candidate does on the app's screens, for the job tests: the stand-in backend on a seed
 * derived from its own, waiting for the app, taps by the text shown, the next screen, and the
 * ways from the launcher to the login, the terms, the module list and into a module.
 */
public final class UserFlow {

    private UserFlow() {
    }

    // ---------------------------------------------------------------- the stand-in backend

    /** Starts the stand-in backend on a copy of its seed that edit changes, for a case the seed lacks. */
    public static StubServer startBackend(Consumer<JsonObject> edit) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.toString());
        try {
            return AppHost.startBackend();
        } finally {
            System.clearProperty("stubserver.seed");
            Files.delete(file);
        }
    }

    /** A seed edit: the candidate takes the test testId, which holds just these modules. */
    public static Consumer<JsonObject> takes(String amcatId, String testId, int... moduleIds) {
        return seed -> {
            entry(seed, "candidates", "amcatId", amcatId).addProperty("testId", testId);
            JsonArray ids = new JsonArray();
            Arrays.stream(moduleIds).forEach(ids::add);
            entry(seed, "tests", "testId", testId).add("moduleIds", ids);
        };
    }

    /** The entry of the seed's list whose key has that value. */
    public static JsonObject entry(JsonObject seed, String list, String key, String value) {
        for (JsonElement entry : seed.getAsJsonArray(list)) {
            if (value.equals(entry.getAsJsonObject().get(key).getAsString())) {
                return entry.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " " + value + " in the seed's " + list);
    }

    /**
     * Stops the stand-in and clears what a test leaves in statics: the backend's address, the seed
     * named, and the app's database handle (the next test's app must open its own).
     */
    public static void stop(StubServer server) {
        System.clearProperty("amcat.backend.url");
        System.clearProperty("stubserver.seed");
        server.stop();
        DatabaseManager.initializeDatabaseManager(RuntimeEnvironment.getApplication());
        DatabaseManager.cleanDatabase();
    }

    // ---------------------------------------------------------------- the phone

    /** Runs the app for a while of its time, letting the backend's replies arrive. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the app until the condition holds (waiting for the backend's replies), for at most 10 s. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs the screen until the app starts the next one, which must be of one of the given classes, and opens it. */
    public static Activity next(Activity from, Class<?>... oneOf) throws Exception {
        return open(from, AppHost.nextScreen(from, 30000), oneOf);
    }

    private static Activity open(Activity from, Intent next, Class<?>... oneOf) throws Exception {
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        String started = next.getComponent().getClassName();
        assertTrue(from.getClass().getSimpleName() + " started " + started,
                Arrays.stream(oneOf).anyMatch(screen -> screen.getName().equals(started)));
        return AppHost.open(next);
    }

    /** Runs a job the app scheduled as the phone runs it, and gives its service. */
    public static JobService runJob(JobInfo job) throws ClassNotFoundException {
        JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                .asSubclass(JobService.class)).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        return service;
    }

    /** Runs a query on the app's database, opened as the app opens it. */
    public static <T> T query(Function<SQLiteDatabase, T> query) {
        DatabaseManager.initializeDatabaseManager(RuntimeEnvironment.getApplication());
        try {
            return query.apply(DatabaseManager.getInstance().openDatabase());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The number of rows of the app's table that match where (all rows when null). */
    public static long count(String table, String where) {
        return query(db -> DatabaseUtils.queryNumEntries(db, table, where));
    }

    // ---------------------------------------------------------------- what is on the screen

    /** The shown views under root that match, in layout order. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        return found;
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), match, found);
        }
    }

    /** The first shown view of that type under root. */
    public static <T extends View> T first(View root, Class<T> type) {
        List<View> found = views(root, type::isInstance);
        assertTrue("no " + type.getSimpleName() + " shown", !found.isEmpty());
        return type.cast(found.get(0));
    }

    /** The shown view with that id, or null. */
    public static View shown(Activity activity, int id) {
        List<View> found = views(activity.getWindow().getDecorView(), view -> view.getId() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether a view is a text view showing the text (blanks around it aside). */
    public static Predicate<View> showing(String text) {
        return view -> view instanceof TextView && text.equals(((TextView) view).getText().toString().trim());
    }

    /** The first shown view with this text, or null. */
    public static TextView find(View root, String text) {
        List<View> found = views(root, showing(text));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The texts of the dialogs on screen. */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                for (View view : views(dialog.getWindow().getDecorView(), TextView.class::isInstance)) {
                    text.append(((TextView) view).getText()).append('\n');
                }
            }
        }
        return text.toString();
    }

    /** Waits for a dialog that says the given text. */
    public static void awaitDialog(String text) throws InterruptedException {
        until("no dialog says \"" + text + "\"", () -> dialogText().contains(text));
    }

    // ---------------------------------------------------------------- what a candidate does

    /** The view itself when it takes taps, else the parent that does. */
    public static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the first shown view with this text, or its clickable parent, and lets the app take it. */
    public static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        assertTrue("\"" + text + "\" takes no tap", clickable(view).performClick());
        idle(300);
    }

    public static void tap(Activity activity, String text) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown view with that id. */
    public static void tap(Activity activity, int id) {
        View view = shown(activity, id);
        assertNotNull(activity.getResources().getResourceEntryName(id) + " is not shown", view);
        view.performClick();
    }

    /** Taps the view with a finger, down and up, as a touch screen does; unlike performClick, a view that takes no tap ignores it. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog with \"" + text + "\"", dialog != null && dialog.isShowing());
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Types into the text field (or the text field of the input layout) with that id. */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        ((view instanceof TextInputLayout) ? ((TextInputLayout) view).getEditText() : (EditText) view).setText(text);
    }

    /** Types the texts into the shown text fields, in their order on the screen. */
    public static void fill(Activity activity, String... texts) {
        List<View> fields = views(activity.getWindow().getDecorView(), EditText.class::isInstance);
        assertTrue("fewer text fields than texts", fields.size() >= texts.length);
        for (int i = 0; i < texts.length; i++) {
            ((EditText) fields.get(i)).setText(texts[i]);
        }
    }

    /** Launcher, landing message, Proceed: the login screen with its fields. */
    public static Activity loginScreen() throws Exception {
        Activity landing = next(next(AppHost.open(AppHost.boot()), LoginActivity.class), LoginMessageActivity.class);
        landing.findViewById(R.id.btnProceedLoginMessage).performClick();
        Activity login = next(landing, LoginActivity.class);
        idle(1500);
        return login;
    }

    /** Signs in with a test id and password on the login screen and gives the terms screen. */
    public static Activity signIn(String testId, String password) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.edtUserName, testId);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return next(login, TermsConditionsActivity.class);
    }

    /** Ticks the terms and proceeds. */
    public static void agree(Activity terms) throws InterruptedException {
        ((CheckBox) terms.findViewById(R.id.checkbox_agree_disagree)).setChecked(true);
        terms.findViewById(R.id.btn_proceed_terms_conditions).performClick();
        idle(500);
    }

    /** Picks the first resumable test the agreed terms list and gives its security question. */
    public static Activity securityQuestion(Activity terms) throws Exception {
        until("no resumable test is listed", () -> shown(terms, R.id.expandable_list_resume_test) != null);
        ExpandableListView list = terms.findViewById(R.id.expandable_list_resume_test);
        list.expandGroup(0);
        idle(300);
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(child - list.getFirstVisiblePosition()), child, list.getItemIdAtPosition(child));
        terms.findViewById(R.id.btn_positive).performClick();
        return next(terms, SecurityQuestionSubmitActivity.class);
    }

    /** 100000002 from the launcher: sign-in, terms, the resumable test and its security question; gives the module list. */
    public static Activity moduleList() throws Exception {
        Activity terms = signIn("100000002", "Resume@2024");
        agree(terms);
        Activity security = securityQuestion(terms);
        type(security, R.id.editText_answer_security_screen, "Chennai");
        security.findViewById(R.id.proceedButtonView_security_screen).performClick();
        return next(security, ModuleListingActivity.class);
    }

    /** Proceed on the module list, through the instructions, into the module's first screen, which must be of one of the given classes. */
    public static Activity startModule(Activity moduleList, Class<?>... oneOf) throws Exception {
        idle(1000);
        moduleList.findViewById(R.id.btn_proceed_module_listing).performClick();
        Activity instructions = next(moduleList, StartTestActivity.class, ModuleListingActivity.class);
        if (instructions instanceof ModuleListingActivity) {
            // A module whose language was switched reopens the list in it, which goes on by itself.
            instructions = next(instructions, StartTestActivity.class);
        }
        Intent first = null;
        for (int i = 0; i < 4 && first == null; i++) {
            instructions.findViewById(R.id.submit).performClick();
            first = AppHost.nextScreen(instructions, 1000);
        }
        return open(instructions, first, oneOf);
    }

    /** Picks the options shown with these texts and submits, which must be on, then lets the next question come. */
    public static void submit(Activity question, String... options) throws InterruptedException {
        for (String option : options) {
            tap(question, option);
        }
        View submit = first(question.getWindow().getDecorView(), AnswerSubmitButtonView.class);
        assertTrue("submit is off", submit.isEnabled());
        submit.performClick();
        idle(2500);
    }

    /** Answers one question per answer, each option of it (comma-separated) tapped by its text. */
    public static void answer(Activity question, String... answers) throws InterruptedException {
        idle(1500);
        for (String answer : answers) {
            submit(question, answer.split(","));
        }
    }

    /** An auto-login link as the recruiter's mail carries it: data = Base64(URL-encoded JSON). */
    public static Intent autoLoginLink(String login, String register) throws Exception {
        String json = "{\"login\":{" + login + ",\"language\":\"en\",\"returnUrl\":\"https://example.org/done\",\"partnerId\":1,"
                + "\"isAutologin\":1},\"region\":\"india\",\"register\":{" + register + "}}";
        String data = Base64.encodeToString(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/start?data=" + Uri.encode(data)));
        return link.setComponent(AppHost.boot().getComponent());
    }
}
