package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.first;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.startModule;
import static com.norrolio.testamcatlib.UserFlow.submit;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.VideoView;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.UserFlow;
import com.norrolio.testamcatlib.views.ZoomImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The identity check module's picture and clip items are shown and answered through to the module list. */
@RunWith(RobolectricTestRunner.class)
public class BiometricItemsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = UserFlow.startBackend(UserFlow.takes("100000002", "simulations", 208));
    }

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void pictureAndClipItemsAreAnswered() throws Exception {
        Activity question = startModule(moduleList(), QuestionActivity.class);

        idle(3000);
        assertNotNull("the picture is not shown", first(question.getWindow().getDecorView(), ZoomImageView.class).getDrawable());
        submit(question, "Yes");
        assertNotNull(first(question.getWindow().getDecorView(), VideoView.class));
        submit(question, "One");
        next(question, ModuleListingActivity.class);
    }
}
