package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.os.Bundle;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationDatabaseSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationSopFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationDbSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationSopFragment;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Tutorial of a chat or call simulation, walking through its tabs with one bundle: the
 * customer's message on the talk tab (screen 0, EXTRA_VIEW_RECT_1), the procedures tab (screen 1),
 * the database search tab (screen 3), and back on the talk tab the first reply (screen 2,
 * EXTRA_VIEW_RECT_2, kept from screen 0).
 */
public class ChatSimulationTutorialHelper extends TutorialOverlay {

    private static final int TAB_TALK = 0;
    private static final int TAB_SOP = 1;
    private static final int TAB_SEARCH = 2;

    private ChatSimulationTutorialHelper(QuestionFlowActivity activity) {
        super(activity);
    }

    public static ChatSimulationTutorialHelper getChatSimulationOverlayDialog(QuestionFlowActivity activity) {
        return new ChatSimulationTutorialHelper(activity);
    }

    @Override
    protected void showScreen(final Bundle bundle) {
        switch (bundle.getInt("EXTRA_SCREEN_TYPE")) {
            case 0:
                String customer = bundle.getBoolean("IS_CALL_SIMULATION")
                        ? CommonUtils.findString("tutorial_call_customer", R.string.tutorial_call_customer)
                        : CommonUtils.findString("tutorial_chat_customer", R.string.tutorial_chat_customer);
                showStep(bundle, (Rect) bundle.getParcelable("EXTRA_VIEW_RECT_1"), customer, false, new Runnable() {
                    @Override
                    public void run() {
                        openTab(bundle, TAB_SOP);
                    }
                });
                break;
            case 1:
                showStep(bundle, (Rect) bundle.getParcelable("EXTRA_VIEW_RECT_1"),
                        CommonUtils.findString("tutorial_chat_sop", R.string.tutorial_chat_sop), false, new Runnable() {
                            @Override
                            public void run() {
                                openTab(bundle, TAB_SEARCH);
                            }
                        });
                break;
            case 3:
                showStep(bundle, (Rect) bundle.getParcelable("EXTRA_VIEW_RECT_1"),
                        CommonUtils.findString("tutorial_chat_search", R.string.tutorial_chat_search), false, new Runnable() {
                            @Override
                            public void run() {
                                openTab(bundle, TAB_TALK);
                            }
                        });
                break;
            default:
                showStep(bundle, (Rect) bundle.getParcelable("EXTRA_VIEW_RECT_2"),
                        CommonUtils.findString("tutorial_chat_reply", R.string.tutorial_chat_reply), true, null);
                break;
        }
    }

    /**
     * Switches to the tab and, once it is laid out, lets its fragment continue the tutorial
     * there. Without such a fragment the tutorial ends.
     */
    private void openTab(final Bundle bundle, int tab) {
        final Object page = showPage(tab);
        afterLayout(new Runnable() {
            @Override
            public void run() {
                if (page instanceof ChatSimulationSopFragment) {
                    ((ChatSimulationSopFragment) page).displayTutorialWithArgs(bundle);
                } else if (page instanceof MultiChatSimulationSopFragment) {
                    ((MultiChatSimulationSopFragment) page).displayTutorialWithArgs(bundle);
                } else if (page instanceof ChatSimulationDatabaseSearchFragment) {
                    ((ChatSimulationDatabaseSearchFragment) page).displayTutorialWithArgs(bundle);
                } else if (page instanceof MultiChatSimulationDbSearchFragment) {
                    ((MultiChatSimulationDbSearchFragment) page).displayTutorialWithArgs(bundle);
                } else if (page != null) {
                    bundle.putInt("EXTRA_SCREEN_TYPE", 2);
                    showScreen(bundle);
                } else {
                    finish(bundle, false);
                }
            }
        });
    }
}
