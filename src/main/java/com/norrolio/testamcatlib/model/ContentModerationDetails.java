package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A content moderation question (type 165): the content to judge is the question statement, then
 * a first question answered with bubbles and an optional second one answered from a list, shown
 * only when the first answer is option number showNextQuestionWhen (1-based).
 */
public class ContentModerationDetails extends Question {

    private ModerationQuestion firstQuestions;
    private ModerationQuestion secondQuestion;

    public ContentModerationDetails(Question question) {
        super(question);
    }

    /**
     * Reads questionArray of the questionDetails object: [{"questionText":"Is it harmful?",
     * "options":["Yes","No"],"showNextQuestionWhen":1},{"questionText":"Why?","options":[…]}].
     * The second entry is optional.
     */
    public static ContentModerationDetails parse(Question question, CustomJsonObject questionDetails) {
        ContentModerationDetails details = new ContentModerationDetails(question);
        JSONArray questions = questionDetails.optJSONArray(APIConstants.QUESTION_ARRAY);
        try {
            if (questions != null && questions.length() > 0) {
                details.firstQuestions = ModerationQuestion.parse(new CustomJsonObject(questions.getJSONObject(0)));
            }
            if (questions != null && questions.length() > 1) {
                details.secondQuestion = ModerationQuestion.parse(new CustomJsonObject(questions.getJSONObject(1)));
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return details;
    }

    public ModerationQuestion getFirstQuestions() {
        return firstQuestions;
    }

    public ModerationQuestion getSecondQuestion() {
        return secondQuestion;
    }

    /**
     * One moderation question with its answer options.
     */
    public static class ModerationQuestion implements Serializable {
        private String questionText;
        private ArrayList<String> option = new ArrayList<>();
        private int showNextQuestionWhen;

        /**
         * Reads one questionArray entry: {"questionText","options":[…],"showNextQuestionWhen"}.
         */
        static ModerationQuestion parse(CustomJsonObject questionObject) {
            ModerationQuestion moderationQuestion = new ModerationQuestion();
            moderationQuestion.questionText = questionObject.getString(APIConstants.QUESTIONTEXT);
            JSONArray options = questionObject.optJSONArray(APIConstants.OPTIONS);
            for (int i = 0; options != null && i < options.length(); i++) {
                moderationQuestion.option.add(options.optString(i));
            }
            moderationQuestion.showNextQuestionWhen = questionObject.optInt(APIConstants.SHOW_NEXT_QUESTION_WHEN);
            return moderationQuestion;
        }

        public String getQuestionText() {
            return questionText;
        }

        public ArrayList<String> getOption() {
            return option;
        }

        public int getShowNextQuestionWhen() {
            return showNextQuestionWhen;
        }
    }

    protected ContentModerationDetails(Parcel in) {
        super(in);
        firstQuestions = (ModerationQuestion) in.readSerializable();
        secondQuestion = (ModerationQuestion) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(firstQuestions);
        dest.writeSerializable(secondQuestion);
    }

    public static final Creator<ContentModerationDetails> CREATOR = new Creator<ContentModerationDetails>() {
        @Override
        public ContentModerationDetails createFromParcel(Parcel in) {
            return new ContentModerationDetails(in);
        }

        @Override
        public ContentModerationDetails[] newArray(int size) {
            return new ContentModerationDetails[size];
        }
    };
}
