package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.widget.GridLayout;

/**
 * The grid of image options; like {@link AnswerGroup}, at most one option is checked.
 */
public class AnswerGroupGridView extends GridLayout {

    public AnswerGroupGridView(Context context) {
        super(context);
    }
}
