package com.norrolio.testamcatlib.callbacks;

import java.io.File;

/**
 * Events of an audio recording.
 */
public interface RecordingListener {

    void onRecordingStarted();

    /**
     * @param flag what the recording view reports with the file (RecordPlayView: whether the
     *             candidate spoke; IVRRecordPlayView: whether the time-out ended it)
     */
    void onRecordingCompleted(File recordedFile, boolean flag);

    void onRecordingError(long code, String message);
}
