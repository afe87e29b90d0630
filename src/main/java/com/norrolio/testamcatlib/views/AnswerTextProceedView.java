package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * A reply option of a chat or call simulation. Tapping it checks it and shows its tick; tapping
 * the tick sends the reply, which is when the listener hears onAnswerSelected.
 */
public class AnswerTextProceedView extends AnswerView {

    private View llAnswer;
    private CustomTextView txtAnswer;
    private CustomTextView txtAnswerNumber;
    private ImageView imageViewTick;
    private String answerServerValue;
    private AnswerSelectListener answerSelectListener;

    public AnswerTextProceedView(Context context) {
        super(context);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_text_proceed, this);
        llAnswer = findViewById(R.id.ll_answer_text_proceed);
        txtAnswer = findViewById(R.id.txt_answer_proceed);
        txtAnswerNumber = findViewById(R.id.txt_answer_proceed_number);
        imageViewTick = findViewById(R.id.img_answer_proceed_tick);
        imageViewTick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerSelectListener != null) {
                    answerSelectListener.onAnswerSelected(answerServerValue, txtAnswer.getText().toString().trim());
                }
            }
        });
        setClickable(true);
        showChecked(false);
    }

    @Override
    public void handleCheck() {
        showChecked(true);
    }

    @Override
    public void handleUnCheck() {
        showChecked(false);
        if (answerSelectListener != null && getCheckedResult() == -1) {
            answerSelectListener.onNoneSelected();
        }
    }

    private void showChecked(boolean checked) {
        llAnswer.setBackgroundResource(checked ? R.drawable.background_option_bubble_selected : R.drawable.background_option_bubble_non_selected);
        int color = CommonUtils.getColor(getResources(), checked ? R.color.text_color_answer_text_on : R.color.text_color_answer_text_off);
        txtAnswer.setTextColor(color);
        txtAnswerNumber.setTextColor(color);
        imageViewTick.setVisibility(checked ? VISIBLE : GONE);
    }

    public ImageView getImageViewTick() {
        return imageViewTick;
    }

    public void setAnswerSelectListeners(AnswerSelectListener listener) {
        this.answerSelectListener = listener;
    }

    public void setTxtAnswer(String content) {
        txtAnswer.setText(Html.fromHtml(content));
    }

    /**
     * @param answerNumber      the number shown before the reply
     * @param answerServerValue the value given back to the listener
     */
    public void setTxtAnswerNumber(String answerNumber, String answerServerValue) {
        txtAnswerNumber.setText(answerNumber);
        this.answerServerValue = answerServerValue;
    }
}
