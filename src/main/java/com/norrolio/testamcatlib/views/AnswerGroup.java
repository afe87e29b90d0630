package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds the options of one question; at most one of them is checked. Each option tells its own
 * {@link AnswerView.AnswerSelectListener} when it is chosen or cleared.
 */
public class AnswerGroup extends LinearLayout {

    public AnswerGroup(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }

    /**
     * Tapping an unchecked option first unchecks the one checked before (its listener hears
     * onNoneSelected), then checks the tapped one. Tapping the checked option clears it.
     */
    static void toggle(ViewGroup group, AnswerView tapped) {
        if (!tapped.isChecked()) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != tapped && child instanceof AnswerView && ((AnswerView) child).isChecked()) {
                    ((AnswerView) child).setChecked(false);
                }
            }
        }
        tapped.setChecked(!tapped.isChecked());
    }
}
