package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question of the multi-chat module: a chat reply (type 161) or a chat summary (type 160). It
 * carries up to two parallel chats, the guideline and database-search tabs, and for summaries the
 * drop-downs and the text to type.
 */
public class MultiChatSimulationQuestion extends Question {

    private int isMultiChat;
    private String chatReferenceId;
    private ArrayList<MultiChatSimulationChats> multiChatSimulationChats = new ArrayList<>();
    private ArrayList<ChatDatabaseFields> chatDatabaseFields;
    private ChatSimulationQuestion.ChatSop chatSOP;
    private ArrayList<CallSummaryItem> multiChatSummaryItems = new ArrayList<>();
    private String textToType;
    private String textToTypeDirection;

    public MultiChatSimulationQuestion(Question question) {
        super(question);
    }

    /**
     * Reads the multi-chat fields of the get-next-question reply's questionDetails: isMultiChat,
     * chatReferenceId, nextChatStartTime (JSON-array text), databaseSearchFields, sopObject,
     * callSummary, textToType and textToTypeDirection.
     */
    public static Question parse(Question question, CustomJsonObject response) {
        MultiChatSimulationQuestion chatQuestion = new MultiChatSimulationQuestion(question);
        CustomJsonObject questionDetails = response.getJSONObject(APIConstants.QUESTION_DETAILS);
        if (questionDetails == null) {
            return chatQuestion;
        }
        chatQuestion.isMultiChat = questionDetails.optInt(APIConstants.IS_MULTI_CHAT);
        chatQuestion.chatReferenceId = questionDetails.getString(APIConstants.CHAT_REFERENCE_ID);
        chatQuestion.textToType = questionDetails.getString(APIConstants.TEXT_TO_TYPE);
        chatQuestion.textToTypeDirection = questionDetails.getString(APIConstants.TEXT_TO_TYPE_DIRECTION);
        try {
            String nextChatStartTime = questionDetails.getString(APIConstants.NEXT_CHAT_START_TIME);
            if (nextChatStartTime != null && !nextChatStartTime.isEmpty()) {
                chatQuestion.multiChatSimulationChats = MultiChatSimulationChats.parse(new JSONArray(nextChatStartTime));
            }
            JSONObject searchFields = questionDetails.optJSONObject(APIConstants.DATABASE_SEARCH_FIELDS);
            if (searchFields != null) {
                chatQuestion.chatDatabaseFields = ChatDatabaseFields.parse(searchFields);
            }
            chatQuestion.chatSOP = ChatSimulationQuestion.ChatSop.parse(questionDetails.optJSONObject(APIConstants.SOP_OBJECT));
            JSONArray summaryItems = questionDetails.optJSONArray(APIConstants.CALL_SUMMARY);
            if (summaryItems != null) {
                chatQuestion.multiChatSummaryItems = CallSummaryItem.parse(summaryItems);
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return chatQuestion;
    }

    public int getIsMultiChat() {
        return isMultiChat;
    }

    public String getChatReferenceId() {
        return chatReferenceId;
    }

    public ArrayList<MultiChatSimulationChats> getMultiChatSimulationChats() {
        return multiChatSimulationChats;
    }

    public ArrayList<ChatDatabaseFields> getChatDatabaseFields() {
        return chatDatabaseFields;
    }

    public ChatSimulationQuestion.ChatSop getChatSOP() {
        return chatSOP;
    }

    public ArrayList<CallSummaryItem> getMultiChatSummaryItems() {
        return multiChatSummaryItems;
    }

    public String getTextToType() {
        return textToType;
    }

    public String getTextToTypeDirection() {
        return textToTypeDirection;
    }

    protected MultiChatSimulationQuestion(Parcel in) {
        super(in);
        isMultiChat = in.readInt();
        chatReferenceId = in.readString();
        multiChatSimulationChats = (ArrayList<MultiChatSimulationChats>) in.readSerializable();
        chatDatabaseFields = (ArrayList<ChatDatabaseFields>) in.readSerializable();
        chatSOP = (ChatSimulationQuestion.ChatSop) in.readSerializable();
        multiChatSummaryItems = (ArrayList<CallSummaryItem>) in.readSerializable();
        textToType = in.readString();
        textToTypeDirection = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isMultiChat);
        dest.writeString(chatReferenceId);
        dest.writeSerializable(multiChatSimulationChats);
        dest.writeSerializable(chatDatabaseFields);
        dest.writeSerializable(chatSOP);
        dest.writeSerializable(multiChatSummaryItems);
        dest.writeString(textToType);
        dest.writeString(textToTypeDirection);
    }

    public static final Creator<MultiChatSimulationQuestion> CREATOR = new Creator<MultiChatSimulationQuestion>() {
        @Override
        public MultiChatSimulationQuestion createFromParcel(Parcel in) {
            return new MultiChatSimulationQuestion(in);
        }

        @Override
        public MultiChatSimulationQuestion[] newArray(int size) {
            return new MultiChatSimulationQuestion[size];
        }
    };
}
