/*
 * Feeds a pager two pages for a writing question, the question view at position 0 and an editor at
 * position 1, both created from the constructor's bundle. Titles name position 1 as the response
 * and any other position as the question.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.questiontype.WritexFragment;
import com.norrolio.testamcatlib.fragments.questiontype.WritexFragmentEditor;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ViewPagerWritexAdapter extends FragmentStatePagerAdapter {
    /**
     * Matches the two cases in getItem; any other position logs an exception and returns null.
     */
    private static final int NUM_ITEMS = 2;
    private final  Bundle bundle;
    public ViewPagerWritexAdapter(FragmentManager fragmentManager, Bundle b) {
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
                return WritexFragment.newInstance(bundle);
            case 1:
                return WritexFragmentEditor.newInstance(bundle);
            default:
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) {
            return CommonUtils.findString("string_response", R.string.string_response);
        } else {
            return CommonUtils.findString("label_question_no", R.string.label_question_no);
        }

    }
}
