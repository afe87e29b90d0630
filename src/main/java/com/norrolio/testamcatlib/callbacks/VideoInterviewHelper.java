/*
 * Declares what a video interview screen exposes to its helpers. That covers starting and stopping
 * audio recording, submitting an Answer, and downloading a file with a flag saying whether
 * recording failed. It also covers driving the timers, recording icon, countdown, visibility and
 * progress drawable of the interface.
 */
package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.model.Answer;

public interface VideoInterviewHelper {

    void stopRecordingAudio();
    void recordAudio();
    void reloadResponseTime();
    void submitAnswer(final Answer answer);
    void downloadFile(boolean isVideoAudioRecordingFailed);

    void setTimer(final int totalResponseTime);
    void setRecordingIcon();
    void setThinkingTime(final int total);
    void showCountDownForRecording(final int intervals, final int timeToRecord);
    void setRecordingVisibility(final int visibility);
    void buildStartTimer(int totalResponseTime);
    void setProceedUI(final int visibility);
    void setProgressDrawable(final int drawableId);
    void shedTimer();
    void stopTimer();
    void updateTestTime(int seconds);
}
