package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What a user does on the sign-in screens, shared by the job tests of those screens. */
final class UserSteps {

    private UserSteps() {
    }

    /** The app keeps its database handle in a static; the next test's app must open its own. */
    static void forgetDatabase() {
        DatabaseManager.initializeDatabaseManager(RuntimeEnvironment.getApplication());
        DatabaseManager.cleanDatabase();
    }

    /** Runs the screen until it starts the next one, which must be of the given class, and opens it. */
    static Activity next(Activity activity, Class<? extends Activity> expected) throws Exception {
        Intent intent = AppHost.nextScreen(activity, 30000);
        assertNotNull(activity.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppHost.open(intent);
    }

    /** Runs the app for the given time of its own (waiting for the backend's replies). */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the app until the condition holds (waiting for the backend's replies), for at most 10 s. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits for a dialog that says the given text. */
    static void awaitDialog(String text) throws InterruptedException {
        until("no dialog says \"" + text + "\"", () -> dialogText().contains(text));
    }

    /** Launcher, landing message, Proceed: the login screen with its fields. */
    static Activity loginScreen() throws Exception {
        Activity landing = next(next(AppHost.open(AppHost.boot()), LoginActivity.class), LoginMessageActivity.class);
        landing.findViewById(R.id.btnProceedLoginMessage).performClick();
        Activity login = next(landing, LoginActivity.class);
        run(1500);
        return login;
    }

    static void type(Activity activity, int textInputLayoutId, String text) {
        ((TextInputLayout) activity.findViewById(textInputLayoutId)).getEditText().setText(text);
    }

    /** Signs in with a test id and password on the login screen and gives the terms screen. */
    static Activity signIn(String testId, String password) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.edtUserName, testId);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return next(login, TermsConditionsActivity.class);
    }

    /** Ticks the terms and proceeds. */
    static void agree(Activity terms) throws InterruptedException {
        ((CheckBox) terms.findViewById(R.id.checkbox_agree_disagree)).setChecked(true);
        terms.findViewById(R.id.btn_proceed_terms_conditions).performClick();
        run(500);
    }

    /** An auto-login link as the recruiter's mail carries it: data = Base64(URL-encoded JSON). */
    static Intent autoLoginLink(String login, String register) throws Exception {
        String json = "{\"login\":{" + login + ",\"language\":\"en\",\"returnUrl\":\"https://example.org/done\",\"partnerId\":1,"
                + "\"isAutologin\":1},\"region\":\"india\",\"register\":{" + register + "}}";
        String data = Base64.encodeToString(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/start?data=" + Uri.encode(data)));
        return link.setComponent(AppHost.boot().getComponent());
    }

    /** The texts of the dialogs on screen. */
    static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collectText(dialog.getWindow().getDecorView(), text);
            }
        }
        return text.toString();
    }

    static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
