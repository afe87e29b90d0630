/*
 * Receives clicks on the overlay replay, skip and rerecord buttons, plus camera-view alpha
 * updates.
 */
package com.norrolio.testamcatlib.callbacks;

public interface OverlayButtonsOnClickListener {
    public void handleClickOnReplayButton();
    public void handleClickOnSkipButton();
    public void handleClickOnRerecordButton(int buttonCount);
    public void updateCameraView(float alpha);
}
