package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.views.SvarAnswerTextProceedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J26: the identity check module's picture and clip items are shown and answered through to the module list. */
@RunWith(RobolectricTestRunner.class)
public class BiometricItemsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Screens.seed(seed -> {
            for (JsonElement candidate : seed.getAsJsonArray("candidates")) {
                if (candidate.getAsJsonObject().get("amcatId").getAsString().equals("100000002")) {
                    candidate.getAsJsonObject().addProperty("testId", "simulations");
                }
            }
            for (JsonElement test : seed.getAsJsonArray("tests")) {
                if (test.getAsJsonObject().get("testId").getAsString().equals("simulations")) {
                    test.getAsJsonObject().add("moduleIds", JsonParser.parseString("[208]"));
                }
            }
        });
        server = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        System.clearProperty("stubserver.seed");
        server.stop();
    }

    @Test
    public void pictureAndClipItemsAreAnswered() throws Exception {
        Activity modules = Screens.resumeTest("100000002", "Resume@2024", "Chennai");
        Screens.tap(modules, "btn_proceed_module_listing");
        Activity instructions = Screens.next(modules, 5000, StartTestActivity.class);
        Screens.tap(instructions, "submit");
        Screens.run(500);
        Screens.tap(instructions, "submit");
        Activity question = Screens.next(instructions, 3000, QuestionActivity.class);

        Screens.run(3000);
        assertNotNull("the picture is not shown", first(question, ImageView.class, "ZoomImageView").getDrawable());
        answer(question, "Yes");
        assertNotNull(first(question, VideoView.class, "VideoView"));
        answer(question, "One");
        Screens.next(question, 3000, ModuleListingActivity.class);
    }

    private static void answer(Activity question, String option) throws InterruptedException {
        for (View v : Screens.views(question.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof SvarAnswerTextProceedView && v.isShown()
                    && option.contentEquals(((TextView) v.findViewById(com.norrolio.testamcatlib.R.id.txt_view_answer_answer_proceed)).getText())) {
                v.performClick();
            }
        }
        View submit = first(question, View.class, "AnswerSubmitButtonView");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Screens.run(3000);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(Activity activity, Class<T> type, String simpleName) {
        for (View v : Screens.views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (type.isInstance(v) && v.getClass().getSimpleName().equals(simpleName) && v.isShown()) {
                return (T) v;
            }
        }
        throw new AssertionError("no " + simpleName + " shown");
    }
}
