package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answerResponse of a chat summary: the chosen value, the typed summary, one ChatDoc per
 * summary drop-down (label and chosen index), start and end times, idle and typing milliseconds,
 * and whether the answer switches chats.
 */
public class MultiChatSummarySubAnswer {

    private String optionSelected;
    private String answerValue;
    private ArrayList<ChatDoc> chatDoc;
    private String startTime;
    private String endTime;
    private int timeIdle;
    private int timeTyping;
    private boolean isChatSwitch;

    public MultiChatSummarySubAnswer(String optionSelected, String answerValue, ArrayList<ChatDoc> chatDoc, boolean isChatSwitch) {
        this.optionSelected = optionSelected;
        this.answerValue = answerValue;
        this.chatDoc = chatDoc;
        this.isChatSwitch = isChatSwitch;
    }

    public MultiChatSummarySubAnswer(String optionSelected, String answerValue, ArrayList<ChatDoc> chatDoc, String startTime,
                                     String endTime, int timeIdle, int timeTyping, boolean isChatSwitch) {
        this(optionSelected, answerValue, chatDoc, isChatSwitch);
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeIdle = timeIdle;
        this.timeTyping = timeTyping;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * One summary drop-down: its label and the chosen option index.
     */
    public static class ChatDoc implements Serializable {
        public String text;
        public Integer value;
    }
}
