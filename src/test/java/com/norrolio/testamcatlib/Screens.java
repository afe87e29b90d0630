package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * What a user does on the app's screens in the job tests (find a view by its id name, tap, type),
 * the way in from the launcher, and seeds derived from the stand-in's own.
 */
public final class Screens {
    /** The controller of the screen opened last, to pause it as the system would. */
    public static ActivityController<? extends Activity> controller;

    private Screens() {
    }

    /** Writes stubs/server/seed.json changed by edit to a file the stand-in then starts from. */
    public static void seed(Consumer<JsonObject> edit) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.getPath());
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        return controller.get();
    }

    /** Runs the app for ms of its time, giving the backend's replies time to arrive. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Opens the next screen the app starts within ms, which must be of the given class. */
    public static Activity next(Activity from, long ms, Class<?> expected) throws Exception {
        Intent intent = AppHost.nextScreen(from, ms);
        assertNotNull("no screen after " + from.getClass().getSimpleName(), intent);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    public static List<View> views(View root, List<View> out) {
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /** The shown view of that id name, or null. */
    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View v : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    public static void tap(Activity activity, String idName) {
        View v = view(activity, idName);
        assertNotNull(idName + " is not shown", v);
        v.performClick();
    }

    /** Taps the shown text view (a dialog's button) with that text. */
    public static void tapText(View root, String text) {
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " shown");
    }

    public static void type(Activity activity, String idName, String text) {
        View v = view(activity, idName);
        ((v instanceof TextInputLayout) ? ((TextInputLayout) v).getEditText() : (EditText) v).setText(text);
    }

    /** From the launcher: logs the test id in and resumes its test by its security answer; gives the module list. */
    public static Activity resumeTest(String amcatId, String password, String securityAnswer) throws Exception {
        Activity login = next(open(AppHost.boot()), 3000, com.norrolio.testamcatlib.activity.LoginActivity.class);
        Activity message = next(login, 2000, com.norrolio.testamcatlib.activity.LoginMessageActivity.class);
        tap(message, "btnProceedLoginMessage");
        login = next(message, 3000, com.norrolio.testamcatlib.activity.LoginActivity.class);
        type(login, "edtUserName", amcatId);
        type(login, "edtPassword", password);
        tap(login, "email_sign_in_button");
        Activity terms = next(login, 5000, com.norrolio.testamcatlib.activity.TermsConditionsActivity.class);
        ((CheckBox) view(terms, "checkbox_agree_disagree")).setChecked(true);
        tap(terms, "btn_proceed_terms_conditions");
        run(2000);
        ExpandableListView tests = (ExpandableListView) view(terms, "expandable_list_resume_test");
        tests.expandGroup(0);
        run(300);
        tests.performItemClick(tests.getChildAt(1), 1, tests.getItemIdAtPosition(1));
        tap(terms, "btn_positive");
        Activity security = next(terms, 3000, com.norrolio.testamcatlib.activity.SecurityQuestionSubmitActivity.class);
        type(security, "editText_answer_security_screen", securityAnswer);
        tap(security, "proceedButtonView_security_screen");
        return next(security, 5000, com.norrolio.testamcatlib.activity.ModuleListingActivity.class);
    }
}
