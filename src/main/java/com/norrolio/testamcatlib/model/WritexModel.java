package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * A writing question: email (108), essay (124) or typing test (105), with its word limit and, for
 * typing, its time in seconds.
 */
public class WritexModel extends Question {

    private int wordLimit;
    private int questionTimeInSecond;

    public WritexModel(Question question) {
        super(question);
    }

    /**
     * Reads wordLimit and questionTimeInSecond of a questionDetails object on top of the parsed
     * question.
     */
    public static WritexModel parse(Question question, CustomJsonObject questionDetails) {
        WritexModel writexModel = new WritexModel(question);
        writexModel.wordLimit = questionDetails.optInt(APIConstants.Parse_WORD_LIMIT);
        writexModel.questionTimeInSecond = questionDetails.optInt(APIConstants.Parse_QUESTION_TIME_IN_SECOND);
        return writexModel;
    }

    public int getWordLimit() {
        return wordLimit;
    }

    public int getQuestionTimeInSecond() {
        return questionTimeInSecond;
    }

    protected WritexModel(Parcel in) {
        super(in);
        wordLimit = in.readInt();
        questionTimeInSecond = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(wordLimit);
        dest.writeInt(questionTimeInSecond);
    }

    public static final Creator<WritexModel> CREATOR = new Creator<WritexModel>() {
        @Override
        public WritexModel createFromParcel(Parcel in) {
            return new WritexModel(in);
        }

        @Override
        public WritexModel[] newArray(int size) {
            return new WritexModel[size];
        }
    };
}
