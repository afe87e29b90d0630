package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;

/**
 * One statement of a personality item, under its "Statement n" label.
 */
public class StatementViewPersonality extends FrameLayout {

    private final CustomTextView txtOptionNumber;
    private final CustomTextView txtStatement;

    public StatementViewPersonality(Context context) {
        super(context);
        inflate(context, R.layout.view_statement_personality, this);
        txtOptionNumber = findViewById(R.id.txt_statement_personality_number);
        txtStatement = findViewById(R.id.txt_statement_personality);
    }

    public void setOptionNumberView(String optionNumber) {
        txtOptionNumber.setText(optionNumber);
    }

    public void setStatementText(String statement) {
        txtStatement.setText(statement == null ? null : Html.fromHtml(statement));
    }
}
