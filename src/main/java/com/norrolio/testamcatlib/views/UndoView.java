package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * The "Previous" button of a question screen; a tap is handed to the given HandlePreviousClick.
 */
public class UndoView extends FrameLayout {

    public abstract static class HandlePreviousClick {
        public abstract void onPreviousClick();
    }

    public UndoView(Activity activity, final HandlePreviousClick handlePreviousClick) {
        super(activity);
        inflate(activity, R.layout.view_undo, this);
        CustomTextView txtPrevious = findViewById(R.id.txt_undo_previous);
        txtPrevious.setText(CommonUtils.findString("action_previous", R.string.action_previous));
        txtPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePreviousClick.onPreviousClick();
            }
        });
    }
}
