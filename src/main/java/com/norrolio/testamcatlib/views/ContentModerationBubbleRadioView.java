/*
 * Shows a list of option strings as tappable bubbles in a FlowLayout and keeps a single selection,
 * like a radio group. setValues builds one bubble per option and tags each with its position. Each
 * tap restyles the new and old bubbles, records the selection and reports it to the registered
 * BubbleRadioIntraction, and getSelectedIndex returns the 0-based choice or -1.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.ViewUtil;

import java.util.List;

public class ContentModerationBubbleRadioView extends RelativeLayout implements View.OnClickListener {
    /**
     * The initial four-slot array is replaced in setValues by one slot per option.
     */
    private CustomTextView[] bubbles = new CustomTextView[4];
    private BubbleRadioIntraction mBubbleRadioIntraction;
    private FlowLayout flowLayoout;
    /**
     * Index of the highlighted bubble, or -1 when none is highlighted.
     */
    private int selected = -1;
    private List<String> list;

    public interface BubbleRadioIntraction {
        void onBubbleClick(int index);
    }

    public ContentModerationBubbleRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.content_moderation_bubble_radio_view, this);
        init();
    }

    public ContentModerationBubbleRadioView(Context context) {
        this(context, null);
    }

    public ContentModerationBubbleRadioView(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    private void init() {
        flowLayoout = (FlowLayout) findViewById(R.id.grid_layout);
    }

    /**
     * Must be called before any tap, since onClick uses the array sized here and the callback
     * stored here. Calling it again adds new bubbles to the FlowLayout without removing the
     * earlier ones.
     */
    public void setValues(List<String> list, BubbleRadioIntraction bubbleRadioIntraction) {
        this.list = list;
        bubbles = new CustomTextView[list.size()];
        mBubbleRadioIntraction = bubbleRadioIntraction;
        setData();
    }

    private void setData() {
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i] = (CustomTextView)LayoutInflater.from(getContext()).inflate(R.layout.content_moderation_bubble_view, this, false);
            bubbles[i].setText(list.get(i));
            // The tag carries the bubble's position, which onClick reads back and unboxes as an
            // int.
            bubbles[i].setTag(i);
            bubbles[i].setOnClickListener(this);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewUtil.getPixelFromDp(getResources(), 10), ViewUtil.getPixelFromDp(getResources(), 10));
            flowLayoout.addView(bubbles[i], layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (int)v.getTag();
        // The new bubble is highlighted first. deSelect then restyles the old one using the
        // still-unchanged selected value and sets it to -1, and only after that is the new index
        // stored. Tapping the selected bubble again keeps it selected and still reports it.
        if(index != selected) {
            select(index);
            deSelect();
            selected = index;
        }
        mBubbleRadioIntraction.onBubbleClick(selected);
    }

    private void select(int position) {
        if (position >= 0) {
            bubbles[position].setBackgroundResource(R.drawable.background_content_moderation_bubble_selected);
            bubbles[position].setTextColor(getResources().getColor(R.color.white_full));
        }
    }

    /**
     * After a call from outside, no bubble is highlighted and getSelectedIndex returns -1, and no
     * callback is fired.
     */
    public void deSelect() {
        if(selected >= 0) {
            bubbles[selected].setBackgroundResource(R.drawable.background_content_moderation_bubble_non_selected);
            bubbles[selected].setTextColor(getResources().getColor(R.color.new_theme_dark_gray_color));
            selected = -1;
        }
    }

    public int getSelectedIndex() {
        return selected;
    }
}
