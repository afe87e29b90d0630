/*
 * Shows the chosen answer in a scrollable text area next to a send button, switching both between
 * a disabled and an enabled look; setButtonState stores the text and state and redraws them.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.norrolio.testamcatlib.R;

public class AnswerSubmitChatView extends RelativeLayout {
    public static final int DISABLED = - 1;
    public static final int ENABLED = 0;

    /**
     * Static, so the last stored text is shared by every instance.
     */
    private static String SELECTED_ANSWER;

    private ImageButton sendButton;
    private CustomTextView chatResponseText;
    private int viewState;

    public AnswerSubmitChatView(Context context) {
        this(context, null);
    }

    public AnswerSubmitChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerSubmitChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into this view first, so init can only find the send button and
        // the text view after this call.
        inflate(context, R.layout.answer_submit_chat_view, this);
        init();
    }

    private void init() {
        sendButton = (ImageButton) findViewById(R.id.send_btn);
        chatResponseText = (CustomTextView) findViewById(R.id.chat_response_text);
        // Lets text longer than the view scroll inside it without a surrounding scroll container.
        chatResponseText.setMovementMethod(new ScrollingMovementMethod());
    }

    public void setButtonState(int state, String text) {
        viewState = state;

        // A state other than DISABLED or ENABLED changes no drawable and keeps the previously
        // stored text.
        switch (viewState) {
            case DISABLED:
                SELECTED_ANSWER = text;
                sendButton.setEnabled(false);
                sendButton.setBackground(getResources().getDrawable(R.drawable.send_disabled));
                chatResponseText.setBackground(getResources().getDrawable(R.drawable.rectangle_writex_view));
                break;
            case ENABLED:
                SELECTED_ANSWER = text;
                sendButton.setEnabled(true);
                sendButton.setBackground(getResources().getDrawable(R.drawable.send_enabled));
                chatResponseText.setBackground(getResources().getDrawable(R.drawable.rectangle_chat_response_selected));
                break;
        }

        chatResponseText.setText(SELECTED_ANSWER);
        // Clears any scroll offset left by the movement method so the new text shows from its top.
        chatResponseText.scrollTo(0, 0);
    }
}
