package com.norrolio.testamcatlib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of a chat-simulation MIS table, with the fields shown on it.
 */
public class TabItemSimulation implements Serializable {

    private String tabName;
    private ArrayList<ChatFormFields> formFieldsList = new ArrayList<>();

    TabItemSimulation(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }

    public ArrayList<ChatFormFields> getFormFieldsList() {
        return formFieldsList;
    }
}
