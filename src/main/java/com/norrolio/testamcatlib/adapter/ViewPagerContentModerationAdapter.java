package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.questiontype.ContentModerationDescriptionFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ContentModerationQuestionFragment;

/**
 * Two pages for a content moderation question (type 165): the guidelines at position 0 and the
 * question at position 1. The pages switch to each other with their toggle buttons.
 */
public class ViewPagerContentModerationAdapter extends FragmentStatePagerAdapter {
    private static final int NUM_ITEMS = 2;
    private final Bundle bundle;

    public ViewPagerContentModerationAdapter(FragmentManager fragmentManager, Bundle b) {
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
                return ContentModerationDescriptionFragment.newInstance(bundle);
            case 1:
                return ContentModerationQuestionFragment.newInstance(bundle);
            default:
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }
}
