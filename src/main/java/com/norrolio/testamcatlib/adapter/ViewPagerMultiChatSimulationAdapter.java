/*
 * Feeds a pager the three fragments of a multi-chat simulation question, talk, SOP and database
 * search at positions 0, 1 and 2, each created from the one bundle given to the constructor. No
 * page titles are supplied, so the inherited getPageTitle applies.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationDbSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationSopFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationTalkFragment;

public class ViewPagerMultiChatSimulationAdapter extends FragmentStatePagerAdapter {
    /**
     * Matches the three cases in getItem; raising it without a new case makes the extra position
     * log an exception and return null.
     */
    private static final int NUM_ITEMS = 3;
    private final Bundle bundle;

    public ViewPagerMultiChatSimulationAdapter(FragmentManager fragmentManager, Bundle b) {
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
                return MultiChatSimulationTalkFragment.newInstance(bundle);
            case 1:
                return MultiChatSimulationSopFragment.newInstance(bundle);
            case 2:
                return MultiChatSimulationDbSearchFragment.newInstance(bundle);
            default:
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }


}
