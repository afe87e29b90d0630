package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * One statement of a situational judgement question, with a button to mark it best and one to
 * mark it worst. Being checked means being marked best.
 */
public class AnswerViewSJT extends AnswerView {

    private CustomTextView txtAnswer;
    private CustomTextView txtAnswerNumber;
    private CustomTextView btnBest;
    private CustomTextView btnWorst;
    private boolean worst;
    private String answerNumber;
    private AnswerGroupSJT.BestWorstAnswerListener bestWorstAnswerListener;

    public AnswerViewSJT(Context context) {
        super(context);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_sjt, this);
        txtAnswer = findViewById(R.id.txt_sjt_answer);
        txtAnswerNumber = findViewById(R.id.txt_sjt_answer_number);
        btnBest = findViewById(R.id.btn_sjt_best);
        btnWorst = findViewById(R.id.btn_sjt_worst);
        btnBest.setText(CommonUtils.findString("sjt_best_answer", R.string.sjt_best_answer));
        btnWorst.setText(CommonUtils.findString("sjt_worst_answer", R.string.sjt_worst_answer));
        btnBest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkClicked(true);
            }
        });
        btnWorst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkClicked(false);
            }
        });
        showMark(btnBest, false);
        showMark(btnWorst, false);
    }

    private void onMarkClicked(boolean best) {
        if (getParent() instanceof AnswerGroupSJT) {
            AnswerGroupSJT group = (AnswerGroupSJT) getParent();
            group.mark(this, best);
            if (bestWorstAnswerListener != null) {
                bestWorstAnswerListener.onBestWorstSelected(group.getAnswer(true), group.getAnswer(false));
            }
        } else if (best) {
            setChecked(!isChecked());
        } else {
            setWorst(!worst);
        }
    }

    @Override
    public void handleCheck() {
        showMark(btnBest, true);
    }

    @Override
    public void handleUnCheck() {
        showMark(btnBest, false);
    }

    void setWorst(boolean worst) {
        this.worst = worst;
        showMark(btnWorst, worst);
    }

    boolean isWorst() {
        return worst;
    }

    String getAnswerNumber() {
        return answerNumber;
    }

    private void showMark(CustomTextView button, boolean marked) {
        button.setBackgroundResource(marked ? R.drawable.background_option_bubble_selected : R.drawable.background_option_bubble_non_selected);
        button.setTextColor(CommonUtils.getColor(getResources(), marked ? R.color.text_color_answer_text_on : R.color.text_color_answer_text_off));
    }

    public void setAnswerSelectListeners(AnswerGroupSJT.BestWorstAnswerListener listener) {
        this.bestWorstAnswerListener = listener;
    }

    public void setTxtAnswer(String content) {
        txtAnswer.setText(content == null ? null : Html.fromHtml(content));
    }

    public void setTxtAnswerNumber(String answerNumber) {
        this.answerNumber = answerNumber;
        txtAnswerNumber.setText(answerNumber);
    }
}
