package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The answer editor of writing and typing questions. The answer has to be typed: cut, copy and
 * paste are refused.
 */
public class WritexEditorEditText extends AppCompatEditText {

    public WritexEditorEditText(Context context) {
        super(context);
    }

    public WritexEditorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WritexEditorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText
                || id == android.R.id.cut || id == android.R.id.copy) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
