package com.norrolio.testamcatlib.activity;

import android.text.TextUtils;
import android.view.View;

import com.norrolio.testamcatlib.enums.ModuleStatus;

/**
 * The question layout without a module of questions behind it, for the svar device checks. The
 * timer, audio focus and header come from BaseAmcatQuestionActivity.
 */
public abstract class BaseQuestionActivity extends BaseAmcatQuestionActivity {

    /**
     * Shows the title, and the subtitle under it, in the single header tab.
     */
    public void setDataToModuleView(boolean isVisible, String title, String subTitle) {
        getHeaderTabViewContainer().setVisibility(isVisible ? View.VISIBLE : View.GONE);
        getHeaderTabLayout().setVisibility(View.GONE);
        getSingleTabItem().setVisibility(View.VISIBLE);
        getSingleTabItemTextView().setText(TextUtils.isEmpty(subTitle) ? title : title + "\n" + subTitle);
    }

    /**
     * There is no module to leave here, so leaving quits the test.
     */
    @Override
    protected void handleModuleExit(String exitInfoMessage, ModuleStatus exitStatus) {
        handleQuitTest();
    }

    /**
     * These screens hold no pager.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
