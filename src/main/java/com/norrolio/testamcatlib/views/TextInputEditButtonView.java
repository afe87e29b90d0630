/*
 * A text field with an edit button: the field starts read-only and the button makes it editable.
 * Read-only mode works by removing the EditText's key listener. The original listener is captured
 * at setup and restored by enableEditting(true). The setEditTextValue methods change the input
 * type, which can replace the key listener, so they read the current editability first and restore
 * it afterwards.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;

/**
 * Class {@link FrameLayout} to display an {@link EditText} with an {@link ImageButton}
 * to enable editing of the {@link EditText}.
 */
public class TextInputEditButtonView extends FrameLayout {

    private CustomTextInputLayout txtIlChat;
    private ImageButton imgBtnEdit;
    /**
     * Key listener captured from the freshly inflated EditText. It is the only listener used to
     * make the field editable again.
     */
    private KeyListener keyListener;


    public TextInputEditButtonView(Context context) {
        this(context, null);
    }


    public TextInputEditButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TextInputEditButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    public EditText getEditText() {
        return txtIlChat.getEditText();
    }


    public TextInputEditButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.view_chat_simu_text_input_edit_text, this);

        txtIlChat = findViewById(R.id.textInputLayout_chat);
        // With NO_ID, the EditText's state is not saved or restored by id. Several instances in
        // one hierarchy therefore cannot overwrite each other's text on restore.
        getEditText().setId(View.NO_ID);

        imgBtnEdit = findViewById(R.id.imageButton_edit_chat);

        keyListener = getEditText().getKeyListener();

        txtIlChat.setFocusable(false);
        getEditText().setMaxLines(1);
        getEditText().setImeOptions(EditorInfo.IME_NULL);

        // Starts read-only, with the edit button showing.
        enableEditting(false);
        setEditButtonVisibility(true);


        //set click listener
        imgBtnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputEditButtonView.this.enableEditting(true);
            }
        });


        AMLog.d("editTexxt getText : " + getEditText().getText());
    }

    public void enableEditting(boolean isEnable) {

        if (isEnable) {
            getEditText().setKeyListener(keyListener);

        } else {
            // A null key listener stops keyboard input while the text stays visible.
            getEditText().setKeyListener(null);
        }
    }

    public void clearValue() {
    }

    public void setEditButtonVisibility(boolean isVisible) {

        if (isVisible)
            imgBtnEdit.setVisibility(VISIBLE);
        else
            imgBtnEdit.setVisibility(GONE);
    }

    public String getEdittextValue() {
        // Returns the text with surrounding whitespace trimmed.
        return getEditText().getText().toString().trim();
    }

    public void setEditTextValue(String value) {
        getEditText().setMaxLines(10);
        // Editability is read before setInputType, because setInputType installs a new key
        // listener that would make a read-only field editable.
        boolean isEditable = getEditText().getKeyListener() != null;
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        enableEditting(isEditable);
        getEditText().setText(value);
    }

    /**
     * Single-line variant: one line, plain text input and a search action, with editability kept
     * as it was.
     */
    public void setEditTextValue(String value, boolean isSingleLine) {

        //set new value to edit-text
        getEditText().setSingleLine(true);
        getEditText().setMaxLines(1);
        boolean isEditable = getEditText().getKeyListener() != null;
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        enableEditting(isEditable);
        getEditText().setText(value);
        getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setTextInputHint(String textLabel) {
        getEditText().setHint(textLabel);
    }
}
