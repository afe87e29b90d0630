package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.startBackend;
import static com.norrolio.testamcatlib.UserFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Before a module: the instructions, its directions, the instruction slides and AI consent. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {
    private StubServer server;

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    private static String page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.txt_instruction)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void instructionsDirectionsSlidesAndConsentLeadIntoTheModule() throws Exception {
        // Module 101 with an instruction video, in a test that asks for AI-scoring consent.
        server = startBackend(seed -> {
            JsonObject config = seed.getAsJsonObject("configEntities");
            config.addProperty("isAIScoreEnabled", true);
            config.addProperty("shouldAskForAIScoreConsent", true);
            seed.getAsJsonArray("modules").get(0).getAsJsonObject().getAsJsonObject("clientAdditionalProperties")
                    .addProperty("instructionVideoPath", "{{BASE_URL}}/media/vi-instructions.mp4");
        });
        Activity list = moduleList();
        idle(1000);
        list.findViewById(R.id.btn_proceed_module_listing).performClick();
        Activity start = next(list, StartTestActivity.class);
        assertTrue(page(start), page(start).contains("Welcome, candidate 100000002."));
        tap(start, "Proceed");
        idle(500);
        assertTrue(page(start), page(start).contains("Each question has one correct answer"));
        tap(start, "Proceed");

        Activity slides = next(start, VideoInterviewInstructionSlidesActivity.class);
        View consent = slides.findViewById(R.id.dialog_TC);
        assertEquals(View.VISIBLE, consent.getVisibility());
        slides.findViewById(R.id.ctv_va_ok).performClick();
        idle(500);
        assertEquals("consent went on without the mandatory box", View.VISIBLE, consent.getVisibility());
        slides.findViewById(R.id.checkBoxForDPN).performClick();
        slides.findViewById(R.id.ctv_va_ok).performClick();
        idle(1500);
        assertEquals("the consent was not saved", View.INVISIBLE, consent.getVisibility());
        tap(slides, "Skip");
        next(slides, QuestionActivity.class);
    }
}
