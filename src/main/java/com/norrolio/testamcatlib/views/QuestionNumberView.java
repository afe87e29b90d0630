package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * {@link FrameLayout} used to display the Question number.
 */
public class QuestionNumberView extends FrameLayout {

    CustomTextView textQuestionNumber;

    public QuestionNumberView(Context context) {
        this(context, null);
    }

    public QuestionNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs, defStyleAttr);
    }

    private void initViews(AttributeSet attrs, int defStyleAttr) {

        inflate(getContext(), R.layout.view_question_number, this);

        textQuestionNumber = findViewById(R.id.text_question_number_view);
        // Applied after inflation, so this style overrides any text appearance set in the layout.
        textQuestionNumber.setTextAppearance(getContext(), R.style.SHLTextViewBlue);
    }

    /**
     * Sets the Question number of the questions in a format like 'Question 2 of 10'
     *  @param currentQuesIndex (current question no.)
     * @param totalQuesCnt     (total no. of questions)
     */
    public void setTextQuestionsCount(int currentQuesIndex, int totalQuesCnt) {

        String questionNo = CommonUtils.findString("label_question_no", R.string.label_question_no);
        String of = CommonUtils.findString("of", R.string.of);

        String formatText = CommonUtils.findString("format_question_number", R.string.format_question_number);

        // The looked-up format must take its four arguments in this order: label, current number,
        // the "of" word, then total.
        textQuestionNumber.setText(String.format(formatText,
                questionNo,
                currentQuesIndex,
                of,
                totalQuesCnt));
    }

    /**
     * Sets Question number in a text format like Section 'X'- Question 'Q'
     *
     * @param sectionCode     (Code of the Section to display)
     * @param questionNoCurSec (Question no to display)
     */
    public void setTextQuestionsCount(char sectionCode, int questionNoCurSec) {
        // This text is fixed English and is not looked up. For example, 'B' and 3 give "Section B
        // - Question 3".
        textQuestionNumber.setText(String.format("Section %c - Question %d",
                sectionCode, questionNoCurSec));
    }

    public void setTextQuestionsCount(String text) {
        // The text is parsed as HTML, so markup in it styles the number.
        textQuestionNumber.setText(Html.fromHtml(text));
    }
}
