package com.norrolio.testamcatlib.model;

import java.io.Serializable;

/**
 * One exchange of a chat simulation: the customer's line and the candidate's reply.
 */
public class ChatSimulationHistory implements Serializable {

    private String customer;
    private String candidate;

    public ChatSimulationHistory(String customer, String candidate) {
        this.customer = customer;
        this.candidate = candidate;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCandidate() {
        return candidate;
    }
}
