package com.norrolio.testamcatlib.enums;

/**
 * How a test ends, sent as "exitType" to test/end.
 */
public enum ExitType {
    /** The last module is over and the test ends in the normal flow. */
    NORMAL(1);

    private final int value;

    ExitType(int value) {
        this.value = value;
    }

    /**
     * @throws IllegalArgumentException for a value no constant has
     */
    public static ExitType getInstance(int value) {
        for (ExitType exitType : values()) {
            if (exitType.value == value) {
                return exitType;
            }
        }
        throw new IllegalArgumentException("Unknown exit type: " + value);
    }

    public int getValue() {
        return value;
    }
}
