package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;

/**
 * The heading block at the top of a module's screens: a title and a sub heading below it.
 */
public class ModuleInfoView extends FrameLayout {

    private CustomTextView txtHeading;
    private CustomTextView txtSubHeading;

    public ModuleInfoView(Context context) {
        this(context, null);
    }

    public ModuleInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_module_info, this);
        txtHeading = findViewById(R.id.txt_module_info_heading);
        txtSubHeading = findViewById(R.id.txt_module_info_sub_heading);
    }

    public void setHeadingTitleText(String title) {
        txtHeading.setText(title);
    }

    public void handleSubHeadingVisibility(boolean visible) {
        txtSubHeading.setVisibility(visible ? VISIBLE : GONE);
    }
}
