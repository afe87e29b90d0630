package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.utils.PrefUtil;

/**
 * Holds the options of one question; at most one of them is checked, except on a multi-answer
 * question (the "multi_answer_mcq" preference SimpleMCQFragment writes), where each option is
 * checked and cleared by itself. Each option tells its own {@link AnswerView.AnswerSelectListener}
 * when it is chosen or cleared.
 */
public class AnswerGroup extends LinearLayout {

    public AnswerGroup(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }

    /**
     * Tapping an unchecked option first unchecks the one checked before (its listener hears
     * onNoneSelected), then checks the tapped one; on a multi-answer question the others stay as
     * they are. Tapping the checked option clears it.
     */
    static void toggle(ViewGroup group, AnswerView tapped) {
        boolean multiAnswer = group instanceof AnswerGroup && PrefUtil.readBoolean(group.getContext(), "multi_answer_mcq");
        if (!tapped.isChecked() && !multiAnswer) {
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
