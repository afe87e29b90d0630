package com.norrolio.testamcatlib.callbacks;

/**
 * Transfer progress: 0-100 percent, or a value above 100 for a cancelled transfer.
 */
public interface Progress {

    void progress(Integer progress);
}
