package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One drop-down row of a chat or call summary question: a label and the options to pick from.
 */
public class CallSummaryItem implements Serializable {

    private String name;
    private ArrayList<String> options = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * Reads questionDetails.callSummary: [{"name":"Issue type","options":["Billing","Delivery"]}].
     */
    static ArrayList<CallSummaryItem> parse(JSONArray itemsArray) throws JSONException {
        ArrayList<CallSummaryItem> items = new ArrayList<>();
        for (int i = 0; i < itemsArray.length(); i++) {
            CustomJsonObject itemObject = new CustomJsonObject(itemsArray.getJSONObject(i));
            CallSummaryItem item = new CallSummaryItem();
            item.name = itemObject.getString(APIConstants.NAME);
            JSONArray optionsArray = itemObject.optJSONArray(APIConstants.OPTIONS);
            if (optionsArray != null) {
                for (int j = 0; j < optionsArray.length(); j++) {
                    item.options.add(optionsArray.getString(j));
                }
            }
            items.add(item);
        }
        return items;
    }
}
