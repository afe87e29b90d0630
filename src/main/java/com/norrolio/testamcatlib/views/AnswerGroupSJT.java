package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the statements of a situational judgement question. One statement may be marked best and
 * another worst: marking a statement best takes the mark off the statement that had it, and a
 * statement never holds both marks.
 */
public class AnswerGroupSJT extends LinearLayout {

    public interface BestWorstAnswerListener {
        /**
         * Called after every change with the numbers of the statements marked best and worst,
         * null for a mark not given.
         */
        void onBestWorstSelected(String bestAnswer, String worstAnswer);
    }

    public AnswerGroupSJT(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }

    /**
     * Toggles the best (or worst) mark of the given statement, keeping the marks apart.
     */
    void mark(AnswerViewSJT statement, boolean best) {
        boolean marked = best ? statement.isChecked() : statement.isWorst();
        if (!marked) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != statement && child instanceof AnswerViewSJT) {
                    if (best && ((AnswerViewSJT) child).isChecked()) {
                        ((AnswerViewSJT) child).setChecked(false);
                    } else if (!best && ((AnswerViewSJT) child).isWorst()) {
                        ((AnswerViewSJT) child).setWorst(false);
                    }
                }
            }
        }
        if (best) {
            statement.setChecked(!marked);
            if (!marked && statement.isWorst()) {
                statement.setWorst(false);
            }
        } else {
            statement.setWorst(!marked);
            if (!marked && statement.isChecked()) {
                statement.setChecked(false);
            }
        }
    }

    String getAnswer(boolean best) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AnswerViewSJT && (best ? ((AnswerViewSJT) child).isChecked() : ((AnswerViewSJT) child).isWorst())) {
                return ((AnswerViewSJT) child).getAnswerNumber();
            }
        }
        return null;
    }
}
