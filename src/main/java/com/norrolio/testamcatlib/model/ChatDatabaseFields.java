package com.norrolio.testamcatlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search field of the multi-chat database tab: the key sent in the search and the label shown
 * as its hint.
 */
public class ChatDatabaseFields implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads questionDetails.databaseSearchFields: {"customerId":"Customer ID","phone":"Phone"},
     * keeping the order of the keys.
     */
    static ArrayList<ChatDatabaseFields> parse(JSONObject fieldsObject) throws JSONException {
        ArrayList<ChatDatabaseFields> fields = new ArrayList<>();
        Iterator<String> keys = fieldsObject.keys();
        while (keys.hasNext()) {
            ChatDatabaseFields field = new ChatDatabaseFields();
            field.key = keys.next();
            field.value = fieldsObject.getString(field.key);
            fields.add(field);
        }
        return fields;
    }
}
