package com.norrolio.testamcatlib.model;

import android.app.Activity;

import com.norrolio.testamcatlib.R;

import java.util.ArrayList;

/**
 * One question and answer of the help (FAQ) screen.
 */
public class FAQContent {

    private String faqQues;
    private String faqAns;

    private FAQContent(String faqQues, String faqAns) {
        this.faqQues = faqQues;
        this.faqAns = faqAns;
    }

    /**
     * The app's FAQ, pairing the string arrays faq_questions and faq_answers item by item.
     */
    public static ArrayList<FAQContent> parseFaq(Activity activity) {
        String[] questions = activity.getResources().getStringArray(R.array.faq_questions);
        String[] answers = activity.getResources().getStringArray(R.array.faq_answers);
        ArrayList<FAQContent> faqList = new ArrayList<>();
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            faqList.add(new FAQContent(questions[i], answers[i]));
        }
        return faqList;
    }

    public String getFaqQues() {
        return faqQues;
    }

    public String getFaqAns() {
        return faqAns;
    }
}
