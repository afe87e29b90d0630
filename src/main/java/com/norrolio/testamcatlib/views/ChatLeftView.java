/*
 * Draws an incoming chat bubble whose text colour, font, size and first text come from the
 * ChatLeftView styleable attributes when the view is created. Text can be set at once with
 * setViewMessage, or after a one-second animated typing indicator, after which a TaskComplete
 * callback runs. setBackground switches the bubble between light and dark drawables and text
 * colours.
 */
package com.norrolio.testamcatlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ChatLeftView extends FrameLayout {
    private CustomTextView txtViewMessage;
    FrameLayout flMessageContainer;
    private ImageView typingDots;

    public ChatLeftView(Context context) {
        this(context, null);
    }

    public ChatLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    @TargetApi(21)
    public ChatLeftView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // This constructor passes defStyleRes, so the given style resource is
        // used for the attributes.
        initViews(context, attrs, defStyle, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        inflate(context, R.layout.listitem_chat_response_left, this);

        txtViewMessage = (CustomTextView) findViewById(R.id.text_chat_item_left);
        txtViewMessage.setText(CommonUtils.findString("sampletext",R.string.sampletext));
        flMessageContainer = (FrameLayout) findViewById(R.id.fl_message_container_left);
        typingDots = (ImageView) findViewById(R.id.typing_dots);
        typingDots.setVisibility(View.GONE);

        // The TypedArray is read for every attribute below and recycled only after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatLeftView, defStyle, defStyleRes);

        //set custom text color
        int COLOR = a.getColor(R.styleable.ChatLeftView_customTextColor, CommonUtils.getColor(getResources(), R.color.text_color_chat_view_Left));
        // Falls back to the chat-left text colour resource when customTextColor is not set.
        txtViewMessage.setTextColor(COLOR);

        //set Custom text Font
        txtViewMessage.setTypeface(CustomTextView.getTypefaceFromAttributes(context, a, R.styleable.ChatLeftView_customFont));

        //setCustom text size 14sp default
        final float DEFAULT_TEXT_SP = getResources().getDimension(R.dimen.text_size_14);
        // getDimension returns pixels for both the attribute and the default, so the size is
        // applied as COMPLEX_UNIT_PX to avoid converting it twice.
        float TEXT_SP = a.getDimension(R.styleable.ChatLeftView_customTextSize, DEFAULT_TEXT_SP);
        txtViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SP);


        //apply the text value
        String text = a.getString(R.styleable.ChatLeftView_customText);
        // An absent customText gives null, which is replaced by an empty string, so the sample
        // text set earlier is always overwritten.
        if (text == null) {
            text = "";
        }
        setViewMessage(text);
        a.recycle();
    }

    public void setViewMessageWithTypingEffect(String value, int index, TaskComplete callback) {
        //hide the message view, show the typing dots for 1 sec and then show the message

        txtViewMessage.setVisibility(View.GONE);
        typingDots.setVisibility(View.VISIBLE);
        // The cast requires the drawable to be an AnimationDrawable, and start begins cycling its
        // frames.
        typingDots.setBackgroundResource(R.drawable.anim_chat_typing);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) typingDots.getBackground();
        frameAnimation.start();
        final String message = value;

        // Runs on the UI thread after 1000 ms. The dots are hidden while their animation is left
        // running, and the callback fires only after the text is shown.
        txtViewMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                typingDots.setVisibility(View.GONE);
                txtViewMessage.setVisibility(View.VISIBLE);
                txtViewMessage.setText(message);
                callback.onTaskCompleted();

            }
        }, 1000);
    }

    public void setViewMessage(String value) {
        txtViewMessage.setText(value);
    }

    /**
     * Overloads View.setBackground(Drawable) by parameter type. The text colour set here replaces
     * the one read from the attributes.
     */
    public void setBackground(boolean isLightTheme) {
        if(isLightTheme) {
            flMessageContainer.setBackground(getResources().getDrawable(R.drawable.bg_chat_left_light));
            txtViewMessage.setTextColor(getResources().getColor(R.color.shl_gray));
        }
        else {
            flMessageContainer.setBackground(getResources().getDrawable(R.drawable.bg_chat_left_dark));
            txtViewMessage.setTextColor(getResources().getColor(R.color.white_full));
        }
    }

    public interface TaskComplete {
        void onTaskCompleted();
    }
}
