package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One chat of a multi-chat simulation: the chat's id (the question id it starts with), the number
 * of its next question, and the module time left (seconds) at which it opens.
 */
public class MultiChatSimulationChats implements Serializable {

    private String chatId;
    private String questionNumber;
    private String startTime;

    public String getChatId() {
        return chatId;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Reads questionDetails.nextChatStartTime:
     * [{"chatId":"501","questionNumber":"1","startTime":"0"},{"chatId":"601","questionNumber":"4","startTime":"600"}].
     */
    public static ArrayList<MultiChatSimulationChats> parse(JSONArray chatsArray) throws JSONException {
        ArrayList<MultiChatSimulationChats> chats = new ArrayList<>();
        for (int i = 0; i < chatsArray.length(); i++) {
            CustomJsonObject chatObject = new CustomJsonObject(chatsArray.getJSONObject(i));
            MultiChatSimulationChats chat = new MultiChatSimulationChats();
            chat.chatId = chatObject.getString(APIConstants.CHAT_ID);
            chat.questionNumber = chatObject.getString(APIConstants.QUESTION_NUMBER);
            chat.startTime = chatObject.getString(APIConstants.START_TIME);
            chats.add(chat);
        }
        return chats;
    }
}
