package com.norrolio.testamcatlib.callbacks;

/**
 * Result of downloading a video interview prompt's audio; the text is the file path or the
 * error.
 */
public interface VideoInterviewAudioDowloadCallback {

    void onDownloadSuccess(String path);

    void onDownloadFailed(String message);
}
