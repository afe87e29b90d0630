/*
 * Callback run when audio playback finishes, flagged for mock-test playback.
 */
package com.norrolio.testamcatlib.callbacks;

public interface DeviceTestingCallback {
    public void onAudioPlayBackCompleted(boolean isMocktestPlayback);
}
