package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One guideline (SOP) entry of a chat simulation: a heading and its HTML body.
 */
public class ChatSopItem implements Serializable {

    private String subCategory;
    private String htmlContent;

    public String getSubCategory() {
        return subCategory;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    /**
     * Reads sopObject.sop: [{"subCategory":"Greeting","htmlContent":"<p>…</p>"}].
     */
    static ArrayList<ChatSopItem> parse(JSONArray sopArray) throws JSONException {
        ArrayList<ChatSopItem> items = new ArrayList<>();
        for (int i = 0; i < sopArray.length(); i++) {
            CustomJsonObject itemObject = new CustomJsonObject(sopArray.getJSONObject(i));
            ChatSopItem item = new ChatSopItem();
            item.subCategory = itemObject.getString(APIConstants.SUB_CATEGORY);
            item.htmlContent = itemObject.getString(APIConstants.HTML_CONTENT);
            items.add(item);
        }
        return items;
    }
}
