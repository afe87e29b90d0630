package com.norrolio.testamcatlib.enums;

/**
 * State of the whole test in the resume status ("testStatus").
 */
public enum TestStatus {
    /** test/start has not succeeded yet. */
    NOT_STARTED(0),
    /** test/start succeeded; the test is under way. */
    STARTED(1);

    private final int status;

    TestStatus(int status) {
        this.status = status;
    }

    /**
     * @throws IllegalArgumentException for a status no constant has
     */
    public static TestStatus getInstance(int status) {
        for (TestStatus testStatus : values()) {
            if (testStatus.status == status) {
                return testStatus;
            }
        }
        throw new IllegalArgumentException("Unknown test status: " + status);
    }

    public int getStatus() {
        return status;
    }
}
