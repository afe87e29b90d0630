package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * A numbered text option. Its number is the value given back to the listener.
 */
public class AnswerTextView extends AnswerView {

    private View llAnswer;
    private CustomTextView txtAnswer;
    private CustomTextView txtAnswerNumber;
    private String answerNumber;
    private AnswerSelectListener answerSelectListener;

    public AnswerTextView(Context context) {
        super(context);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_text, this);
        llAnswer = findViewById(R.id.ll_answer_text);
        txtAnswer = findViewById(R.id.txt_answer_text);
        txtAnswerNumber = findViewById(R.id.txt_answer_number);
        setClickable(true);
        showChecked(false);
    }

    @Override
    public void handleCheck() {
        showChecked(true);
        notifyListener();
    }

    @Override
    public void handleUnCheck() {
        showChecked(false);
        notifyListener();
    }

    private void showChecked(boolean checked) {
        llAnswer.setBackgroundResource(checked ? R.drawable.background_option_bubble_selected : R.drawable.background_option_bubble_non_selected);
        int color = CommonUtils.getColor(getResources(), checked ? R.color.text_color_answer_text_on : R.color.text_color_answer_text_off);
        txtAnswer.setTextColor(color);
        txtAnswerNumber.setTextColor(color);
    }

    private void notifyListener() {
        if (answerSelectListener == null) {
            return;
        }
        if (getCheckedResult() != -1) {
            answerSelectListener.onAnswerSelected(answerNumber, txtAnswer.getText().toString().trim());
        } else {
            answerSelectListener.onNoneSelected();
        }
    }

    public void setAnswerSelectListeners(AnswerSelectListener listener) {
        this.answerSelectListener = listener;
    }

    public void setTxtAnswer(String content) {
        txtAnswer.setText(Html.fromHtml(content));
    }

    public void setTxtAnswerNumber(String answerNumber) {
        this.answerNumber = answerNumber;
        txtAnswerNumber.setText(answerNumber);
    }
}
