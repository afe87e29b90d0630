package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One earlier line of a multi-chat conversation and who said it ("Customer" or the candidate).
 */
public class MultiChatSimulationHistory implements Serializable {

    private String person;
    private String text;

    public String getPerson() {
        return person;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads questionDetails.chatHistory: [{"person":"Customer","text":"Hi"},{"person":"Executive","text":"Hello"}].
     */
    public static ArrayList<MultiChatSimulationHistory> parse(JSONArray historyArray) throws JSONException {
        ArrayList<MultiChatSimulationHistory> history = new ArrayList<>();
        for (int i = 0; i < historyArray.length(); i++) {
            CustomJsonObject lineObject = new CustomJsonObject(historyArray.getJSONObject(i));
            MultiChatSimulationHistory line = new MultiChatSimulationHistory();
            line.person = lineObject.getString(APIConstants.PERSON);
            line.text = lineObject.getString(APIConstants.OPTION_TEXT);
            history.add(line);
        }
        return history;
    }
}
