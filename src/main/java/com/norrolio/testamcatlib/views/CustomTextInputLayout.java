/*
 * Extends the material TextInputLayout to show errors with a right-aligned message, an end icon
 * and an error border on the EditText, and restores the plain border when the error is cleared.
 * After each error and each drawable-state change it clears any color filter on the EditText
 * background, so the drawables set here keep their own colors.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (!enabled) return;
        try {
            // textinput_error is the material library's error TextView; its parent is widened to
            // full width and the text aligned to the end. Any exception, such as the view not
            // being found or its parent not being a FrameLayout, is printed and leaves the default
            // layout in place.
            TextView textView = (TextView) findViewById(R.id.textinput_error);
            FrameLayout frameLayout = (FrameLayout) textView.getParent();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            frameLayout.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.END);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setError(CharSequence errorText) {
        // The icon and the error background are applied for any argument, including null. An
        // EditText must already be attached, because getEditText is used here without a check.
        super.setError(errorText);
        Drawable errorIcon = getResources().getDrawable(R.drawable.shl_error_edittext);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        getEditText().setCompoundDrawables(null,null, errorIcon, null);
        getEditText().setBackground(getResources().getDrawable(R.drawable.edit_text_view_error));
        clearEditTextColorfilter();
    }

    public void resetError() {
        // setError(null) also installs the error icon and background, so they are cleared and the
        // normal border is set after it; in the reverse order the error look would remain.
        setError(null);
        getEditText().setCompoundDrawables(null,null, null, null);
        getEditText().setBackground(getResources().getDrawable(R.drawable.shl_border_view));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        clearEditTextColorfilter();
    }

    private void clearEditTextColorfilter() {

        EditText editText = getEditText();
        if (editText != null) {

            Drawable background = editText.getBackground();
            if (background != null) {

                background.clearColorFilter();
            }
        }
    }
}
