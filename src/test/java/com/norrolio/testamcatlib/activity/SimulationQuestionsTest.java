package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.fragments.questiontype.EmailWritingFragmentEditor;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The coding, writing and simulation questions (J17-J22), each driven from the launcher by a
 * registered candidate whose test holds the module under test, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationQuestionsTest {
    private static final String CANDIDATE = "100000004";
    private StubServer server;
    private Activity screen;

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        System.clearProperty("stubserver.seed");
        server.stop();
    }

    @Test
    public void codingQuestionsCompileAndSendTheirCode() throws Exception {
        start(204);
        for (String code : new String[]{"int sumOfDigits(int n) { return n % 9; }", "int maxOf(int[] a) { return a[0]; }"}) {
            ((TabLayout) view("parent_header_tab_layout")).getTabAt(1).select();
            String start = code.substring(0, 10);
            waitFor(() -> ((TextView) view("et_automata_code")).getText().toString().startsWith(start));
            TextView editor = (TextView) view("et_automata_code");
            editor.setText("");
            type(editor, code);
            view("btn_automata_compile").performClick();
            waitFor(() -> ((TextView) view("tv_automata_output")).getText().toString().contains("Syntax check passed"));
            ((TabLayout) view("parent_header_tab_layout")).getTabAt(0).select();
            view("btn_automata_next_submit").performClick();
            idle();
        }
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertNotNull(AppHost.nextScreen(screen, 3000));
        assertEquals("{\"sourceCode\":\"int maxOf(int[] a) { return a[0]; }\",\"programmingLang\":\"3\"}", answer(20402));
    }

    @Test
    public void callSummaryIsFilledAndSent() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        start(201);
        assertTrue(view("parent_header_tab_layout").isShown());
        waitFor(() -> textView("I'm sorry for the delay. Let me check order 5567 for you.") != null);
        AnswerTextProceedView reply = (AnswerTextProceedView) clickable(textView("I'm sorry for the delay. Let me check order 5567 for you."));
        reply.performClick();
        reply.getImageViewTick().performClick();
        waitFor(() -> textView("Your order is out for delivery and will reach you today.") != null);
        tapText(screen.getWindow().getDecorView(), "Your order is out for delivery and will reach you today.");
        submit();
        waitFor(() -> !byId("spinner_call_simulation_item").isEmpty());
        ((Spinner) byId("spinner_call_simulation_item").get(0)).setSelection(2);
        submit();
        TextView summary = (TextView) view("quoteTextArea");
        type(summary, "Order 5567 is late; ");
        Thread.sleep(1100);
        type(summary, "it arrives today.");
        submit();
        waitFor(() -> answer(20103) != null);
        JsonObject sent = JsonParser.parseString(answer(20103)).getAsJsonObject();
        assertEquals("Order 5567 is late; it arrives today.", sent.get("answerValue").getAsString());
        assertTrue(sent.getAsJsonArray("chatDoc").toString().contains("{\"text\":\"Delivery\",\"value\":2}"));
        assertTrue(sent.get("timeTyping").getAsInt() >= 1000);
    }

    @Test
    public void multiChatRunsBothChatsAndEndsWithTheirSummaries() throws Exception {
        start(202);
        view("tvDatabase").performClick();
        type((TextView) firstOf(view("ll_search_field_container"), EditText.class), "CU-2231");
        view("proceedButtonView_search_chat_database").performClick();
        waitFor(() -> textView("Anil Verma") != null);
        view("ivChat1").performClick();
        sendReply("I'm sorry about that. May I have your customer ID to check the charges?");
        assertEquals(1, texts("Hello, I was charged twice for my plan."));
        assertEquals(View.GONE, screen.findViewById(id("ivChat2")).getVisibility());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        view("ivChat2").performClick();
        waitFor(() -> textView("Hi, how do I change my delivery address?") != null);
        sendReply("You can change it under Profile > Addresses; I can also do it for you now.");
        fillChatSummary();
        waitFor(() -> textView("It is CU-2231.") != null);
        assertEquals(1, texts("I'm sorry about that. May I have your customer ID to check the charges?"));
        sendReply("I can see the double charge; the refund will reach you in 5 days.");
        fillChatSummary();
        Intent next = AppHost.nextScreen(screen, 3000);
        assertEquals(ModuleListingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(answer(20201).contains("\"searchParam\":[{\"customerId\":\"CU-2231\"}]"));
        assertTrue(answer(20202).contains("the refund will reach you in 5 days"));
        assertTrue(answer(20204).contains("Checked the account.") && answer(20205).contains("Checked the account."));
    }

    @Test
    public void writingQuestionsSendTheirTextAndStopAutosavingWhenLeft() throws Exception {
        start(104, 206);
        type((TextView) view("ll_et_com"), "shah@example.com");
        type((TextView) view("ll_et_subject"), "Leave");
        type((TextView) view("et_email_editor"), "I need two days of leave.");
        submit();
        waitFor(() -> !byId("et_writex_editor").isEmpty());
        Field autosave = EmailWritingFragmentEditor.class.getDeclaredField("scheduledFuture");
        autosave.setAccessible(true);
        assertTrue("the email's autosave runs on", ((Future<?>) autosave.get(null)).isCancelled());
        type((TextView) view("et_writex_editor"), "Technology changed how we learn.");
        submit();
        screen = AppHost.open(nextScreen(ModuleListingActivity.class));
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE, "1122");
        screen = openQuestions(screen);
        type((TextView) view("et_typing_editor"), "The quick brown fox");
        submit();
        waitFor(() -> answer(20601) != null);
        assertEquals("{\"subjectContent\":\"Leave\",\"emailContent\":\"I need two days of leave.\",\"toContent\":\"shah@example.com\"}", answer(10401));
        assertEquals("Technology changed how we learn.", answer(10402));
        assertEquals("The quick brown fox", answer(20601));
    }

    @Test
    public void openResponseItemsSendTheirBoxes() throws Exception {
        start(207);
        for (String[] boxes : new String[][]{{"The capital of France is", "Paris", "Tokyo"}, {"7 x 3 =", "21", "72"}}) {
            waitFor(() -> textView(boxes[0]) != null);
            List<View> fields = byId("etOpenResponse");
            assertEquals(2, fields.size());
            type((TextView) fields.get(0), boxes[1]);
            assertTrue(!submitButton().isEnabled());
            type((TextView) fields.get(1), boxes[2]);
            submit();
        }
        assertNotNull(AppHost.nextScreen(screen, 3000));
        assertEquals("[\"Paris\",\"Tokyo\"]", answer(20701));
        assertEquals("[\"21\",\"72\"]", answer(20702));
    }

    @Test
    public void contentModerationShowsAndSendsItsAnswers() throws Exception {
        start(205);
        for (String words : new String[]{"Community guidelines", "Objectionable words", "buy now", "Does this post break the community guidelines?"}) {
            assertNotNull(words, textView(words));
        }
        tapText(screen.getWindow().getDecorView(), "Yes, remove it");
        assertNotNull(textView("Which guideline does it break?"));
        assertTrue(!submitButton().isEnabled());
        view("content_spinner").performClick();
        idle();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(id("listView"));
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        submit();
        waitFor(() -> textView("Question 2 of 2") != null);
        tapText(screen.getWindow().getDecorView(), "No, allow it");
        submit();
        assertNotNull(AppHost.nextScreen(screen, 3000));
        assertEquals("{\"answers\":[1,3]}", answer(20501));
        assertEquals("{\"answers\":[0,null]}", answer(20502));
    }

    // ---------------------------------------------------------------- the way to the questions

    /**
     * Starts the backend with the project's seed where the candidate is registered (security
     * answer Chennai) and the test holds the given modules, and goes from the launcher to the
     * first module's questions.
     */
    private void start(int... moduleIds) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement candidate : seed.getAsJsonArray("candidates")) {
            if (CANDIDATE.equals(candidate.getAsJsonObject().get("amcatId").getAsString())) {
                candidate.getAsJsonObject().addProperty("registered", true);
                candidate.getAsJsonObject().addProperty("securityQuestionId", "2");
                candidate.getAsJsonObject().addProperty("securityAnswer", "Chennai");
            }
        }
        JsonArray modules = new JsonArray();
        for (int moduleId : moduleIds) {
            modules.add(moduleId);
        }
        for (JsonElement test : seed.getAsJsonArray("tests")) {
            if ("simulations".equals(test.getAsJsonObject().get("testId").getAsString())) {
                test.getAsJsonObject().add("moduleIds", modules);
            }
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.getPath());
        server = AppHost.startBackend();

        screen = AppHost.open(AppHost.boot());
        screen = AppHost.open(nextScreen(LoginActivity.class));
        type((TextView) firstOf(view("edtUserName"), TextView.class), CANDIDATE);
        type((TextView) firstOf(view("edtPassword"), TextView.class), "Simulate@2024");
        view("email_sign_in_button").performClick();
        screen = AppHost.open(nextScreen(TermsConditionsActivity.class));
        ((CheckBox) view("checkbox_agree_disagree")).setChecked(true);
        view("btn_proceed_terms_conditions").performClick();
        waitFor(() -> byId("expandable_list_resume_test").size() == 1);
        ExpandableListView tests = (ExpandableListView) view("expandable_list_resume_test");
        tests.expandGroup(0);
        idle();
        tests.performItemClick(tests.getChildAt(1), 1, 1);
        view("btn_positive").performClick();
        screen = AppHost.open(nextScreen(SecurityQuestionSubmitActivity.class));
        type((TextView) view("editText_answer_security_screen"), "Chennai");
        view("proceedButtonView_security_screen").performClick();
        screen = openQuestions(AppHost.open(nextScreen(ModuleListingActivity.class)));
    }

    /** From the module list: Proceed, then through the instructions to the question screen. */
    private Activity openQuestions(Activity moduleList) throws Exception {
        screen = moduleList;
        idle();
        view("btn_proceed_module_listing").performClick();
        screen = AppHost.open(nextScreen(StartTestActivity.class));
        view("submit").performClick();
        idle();
        view("submit").performClick();
        screen = AppHost.open(nextScreen(QuestionActivity.class, MultiChatActivity.class));
        waitFor(() -> screen.findViewById(id("fl_container_base_amcat")) != null
                && ((ViewGroup) screen.findViewById(id("fl_container_base_amcat"))).getChildCount() > 0);
        idle();
        return screen;
    }

    /** The next screen of that class the app starts (the login also starts its landing screen). */
    private Intent nextScreen(Class<?>... screenClasses) throws InterruptedException {
        for (Intent next = AppHost.nextScreen(screen, 5000); next != null; next = AppHost.nextScreen(screen, 5000)) {
            for (Class<?> screenClass : screenClasses) {
                if (next.getComponent().getClassName().equals(screenClass.getName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("no " + screenClasses[0].getSimpleName());
    }

    // ---------------------------------------------------------------- multi-chat

    private void sendReply(String reply) throws Exception {
        waitFor(() -> textView(reply) != null);
        tapText(screen.getWindow().getDecorView(), reply);
        view("send_btn").performClick();
        idle();
    }

    private void fillChatSummary() throws Exception {
        waitFor(() -> !byId("spinner_call_simulation_item").isEmpty());
        ((Spinner) byId("spinner_call_simulation_item").get(0)).setSelection(1);
        submit();
        type((TextView) view("quoteTextArea"), "Checked the account.");
        submit();
        idle();
    }

    // ---------------------------------------------------------------- the screen

    private String answer(int sid) {
        return server.recordedAnswer(CANDIDATE, sid);
    }

    private int id(String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private View view(String name) {
        List<View> views = byId(name);
        assertTrue("no view " + name, !views.isEmpty());
        return views.get(0);
    }

    /** The shown views with that id (pages of a pager included). */
    private List<View> byId(String name) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), id(name), null, found);
        return found;
    }

    private TextView textView(String text) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), 0, text, found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private int texts(String text) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), 0, text, found);
        return found.size();
    }

    private static void collect(View view, int id, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((id != 0 && view.getId() == id) || (text != null && view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void tapText(View root, String text) throws Exception {
        List<View> found = new ArrayList<>();
        collect(root, 0, text, found);
        assertTrue("no " + text, !found.isEmpty());
        clickable(found.get(0)).performClick();
        idle();
    }

    /** Types as a keyboard does, one character at a time. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
        }
        ShadowLooper.idleMainLooper();
    }

    private AnswerSubmitButtonView submitButton() {
        List<View> found = new ArrayList<>();
        for (View view : byId("fl_container_base_amcat_submit_button")) {
            if (firstOf(view, AnswerSubmitButtonView.class) != null && firstOf(view, AnswerSubmitButtonView.class).isShown()) {
                found.add(firstOf(view, AnswerSubmitButtonView.class));
            }
        }
        assertTrue("no submit button", !found.isEmpty());
        return (AnswerSubmitButtonView) found.get(0);
    }

    private void submit() throws Exception {
        submitButton().performClick();
        idle();
    }

    /** Lets the app run, with the backend's replies, for up to 10 s until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
