package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The answerResponse of a multi-chat reply: the chosen option value, the text shown for it, the
 * candidate's tab navigation log and whether the answer switches chats.
 */
public class MultiChatSimulationSubAnswer {

    private String optionSelected;
    private String answerValue;
    private ArrayList<String> navigationLog;
    private boolean isChatSwitch;

    public MultiChatSimulationSubAnswer(String optionSelected, String answerValue, ArrayList<String> navigationLog) {
        this(optionSelected, answerValue, navigationLog, false);
    }

    public MultiChatSimulationSubAnswer(String optionSelected, String answerValue, ArrayList<String> navigationLog, boolean isChatSwitch) {
        this.optionSelected = optionSelected;
        this.answerValue = answerValue;
        this.navigationLog = navigationLog;
        this.isChatSwitch = isChatSwitch;
    }

    /**
     * The JSON object text; it always ends with "}", which MultiChatActivity relies on when it
     * appends the search list.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
