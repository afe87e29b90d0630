/*
 * Feeds a pager three tabs for a chat simulation question: talk, SOP and database search, in that
 * fixed order. Each tab's fragment is built from the same bundle given to the constructor, and
 * titles come from CommonUtils.findString with a key name and a resource id. As a
 * FragmentStatePagerAdapter, it has getItem called only when a page must be created, and pages far
 * from view may be destroyed with their state saved.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationDatabaseSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationSopFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationTalkFragment;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ViewPagerChatSimulationAdapter extends FragmentStatePagerAdapter {
    /**
     * Must equal the number of cases handled in getItem and getPageTitle.
     */
    private static final int NUM_ITEMS = 3;
    private final Bundle bundle;

    public ViewPagerChatSimulationAdapter(FragmentManager fragmentManager, Bundle b) {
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
                return ChatSimulationTalkFragment.newInstance(bundle);
            case 1:
                return ChatSimulationSopFragment.newInstance(bundle);
            case 2:
                return ChatSimulationDatabaseSearchFragment.newInstance(bundle);
            // Positions outside 0 to 2 log an exception and yield no fragment.
            default:
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return CommonUtils.findString("title_call", R.string.title_call);
            case 1:
                return CommonUtils.findString("title_sop", R.string.title_sop);
            case 2:
                return CommonUtils.findString("database_search", R.string.database_search);
            default:
                return super.getPageTitle(position);
        }
    }
}
