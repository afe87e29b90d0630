package com.norrolio.testamcatlib.model;

import java.io.Serializable;

/**
 * One field of a chat-simulation MIS tab: its label, the record attribute it shows, the table it
 * belongs to, and whether it can be searched on.
 */
public class ChatFormFields implements Serializable {

    private String name;
    private String attrname;
    private String tblName;
    private boolean searchable;

    ChatFormFields(String name, String attrname, String tblName, boolean searchable) {
        this.name = name;
        this.attrname = attrname;
        this.tblName = tblName;
        this.searchable = searchable;
    }

    public String getName() {
        return name;
    }

    public String getAttrname() {
        return attrname;
    }

    public String getTblName() {
        return tblName;
    }

    public boolean isSearchable() {
        return searchable;
    }
}
