package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One table of the chat-simulation MIS (database) tab, split into tabs of fields.
 */
public class ChatMisTable implements Serializable {

    private ArrayList<TabItemSimulation> tabItemSimulationList;

    public ArrayList<TabItemSimulation> getTabItemSimulationList() {
        return tabItemSimulationList;
    }

    /**
     * Reads one misObject.dbTables entry: {"tblName":"customer","tabs":[{"tabName":"Profile",
     * "field":[{"name":"Name","attrname":"name","searchable":true}]}]}. A table without tabs keeps
     * a null tab list.
     */
    static ChatMisTable parse(CustomJsonObject tableObject) throws JSONException {
        ChatMisTable table = new ChatMisTable();
        String tblName = tableObject.getString(APIConstants.TBL_NAME);
        JSONArray tabsArray = tableObject.optJSONArray(APIConstants.TABS);
        if (tabsArray != null) {
            table.tabItemSimulationList = new ArrayList<>();
            for (int i = 0; i < tabsArray.length(); i++) {
                CustomJsonObject tabObject = new CustomJsonObject(tabsArray.getJSONObject(i));
                TabItemSimulation tab = new TabItemSimulation(tabObject.getString(APIConstants.TAB_NAME));
                JSONArray fieldsArray = tabObject.optJSONArray(APIConstants.FIELD);
                if (fieldsArray != null) {
                    for (int j = 0; j < fieldsArray.length(); j++) {
                        CustomJsonObject fieldObject = new CustomJsonObject(fieldsArray.getJSONObject(j));
                        tab.getFormFieldsList().add(new ChatFormFields(fieldObject.getString(APIConstants.NAME),
                                fieldObject.getString(APIConstants.ATTR_NAME), tblName,
                                fieldObject.optBoolean(APIConstants.SEARCHABLE)));
                    }
                }
                table.tabItemSimulationList.add(tab);
            }
        }
        return table;
    }
}
