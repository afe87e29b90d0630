package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * One option of a personality item. Its number is the value given back to the listener.
 */
public class AnswerViewPersonality extends AnswerView {

    private View llAnswer;
    private ImageView imgCheck;
    private CustomTextView txtAnswer;
    private String answerNumber;
    private AnswerSelectListener answerSelectListener;

    public AnswerViewPersonality(Context context) {
        super(context);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_personality, this);
        llAnswer = findViewById(R.id.ll_answer_personality);
        imgCheck = findViewById(R.id.img_answer_personality_check);
        txtAnswer = findViewById(R.id.txt_answer_personality);
        setClickable(true);
        showChecked(false);
    }

    @Override
    public void handleCheck() {
        showChecked(true);
        if (answerSelectListener != null) {
            answerSelectListener.onAnswerSelected(answerNumber, txtAnswer.getText().toString().trim());
        }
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
        imgCheck.setImageResource(checked ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), checked ? R.color.text_color_answer_text_on : R.color.text_color_answer_text_off));
    }

    /**
     * Shows the option as chosen without telling the listener: the choice was made before.
     */
    public void setSelectedAnswer() {
        restoreChecked();
        showChecked(true);
    }

    public void setAnswerListener(AnswerSelectListener listener) {
        this.answerSelectListener = listener;
    }

    public void setAnswerNumber(String answerNumber) {
        this.answerNumber = answerNumber;
    }

    public void setAnswerText(String answerText) {
        txtAnswer.setText(answerText == null ? null : Html.fromHtml(answerText));
    }
}
