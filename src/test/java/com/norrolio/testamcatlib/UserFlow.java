package com.norrolio.testamcatlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * What a candidate does on the app's screens, for the job tests: taps by the text shown, and the
 * seed candidate 100000002's way from the launcher to the module list and through a module.
 */
public final class UserFlow {

    private UserFlow() {
    }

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

    /** Runs the app for a while of its time, letting the backend's replies arrive. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Opens the next screen the app starts from this one within millis, failing without one. */
    public static Activity follow(Activity from, long millis) throws Exception {
        Intent next = AppHost.nextScreen(from, millis);
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        return AppHost.open(next);
    }

    /** The first shown view with this text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        TextView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = find(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the first shown view with this text, or its clickable parent; false when none. */
    public static boolean tap(View root, String text) {
        View target = find(root, text);
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        return target != null && target.performClick();
    }

    public static void tap(Activity activity, String text) {
        assertTrue("no \"" + text + "\" on " + activity.getClass().getSimpleName(), tap(activity.getWindow().getDecorView(), text));
    }

    /** Types the texts into the shown text fields, in their order on the screen. */
    public static void type(Activity activity, String... texts) {
        ArrayList<EditText> fields = new ArrayList<>();
        collectFields(activity.getWindow().getDecorView(), fields);
        assertTrue("fewer text fields than texts", fields.size() >= texts.length);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
    }

    private static void collectFields(View view, ArrayList<EditText> fields) {
        if (view.getVisibility() == View.VISIBLE && view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog with \"" + text + "\"", dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), text));
    }

    /** 100000002 from the launcher: login, terms, the resumable test and its security question. */
    public static Activity moduleList() throws Exception {
        Activity message = follow(follow(AppHost.open(AppHost.boot()), 3000), 3000);
        tap(message, "Proceed");
        Activity login = follow(message, 3000);
        ((TextInputLayout) login.findViewById(R.id.edtUserName)).getEditText().setText("100000002");
        ((TextInputLayout) login.findViewById(R.id.edtPassword)).getEditText().setText("Resume@2024");
        login.findViewById(R.id.email_sign_in_button).performClick();
        Activity terms = follow(login, 6000);
        terms.findViewById(R.id.checkbox_agree_disagree).performClick();
        terms.findViewById(R.id.btn_proceed_terms_conditions).performClick();
        idle(2000);
        ExpandableListView tests = terms.findViewById(R.id.expandable_list_resume_test);
        tests.expandGroup(0);
        idle(200);
        tests.performItemClick(tests.getChildAt(1), 1, tests.getItemIdAtPosition(1));
        terms.findViewById(R.id.btn_positive).performClick();
        Activity security = follow(terms, 3000);
        ((TextView) security.findViewById(R.id.editText_answer_security_screen)).setText("Chennai");
        security.findViewById(R.id.proceedButtonView_security_screen).performClick();
        return follow(security, 6000);
    }

    /** Proceed on the module list, through the instructions, into the module's first question. */
    public static Activity startModule(Activity moduleList) throws Exception {
        idle(1000);
        moduleList.findViewById(R.id.btn_proceed_module_listing).performClick();
        Activity instructions = follow(moduleList, 3000);
        if (instructions instanceof ModuleListingActivity) {
            // A module whose language was switched reopens the list in it, which goes on by itself.
            instructions = follow(instructions, 3000);
        }
        Intent next = null;
        for (int i = 0; i < 4 && next == null; i++) {
            instructions.findViewById(R.id.submit).performClick();
            next = AppHost.nextScreen(instructions, 1000);
        }
        assertNotNull("the instructions started no screen", next);
        return AppHost.open(next);
    }

    /** Answers one question per answer (each option tapped by its text) and opens the screen that follows. */
    public static Activity answer(Activity question, String... answers) throws Exception {
        idle(1500);
        for (String answer : answers) {
            for (String option : answer.split(",")) {
                tap(question, option);
            }
            tap(question, "Submit answer");
            idle(2500);
        }
        return follow(question, 3000);
    }
}
