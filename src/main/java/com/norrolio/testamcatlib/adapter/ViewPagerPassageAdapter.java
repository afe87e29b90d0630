/*
 * Feeds a pager two pages for a passage question: the passage itself and, on the second page,
 * either an open response fragment or a multiple-choice fragment chosen by a boolean in the
 * bundle. Both pages receive the same constructor bundle.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.questiontype.OpenResponseFragment;
import com.norrolio.testamcatlib.fragments.questiontype.PassageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SimpleMCQFragment;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ViewPagerPassageAdapter extends FragmentStatePagerAdapter {
    private static final int NUM_ITEMS = 2;
    private final Bundle bundle;

    public ViewPagerPassageAdapter(FragmentManager fragmentManager, Bundle b) {
        super(fragmentManager);
        bundle = b;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PassageFragment.newInstance(bundle);
            case 1:
                // The key ends in a space; the flag must be stored under this exact string,
                // otherwise getBoolean returns false and the multiple-choice fragment is used.
                if (bundle.getBoolean("OPEN_RESPONSE_ANSWER_FRAGMENT ")) {
                    return OpenResponseFragment.newInstance(bundle);
                } else {
                    return SimpleMCQFragment.newInstance(bundle);
                }
            default:
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 1 gets the question label; every other position, including 0, gets the
        // instruction label.
        if (position == 1) {
            return CommonUtils.findString("label_question_no", R.string.label_question_no);
        } else {
            return CommonUtils.findString("video_interview_instruction_info", R.string.video_interview_instruction_info);

        }

    }
}
