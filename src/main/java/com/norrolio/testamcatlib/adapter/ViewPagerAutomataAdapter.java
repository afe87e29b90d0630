package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataQuestionViewFragment;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Two tabs for a coding question (types 116 and 117): the question with its spinner of question
 * numbers and the Next/Submit button, and the code page with its language, code and compile run.
 */
public class ViewPagerAutomataAdapter extends FragmentStatePagerAdapter {
    private static final int NUM_ITEMS = 2;
    private final Bundle bundle;

    public ViewPagerAutomataAdapter(FragmentManager fragmentManager, Bundle b) {
        super(fragmentManager);
        bundle = b;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return AutomataQuestionViewFragment.newInstance(bundle);
        }
        if (position == 1) {
            return AutomataEditorFragment.newInstance(bundle);
        }
        AMLog.e(new Exception("index not defined"));
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? CommonUtils.findString("label_question_no", R.string.label_question_no)
                : CommonUtils.findString("label_automata_code", R.string.label_automata_code);
    }
}
