/*
 * A proceed button: a FrameLayout that wraps an inflated text view. Its label comes from the
 * styled customText attribute, or from a looked-up default string when that attribute is missing.
 * The enabled state lives on the inner text view. setEnabled recolours the text and copies the
 * state into this layout's clickability, and isEnabled reads it back, so click listeners on this
 * layout fire only while the button is enabled. The button always starts disabled, so callers must
 * call setEnabled(true) once proceeding is allowed.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ProceedButtonView extends FrameLayout {

    //Top Level UI Widgets
    public CustomTextView btnProceed;


    public ProceedButtonView(Context context) {
        this(context, null);
    }

    public ProceedButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProceedButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    public ProceedButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CustomTextView btnProceed) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs from the constructors. btnProceed must be assigned here before setText and setEnabled
     * run, because both use it without a null check.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        inflate(getContext(), R.layout.view_proceed_button, this);

        btnProceed = findViewById(R.id.proceedButtonView);
        if (btnProceed!= null)
            btnProceed.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

        // Reads customText from XML or from the given default style. A missing or empty value
        // falls back to the proceed label. The TypedArray is recycled once it has been read.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.ProceedButtonView, defStyleAttr, defStyleRes);

        String customText = attrsArray.getString(R.styleable.ProceedButtonView_customText);
        if (customText != null && customText.length() > 0)
            setText(customText);
        else {

            setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

        }


        attrsArray.recycle();
        // Starts disabled, with grey text and no clicks until setEnabled(true) is called.
        setEnabled(false);
    }

    public void setText(CharSequence text) {
        btnProceed.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {

        //set appropriate color for text based on enabled state
        if (enabled)
            btnProceed.setTextColor(getResources().getColor(R.color.white_full));
        else
            btnProceed.setTextColor(getResources().getColor(R.color.shl_button_text_color_disabled));

        btnProceed.setEnabled(enabled);
        // Clickability follows the enabled flag, so the listener on this layout stops firing while
        // disabled, not only the inner text.
        setClickable(enabled);
    }

    @Override
    public boolean isEnabled() {
        return btnProceed.isEnabled();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // super sets the view clickable. Resetting it to the enabled state here means attaching a
        // listener never enables the button; only setEnabled(true) does.
        setClickable(isEnabled());
    }

    public String getText() {
        return btnProceed.getText().toString();
    }

    /**
     * Gives the inner text view side margins, a bottom margin and a fixed width. The cast assumes
     * its layout params are FrameLayout params, and setLayoutParams is needed for the change to
     * take effect.
     */
    public void updateBtnProceedUI() {
        FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) btnProceed.getLayoutParams();
        marginLayoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.shl_app_margin_from_parent), 0, getResources().getDimensionPixelOffset(R.dimen.shl_app_margin_from_parent), getResources().getDimensionPixelOffset(R.dimen.margin_20));
        marginLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.search_btn_width);
        btnProceed.setLayoutParams(marginLayoutParams);
    }
}
