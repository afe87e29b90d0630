package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;
import com.norrolio.testamcatlib.model.RegistrationForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

/** Registration through every group of the server's form, and choosing the optional modules. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StubServer server = AppHost.startBackend();
    private RegistrationActivity registration;

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    /** Restarts the backend on its seed with the registration form changed by edit. */
    private void restart(Consumer<JsonObject> edit) throws IOException {
        server.stop();
        server = UserFlow.startBackend(seed -> edit.accept(seed.getAsJsonObject("registrationForm")));
    }

    /** Candidate 100000001 from the launcher to the form's first group. */
    private void openForm() throws Exception {
        Activity terms = UserFlow.signIn("100000001", "Learn@2024");
        UserFlow.agree(terms);
        registration = (RegistrationActivity) UserFlow.next(terms, RegistrationActivity.class);
        UserFlow.idle(1000);
    }

    /** Fills in the first group and goes on to the address group. */
    private void fillFirstGroup() throws Exception {
        type("firstName", "Asha");
        type("lastName", "Rao");
        type("emailId", "asha.rao@example.com");
        type("mobileNumber", "9876500001");
        first(field("gender"), RadioButton.class).setChecked(true);
        assertEquals("Step 2 of 4", next());
    }

    private View field(String name) {
        LinearLayout body = registration.getCurrentFragment().getGroupBodyLayout();
        for (int i = 0; i < body.getChildCount(); i++) {
            Object form = body.getChildAt(i).getTag();
            if (form instanceof RegistrationForm && name.equals(((RegistrationForm) form).getName())) {
                return body.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + name + " on this page");
    }

    /** Taps the drop-down (which shows the list the page has loaded for it) and picks the entry. */
    private void pick(String name, String entry) throws InterruptedException {
        Spinner spinner = first(field(name), Spinner.class);
        UserFlow.until(name + " does not list " + entry, () -> {
            long now = SystemClock.uptimeMillis();
            spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            for (int i = 0; i < spinner.getCount(); i++) {
                if (entry.equals(String.valueOf(spinner.getAdapter().getItem(i)).trim())) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        UserFlow.idle(300);
    }

    private void type(String name, String text) {
        first(field(name), EditText.class).setText(text);
    }

    private String next() throws InterruptedException {
        registration.findViewById(R.id.btn_positive).performClick();
        UserFlow.idle(1500);
        return ((TextView) registration.findViewById(R.id.groupCount)).getText().toString();
    }

    /** Taps the view, which opens the search screen, ticks these entries there and taps Done. */
    private void search(View tapped, String... entries) throws Exception {
        tapped.performClick();
        Intent searching = shadowOf(registration).getNextStartedActivityForResult().intent;
        shadowOf(registration).getNextStartedActivity();
        Activity search = AppHost.open(searching);
        ListView list = search.findViewById(R.id.list_common_search);
        for (String entry : entries) {
            View item = UserFlow.find(list, entry);
            list.performItemClick(item, list.getPositionForView(item), 0);
        }
        search.findViewById(R.id.btn_done_common_search).performClick();
        shadowOf(registration).receiveResult(searching, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        UserFlow.idle(300);
    }

    @Test
    public void aNewCandidateRegistersThroughEveryGroupAndReachesTheModules() throws Exception {
        openForm();
        assertEquals("a required field left empty", "Step 1 of 4", next());

        fillFirstGroup();
        pick("country", "India");
        pick("pState", "Tamil Nadu");
        pick("city", "Chennai");
        pick("college", "Anna Institute of Technology");
        assertEquals("Step 3 of 4", next());

        pick("workExp", "Fresher");
        File resume = new File(registration.getFilesDir(), "asha-resume.pdf");
        try (FileOutputStream out = new FileOutputStream(resume)) {
            out.write("%PDF-1.4".getBytes());
        }
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.files";
        picker.activityInfo.name = "com.example.files.Picker";
        shadowOf(registration.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), picker);
        shadowOf(registration.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        registration.findViewById(R.id.resume_upload_button_id).performClick();
        ShadowActivity.IntentForResult pickFile = shadowOf(registration).getNextStartedActivityForResult();
        shadowOf(registration).getNextStartedActivity();
        shadowOf(registration).receiveResult(pickFile.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(resume)));
        UserFlow.until("the uploaded resume's name is not shown",
                () -> ((TextView) registration.findViewById(R.id.resume_upload_button_id)).getText().toString().endsWith("asha-resume.pdf"));
        assertEquals("Step 4 of 4", next());

        pick("securityQuestionsId", "In which city were you born?");
        type("securityQuestionsAnswer", "Chennai");
        next();
        assertNull("submitted without the consent tick", AppHost.nextScreen(registration, 1500));
        ((android.widget.CheckBox) registration.findViewById(R.id.checkbox_agree_disagree)).setChecked(true);
        UserFlow.idle(1000);
        next();
        UserFlow.next(registration, ModuleListingActivity.class);
    }

    @Test
    public void aCountryLeftOnItsPlaceholderIsAskedFor() throws Exception {
        // The country drop-down still shows its placeholder, "Select nationality".
        openForm();
        fillFirstGroup();
        assertEquals("Step 2 of 4", next());
        assertEquals("Please select your country.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStateFieldOfAnotherNameKeepsTheStateChosen() throws Exception {
        // A state field under a name the dependent-list resets do not know.
        restart(form -> UserFlow.entry(form, "formFields", "name", "pState").addProperty("name", "homeState"));
        openForm();
        fillFirstGroup();
        pick("country", "India");
        pick("homeState", "Tamil Nadu");
        assertEquals("Tamil Nadu", String.valueOf(first(field("homeState"), Spinner.class).getSelectedItem()).trim());
    }

    @Test
    public void editingTheBubblesOfTheFirstOfTwoMultiSelectsChangesThatField() throws Exception {
        // "hobbies" is built after "skills"; the bubble tap edits "skills".
        restart(form -> {
            form.getAsJsonArray("formFields").add(multiSelect(form, "skills", 8, "1|Java,2|SQL"));
            form.getAsJsonArray("formFields").add(multiSelect(form, "hobbies", 9, "1|Chess,2|Music"));
        });
        openForm();
        RecyclerView skills = first(field("skills"), RecyclerView.class);
        search(UserFlow.clickable(skills), "Java");
        search(skills.getChildAt(0), "SQL");
        assertEquals("Java, SQL", ((TextView) field("skills").findViewById(R.id.heading)).getText().toString());
    }

    /** An optional multi-select field of the form's first group, with these choices. */
    private static JsonObject multiSelect(JsonObject form, String name, int weight, String data) {
        JsonObject field = UserFlow.entry(form, "formFields", "name", "middleName").deepCopy();
        field.addProperty("name", name);
        field.addProperty("label", name);
        field.addProperty("type", "Multi-Select Drop Down");
        field.addProperty("weight", weight);
        field.addProperty("data", data);
        return field;
    }

    @Test
    public void aTestWithOptionalModulesAsksForThemAndNeedsEnoughOfThem() throws Exception {
        // The link's form data registers the candidate without the form's pages.
        Activity choose = UserFlow.next(registrationFromLink("\"mobileNumber\":\"6591234567\","), ChooseModuleActivity.class);
        UserFlow.idle(1000);

        UserFlow.touch(choose.findViewById(R.id.btn_proceed_choose_module));
        UserFlow.awaitDialog("Choose between 1 and 2 optional modules.");

        ListView modules = choose.findViewById(R.id.list_choose_module);
        modules.performItemClick(modules.getChildAt(0), 0, 0);
        choose.findViewById(R.id.btn_proceed_choose_module).performClick();
        UserFlow.next(choose, ModuleListingActivity.class);
    }

    @Test
    public void aCandidateTpodWhoTicksTheConsentFirstMovesToTheNextGroup() throws Exception {
        Activity terms = UserFlow.signIn("100000006", "Campus@2024");
        UserFlow.agree(terms);
        registration = (RegistrationActivity) UserFlow.next(terms, RegistrationActivity.class);
        UserFlow.idle(1000);
        ((android.widget.CheckBox) registration.findViewById(R.id.checkbox_agree_disagree)).setChecked(true);
        type("firstName", "Daniel");
        type("lastName", "Okafor");
        type("emailId", "daniel.okafor@example.com");
        type("mobileNumber", "9876500006");
        first(field("gender"), RadioButton.class).setChecked(true);
        assertEquals("Step 2 of 4", next());
    }

    @Test
    public void aLinkWithIncompleteFormDataFallsBackToTheForm() throws Exception {
        registration = (RegistrationActivity) registrationFromLink("");
        UserFlow.until("the form is not shown after the link's data was refused", () -> registration.getCurrentFragment() != null);
    }

    /** Opens candidate 100000003's auto-login link, its form data holding these extra fields, and agrees to the terms. */
    private static Activity registrationFromLink(String extraFields) throws Exception {
        Activity splash = AppHost.open(UserFlow.autoLoginLink("\"username\":\"100000003\",\"password\":\"Choose@2024\",\"authkey\":\"\"",
                "\"formdata\":{\"firstName\":\"Lina\",\"lastName\":\"Tan\",\"emailId\":\"lina.tan@example.com\"," + extraFields
                        + "\"gender\":\"F\",\"country\":\"2\",\"pState\":\"21\",\"city\":\"211\",\"workExp\":\"Fresher\"},"
                        + "\"securityQuestion\":{\"questionId\":\"3\",\"answer\":\"Green\"}"));
        Activity terms = UserFlow.next(UserFlow.next(splash, LoginActivity.class), TermsConditionsActivity.class);
        UserFlow.agree(terms);
        return UserFlow.next(terms, RegistrationActivity.class);
    }
}
