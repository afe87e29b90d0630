package com.norrolio.testamcatlib.callbacks;

/**
 * Whether the recorded sound is silence.
 */
public interface SilenceDetector {

    void onSilenceDetected(boolean isSilence);
}
