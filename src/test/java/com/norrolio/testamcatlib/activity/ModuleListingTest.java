package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.answer;
import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.shows;
import static com.norrolio.testamcatlib.UserFlow.startModule;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The module list after a module, the module language and the question language. */
@RunWith(RobolectricTestRunner.class)
public class ModuleListingTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void afterAModuleEveryModuleShowsAndBothLanguagesSwitch() throws Exception {
        Activity question = startModule(moduleList(), QuestionActivity.class);
        answer(question, "5", "B", "2,11", "72");
        Activity list = next(question, ModuleListingActivity.class);
        idle(1000);
        for (String module : new String[]{"Quantitative Ability", "English Comprehension", "Written English"}) {
            assertTrue(module + " is missing", shows(list, module));
        }

        // The next module, English Comprehension, is offered in Hindi too.
        Spinner language = list.findViewById(R.id.spModuleLang);
        assertEquals(View.VISIBLE, language.getVisibility());
        language.setSelection(1);
        idle(300);
        tapDialog("Yes");
        idle(1500);
        assertEquals("module switched to hi", ShadowToast.getTextOfLatestToast());
        question = startModule(list, QuestionActivity.class);
        assertTrue(shows(question, "अनुच्छेद का मुख्य विचार क्या है?"));

        // The question's own language switch takes it back to English.
        question.findViewById(R.id.fab1_language).performClick();
        idle(300);
        ListView languages = ((DialogFragment) question.getFragmentManager().findFragmentByTag("ModuleLanguageDialogFragment"))
                .getDialog().findViewById(R.id.listView);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        tapDialog("OK");
        question = next(question, QuestionActivity.class);
        idle(1000);
        assertTrue(shows(question, "What is the main idea of the passage?"));
    }
}
