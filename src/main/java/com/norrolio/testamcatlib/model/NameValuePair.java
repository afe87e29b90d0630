package com.norrolio.testamcatlib.model;

/**
 * One entry of a registration list reply, e.g. a country's code or name.
 */
public class NameValuePair {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
