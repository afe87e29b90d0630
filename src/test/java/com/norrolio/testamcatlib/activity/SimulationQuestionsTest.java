package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.clickable;
import static com.norrolio.testamcatlib.UserFlow.find;
import static com.norrolio.testamcatlib.UserFlow.first;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.showing;
import static com.norrolio.testamcatlib.UserFlow.shown;
import static com.norrolio.testamcatlib.UserFlow.submit;
import static com.norrolio.testamcatlib.UserFlow.tap;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static com.norrolio.testamcatlib.UserFlow.until;
import static com.norrolio.testamcatlib.UserFlow.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;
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
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The coding, writing and simulation questions, each driven from the launcher by
 * candidate 100000002 of a seed whose test holds the modules under test, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationQuestionsTest {
    private static final String CANDIDATE = "100000002";
    private StubServer server;
    private Activity screen;

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void codingQuestionsCompileAndSendTheirCode() throws Exception {
        start(204);
        for (String code : new String[]{"int sumOfDigits(int n) { return n % 9; }", "int maxOf(int[] a) { return a[0]; }"}) {
            ((TabLayout) view(R.id.parent_header_tab_layout)).getTabAt(1).select();
            String start = code.substring(0, 10);
            until("the editor does not hold the template", () -> ((TextView) view(R.id.et_automata_code)).getText().toString().startsWith(start));
            TextView editor = (TextView) view(R.id.et_automata_code);
            editor.setText("");
            type(editor, code);
            UserFlow.touch(view(R.id.btn_automata_compile));
            until("the code did not compile", () -> ((TextView) view(R.id.tv_automata_output)).getText().toString().contains("Syntax check passed"));
            ((TabLayout) view(R.id.parent_header_tab_layout)).getTabAt(0).select();
            view(R.id.btn_automata_next_submit).performClick();
            idle(1000);
        }
        tapDialog("Yes");
        assertNotNull(AppHost.nextScreen(screen, 3000));
        assertEquals("{\"sourceCode\":\"int maxOf(int[] a) { return a[0]; }\",\"programmingLang\":\"3\"}", answer(20402));
    }

    @Test
    public void callSummaryIsFilledAndSent() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        start(201);
        assertTrue(view(R.id.parent_header_tab_layout).isShown());
        replyToTheChatAndAwaitTheCallsReplies();
        tap(screen, "Your order is out for delivery and will reach you today.");
        submit(screen);
        until("no summary spinner", () -> !byId(R.id.spinner_call_simulation_item).isEmpty());
        ((Spinner) byId(R.id.spinner_call_simulation_item).get(0)).setSelection(2);
        submit(screen);
        TextView summary = (TextView) view(R.id.quoteTextArea);
        type(summary, "Order 5567 is late; ");
        Thread.sleep(1100);
        type(summary, "it arrives today.");
        submit(screen);
        until("no answer to 20103", () -> answer(20103) != null);
        JsonObject sent = JsonParser.parseString(answer(20103)).getAsJsonObject();
        assertEquals("Order 5567 is late; it arrives today.", sent.get("answerValue").getAsString());
        assertTrue(sent.getAsJsonArray("chatDoc").toString().contains("{\"text\":\"Delivery\",\"value\":2}"));
        assertTrue(sent.get("timeTyping").getAsInt() >= 1000);
    }

    @Test
    public void callRepliesShowWhenTheCallerAudioCannotBeStreamed() throws Exception {
        // The caller's audio cannot be fetched. A phone's player then throws at prepareAsync, as the
        // shadow does once it emulates wrong states (by default it lets them pass).
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        start(201);
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl() + "/media/caller-1.wav"), new IOException("unreachable"));
        replyToTheChatAndAwaitTheCallsReplies();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void guidelineOpenedBelowAnotherComesToTheTop() throws Exception {
        // Eight guidelines more than the seed's two, so that the list scrolls.
        server = UserFlow.startBackend(UserFlow.takes(CANDIDATE, "simulations", 201).andThen(seed -> {
            JsonArray sop = UserFlow.entry(seed, "modules", "moduleId", "201").getAsJsonArray("questions").get(0).getAsJsonObject()
                    .getAsJsonObject("sopObject").getAsJsonArray("sop");
            for (String topic : new String[]{"Refunds", "Returns", "Payments", "Escalation", "Closing", "Privacy", "Tone", "Feedback"}) {
                JsonObject item = new JsonObject();
                item.addProperty("subCategory", topic);
                item.addProperty("htmlContent", "<p>How to handle " + topic + ".</p>");
                sop.add(item);
            }
        }));
        openQuestions(UserFlow.moduleList());
        tap(screen, "Guidelines");
        ExpandableListView list = (ExpandableListView) view(R.id.expandableListView_sop_items);
        openGuideline(list, "Greeting");
        openGuideline(list, "Refunds");
        assertEquals("Refunds", ((TextView) list.getChildAt(0).findViewById(R.id.text_sop_sub_category)).getText().toString());
    }

    @Test
    public void multiChatRunsBothChatsAndEndsWithTheirSummaries() throws Exception {
        start(202);
        view(R.id.tvDatabase).performClick();
        type(first(view(R.id.ll_search_field_container), EditText.class), "CU-2231");
        view(R.id.proceedButtonView_search_chat_database).performClick();
        awaitText("Anil Verma");
        view(R.id.ivChat1).performClick();
        sendReply("I'm sorry about that. May I have your customer ID to check the charges?");
        assertEquals(1, texts("Hello, I was charged twice for my plan."));
        assertEquals(View.GONE, screen.findViewById(R.id.ivChat2).getVisibility());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        view(R.id.ivChat2).performClick();
        awaitText("Hi, how do I change my delivery address?");
        sendReply("You can change it under Profile > Addresses; I can also do it for you now.");
        fillChatSummary();
        awaitText("It is CU-2231.");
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
        type((TextView) view(R.id.ll_et_com), "shah@example.com");
        type((TextView) view(R.id.ll_et_subject), "Leave");
        type((TextView) view(R.id.et_email_editor), "I need two days of leave.");
        Field autosave = EmailWritingFragmentEditor.class.getDeclaredField("scheduledFuture");
        autosave.setAccessible(true);
        Future<?> emailAutosave = (Future<?>) autosave.get(null);
        submit(screen);
        until("no essay editor", () -> !byId(R.id.et_writex_editor).isEmpty());
        assertTrue("the email's autosave runs on", emailAutosave.isCancelled() && autosave.get(null) == null);
        type((TextView) view(R.id.et_writex_editor), "Technology changed how we learn.");
        submit(screen);
        Activity list = next(screen, ModuleListingActivity.class);
        Settings.Secure.putString(list.getContentResolver(), Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE, "1122");
        openQuestions(list);
        type((TextView) view(R.id.et_typing_editor), "The quick brown fox");
        submit(screen);
        until("no answer to 20601", () -> answer(20601) != null);
        assertEquals("{\"subjectContent\":\"Leave\",\"emailContent\":\"I need two days of leave.\",\"toContent\":\"shah@example.com\"}", answer(10401));
        assertEquals("Technology changed how we learn.", answer(10402));
        assertEquals("The quick brown fox", answer(20601));
    }

    @Test
    public void essayTakesItsLastAllowedWordWhole() throws Exception {
        start(104);
        type((TextView) view(R.id.ll_et_com), "shah@example.com");
        type((TextView) view(R.id.ll_et_subject), "Leave");
        type((TextView) view(R.id.et_email_editor), "I need two days of leave.");
        submit(screen);
        until("no essay editor", () -> !byId(R.id.et_writex_editor).isEmpty());
        TextView essay = (TextView) view(R.id.et_writex_editor);
        StringBuilder words = new StringBuilder();
        for (int i = 1; i < 200; i++) {
            words.append("word ");
        }
        essay.requestFocus();
        essay.onCreateInputConnection(new EditorInfo()).commitText(words + "d", 1);
        type(essay, "one");
        submit(screen);
        until("no answer to 10402", () -> answer(10402) != null);
        assertTrue(answer(10402), answer(10402).endsWith(" done"));
    }

    @Test
    public void openResponseItemsSendTheirBoxes() throws Exception {
        start(207);
        for (String[] boxes : new String[][]{{"The capital of France is", "Paris", "Tokyo"}, {"7 x 3 =", "21", "72"}}) {
            awaitText(boxes[0]);
            List<View> fields = byId(R.id.etOpenResponse);
            assertEquals(2, fields.size());
            type((TextView) fields.get(0), boxes[1]);
            assertFalse(first(screen.getWindow().getDecorView(), AnswerSubmitButtonView.class).isEnabled());
            type((TextView) fields.get(1), boxes[2]);
            submit(screen);
        }
        assertNotNull(AppHost.nextScreen(screen, 3000));
        assertEquals("[\"Paris\",\"Tokyo\"]", answer(20701));
        assertEquals("[\"21\",\"72\"]", answer(20702));
    }

    @Test
    public void openResponseBoxMayOpenTheStatement() throws Exception {
        server = UserFlow.startBackend(UserFlow.takes(CANDIDATE, "simulations", 207).andThen(seed ->
                UserFlow.entry(seed, "modules", "moduleId", "207").getAsJsonArray("questions").get(0).getAsJsonObject()
                        .addProperty("questionStatement", "~~tf||0||10||~~ is the capital of France.")));
        openQuestions(UserFlow.moduleList());
        awaitText("is the capital of France.");
        List<View> fields = byId(R.id.etOpenResponse);
        assertEquals(1, fields.size());
        type((TextView) fields.get(0), "Paris");
        submit(screen);
        until("no answer to 20701", () -> answer(20701) != null);
        assertEquals("[\"Paris\"]", answer(20701));
    }

    @Test
    public void contentModerationShowsAndSendsItsAnswers() throws Exception {
        start(205);
        for (String words : new String[]{"Community guidelines", "Objectionable words", "buy now", "Does this post break the community guidelines?"}) {
            assertNotNull(words, textView(words));
        }
        assertNotNull("the post's picture is not shown", ((ImageView) view(R.id.question_view)).getDrawable());
        tap(screen, "Yes, remove it");
        assertNotNull(textView("Which guideline does it break?"));
        assertFalse(first(screen.getWindow().getDecorView(), AnswerSubmitButtonView.class).isEnabled());
        view(R.id.content_spinner).performClick();
        idle(1000);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        submit(screen);
        awaitText("Question 2 of 2");
        tap(screen, "No, allow it");
        submit(screen);
        assertNotNull(AppHost.nextScreen(screen, 3000));
        assertEquals("{\"answers\":[1,3]}", answer(20501));
        assertEquals("{\"answers\":[0,null]}", answer(20502));
    }

    @Test
    public void contentModerationWithoutASecondQuestionSendsTheFirstAnswer() throws Exception {
        server = UserFlow.startBackend(UserFlow.takes(CANDIDATE, "simulations", 205).andThen(seed ->
                UserFlow.entry(seed, "modules", "moduleId", "205").getAsJsonArray("questions").get(0).getAsJsonObject()
                        .getAsJsonArray("questionArray").remove(1)));
        openQuestions(UserFlow.moduleList());
        tap(screen, "Yes, remove it");
        submit(screen);
        awaitText("Question 2 of 2");
        assertEquals("{\"answers\":[1,null]}", answer(20501));
    }

    // ---------------------------------------------------------------- the way to the questions

    /** Starts the backend with a seed where the candidate's test holds the given modules, and goes from the launcher to the first one's questions. */
    private void start(int... moduleIds) throws Exception {
        server = UserFlow.startBackend(UserFlow.takes(CANDIDATE, "simulations", moduleIds));
        openQuestions(UserFlow.moduleList());
    }

    /** From the module list: Proceed, then through the instructions to the question screen. */
    private void openQuestions(Activity moduleList) throws Exception {
        screen = UserFlow.startModule(moduleList, QuestionActivity.class, MultiChatActivity.class);
        until("no question is shown", () -> screen.findViewById(R.id.fl_container_base_amcat) != null
                && ((ViewGroup) screen.findViewById(R.id.fl_container_base_amcat)).getChildCount() > 0);
        idle(1000);
    }

    /** Module 201's chat item answered; the call item then shows its replies. */
    private void replyToTheChatAndAwaitTheCallsReplies() throws Exception {
        awaitText("I'm sorry for the delay. Let me check order 5567 for you.");
        AnswerTextProceedView reply = (AnswerTextProceedView) clickable(textView("I'm sorry for the delay. Let me check order 5567 for you."));
        reply.performClick();
        reply.getImageViewTick().performClick();
        awaitText("Your order is out for delivery and will reach you today.");
    }

    // ---------------------------------------------------------------- guidelines

    /** Taps the guideline's row, as a finger on the list does. */
    private static void openGuideline(ExpandableListView list, String title) throws InterruptedException {
        View row = find(list, title);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(500);
    }

    // ---------------------------------------------------------------- multi-chat

    private void sendReply(String reply) throws Exception {
        awaitText(reply);
        tap(screen, reply);
        view(R.id.send_btn).performClick();
        idle(1000);
    }

    private void fillChatSummary() throws Exception {
        until("no summary spinner", () -> !byId(R.id.spinner_call_simulation_item).isEmpty());
        ((Spinner) byId(R.id.spinner_call_simulation_item).get(0)).setSelection(1);
        submit(screen);
        type((TextView) view(R.id.quoteTextArea), "Checked the account.");
        submit(screen);
        idle(1000);
    }

    // ---------------------------------------------------------------- the screen

    private String answer(int sid) {
        return server.recordedAnswer(CANDIDATE, sid);
    }

    private View view(int id) {
        View view = shown(screen, id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        return view;
    }

    /** The shown views with that id (pages of a pager included). */
    private List<View> byId(int id) {
        return views(screen.getWindow().getDecorView(), view -> view.getId() == id);
    }

    private TextView textView(String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private void awaitText(String text) throws InterruptedException {
        until("no " + text, () -> textView(text) != null);
    }

    private int texts(String text) {
        return views(screen.getWindow().getDecorView(), showing(text)).size();
    }

    /** Types as a keyboard does, one character at a time. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
        }
        ShadowLooper.idleMainLooper();
    }
}
