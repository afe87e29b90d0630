package com.norrolio.testamcatlib.callbacks;

/**
 * Result of the network speed test.
 */
public interface SpeedTestCallback {

    void getInternetSpeed(String uploadInternetSpeed, String downloadInternetSpeed);
}
