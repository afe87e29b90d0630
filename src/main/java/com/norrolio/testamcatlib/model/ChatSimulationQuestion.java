package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat or call simulation question (type 90): the customer line is the question statement, the
 * replies are the options, and the guideline (SOP) and database (MIS) tabs come with it. The
 * "audio-query" template makes it a call, whose question and option audio files are in
 * audioFileMap ("questionAudio", "optionA" …).
 */
public class ChatSimulationQuestion extends Question {

    private String templateName;
    private String chatReferenceId;
    private HashMap<String, String> audioFileMap = new HashMap<>();
    private ChatMis chatMIS;
    private ChatSop chatSOP;

    public ChatSimulationQuestion(Question question) {
        super(question);
    }

    /**
     * Reads the chat fields of a questionDetails object on top of the parsed question:
     * templateName, chatReferenceId, audioFiles {"questionAudio":url,"optionA":url…},
     * misObject {"dbTables":[…]} and sopObject {"sop":[…]}.
     */
    public static ChatSimulationQuestion parse(Question question, CustomJsonObject questionDetails) {
        ChatSimulationQuestion chatQuestion = new ChatSimulationQuestion(question);
        chatQuestion.templateName = questionDetails.getString(APIConstants.TEMPLATE_NAME);
        chatQuestion.chatReferenceId = questionDetails.getString(APIConstants.CHAT_REFERENCE_ID);
        try {
            JSONObject audioFiles = questionDetails.optJSONObject(APIConstants.AUDIO_FILES);
            if (audioFiles != null) {
                Iterator<String> keys = audioFiles.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    chatQuestion.audioFileMap.put(key, audioFiles.getString(key));
                }
            }
            JSONObject misObject = questionDetails.optJSONObject(APIConstants.MIS_OBJECT);
            if (misObject != null) {
                chatQuestion.chatMIS = new ChatMis();
                JSONArray tables = misObject.optJSONArray(APIConstants.DB_TABLES);
                for (int i = 0; tables != null && i < tables.length(); i++) {
                    chatQuestion.chatMIS.chatMisTablesList.add(ChatMisTable.parse(new CustomJsonObject(tables.getJSONObject(i))));
                }
            }
            chatQuestion.chatSOP = ChatSop.parse(questionDetails.optJSONObject(APIConstants.SOP_OBJECT));
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return chatQuestion;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getChatReferenceId() {
        return chatReferenceId;
    }

    public HashMap<String, String> getAudioFileMap() {
        return audioFileMap;
    }

    public ChatMis getChatMIS() {
        return chatMIS;
    }

    public ChatSop getChatSOP() {
        return chatSOP;
    }

    /**
     * The MIS (database) tab: the tables the candidate can search.
     */
    public static class ChatMis implements Serializable {
        private ArrayList<ChatMisTable> chatMisTablesList = new ArrayList<>();

        public ArrayList<ChatMisTable> getChatMisTablesList() {
            return chatMisTablesList;
        }
    }

    /**
     * The guidelines (SOP) tab of a chat simulation.
     */
    public static class ChatSop implements Serializable {
        private ArrayList<ChatSopItem> sopItems = new ArrayList<>();

        public ArrayList<ChatSopItem> getSopItems() {
            return sopItems;
        }

        /**
         * Reads questionDetails.sopObject {"sop":[…]}; null when the object is absent.
         */
        static ChatSop parse(JSONObject sopObject) throws JSONException {
            if (sopObject == null) {
                return null;
            }
            ChatSop chatSop = new ChatSop();
            JSONArray sopArray = sopObject.optJSONArray(APIConstants.SOP);
            if (sopArray != null) {
                chatSop.sopItems = ChatSopItem.parse(sopArray);
            }
            return chatSop;
        }
    }

    protected ChatSimulationQuestion(Parcel in) {
        super(in);
        templateName = in.readString();
        chatReferenceId = in.readString();
        audioFileMap = (HashMap<String, String>) in.readSerializable();
        chatMIS = (ChatMis) in.readSerializable();
        chatSOP = (ChatSop) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(templateName);
        dest.writeString(chatReferenceId);
        dest.writeSerializable(audioFileMap);
        dest.writeSerializable(chatMIS);
        dest.writeSerializable(chatSOP);
    }

    public static final Creator<ChatSimulationQuestion> CREATOR = new Creator<ChatSimulationQuestion>() {
        @Override
        public ChatSimulationQuestion createFromParcel(Parcel in) {
            return new ChatSimulationQuestion(in);
        }

        @Override
        public ChatSimulationQuestion[] newArray(int size) {
            return new ChatSimulationQuestion[size];
        }
    };
}
