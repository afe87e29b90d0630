package com.norrolio.testamcatlib.activity;

import static com.norrolio.testamcatlib.UserFlow.idle;
import static com.norrolio.testamcatlib.UserFlow.moduleList;
import static com.norrolio.testamcatlib.UserFlow.next;
import static com.norrolio.testamcatlib.UserFlow.startModule;
import static com.norrolio.testamcatlib.UserFlow.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** A test screen's toolbar menu: profile, help and the interface language. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void profileHelpAndInterfaceLanguage() throws Exception {
        Activity question = startModule(moduleList(), QuestionActivity.class);
        idle(1000);
        Menu menu = ((Toolbar) question.findViewById(R.id.toolbar_view)).getMenu();

        assertTrue(menu.performIdentifierAction(1, 0));
        idle(300);
        for (String shown : new String[]{"Ravi K Kumar", "100000002", "ravi.kumar@example.com"}) {
            assertTrue(shown, UserFlow.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown) != null);
        }
        tapDialog("OK");

        assertTrue(menu.performIdentifierAction(3, 0));
        idle(300);
        DialogFragment help = (DialogFragment) question.getFragmentManager().findFragmentByTag("TestDirectionsFragment");
        WebView page = help.getDialog().findViewById(R.id.txt_instruction);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Welcome, candidate 100000002."));
        tapDialog("OK");

        assertTrue(menu.performIdentifierAction(2, 0));
        idle(300);
        ListView languages = ((DialogFragment) question.getFragmentManager().findFragmentByTag("ListDialog"))
                .getDialog().findViewById(R.id.listView);
        assertEquals("Chinese", languages.getAdapter().getItem(1));
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        Activity again = next(question, QuestionActivity.class);
        assertEquals(Locale.CHINESE.getLanguage(), again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        idle(1000);
        assertEquals("应用语言", ((Toolbar) again.findViewById(R.id.toolbar_view)).getMenu().findItem(2).getTitle().toString());
    }

    @Test
    public void interfaceLanguageSwitchKeepsTheModuleTimeLeft() throws Exception {
        Activity question = startModule(moduleList(), QuestionActivity.class);
        UserFlow.answer(question, "3");
        idle(20000);
        int before = ((QuestionActivity) question).getTimeProgressView().getTimeLeft();
        assertTrue(((Toolbar) question.findViewById(R.id.toolbar_view)).getMenu().performIdentifierAction(2, 0));
        idle(300);
        ListView languages = ((DialogFragment) question.getFragmentManager().findFragmentByTag("ListDialog"))
                .getDialog().findViewById(R.id.listView);
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        Activity again = next(question, QuestionActivity.class);
        idle(1500);
        assertTrue(((QuestionActivity) again).getTimeProgressView().getTimeLeft() <= before);
    }

    @Test
    public void languageListSurvivesARotation() throws Exception {
        Activity question = startModule(moduleList(), QuestionActivity.class);
        idle(1000);
        assertTrue(((Toolbar) question.findViewById(R.id.toolbar_view)).getMenu().performIdentifierAction(2, 0));
        idle(300);
        Activity rotated = AppHost.opened.recreate().get();
        idle(1000);
        ListView languages = ((DialogFragment) rotated.getFragmentManager().findFragmentByTag("ListDialog"))
                .getDialog().findViewById(R.id.listView);
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        idle(1000);
        assertEquals(null, rotated.getFragmentManager().findFragmentByTag("ListDialog"));
    }
}
