package com.norrolio.testamcatlib.model;

/**
 * One statement to rank in a priority question (type 114): a short heading and its text.
 */
public class SJTPriorityStatements {

    private String heading;
    private String content;

    public SJTPriorityStatements(String heading, String content) {
        this.heading = heading;
        this.content = content;
    }

    public String getHeading() {
        return heading;
    }

    public String getContent() {
        return content;
    }
}
