package com.norrolio.testamcatlib.model;

import android.content.DialogInterface;
import android.view.View;

/**
 * What TestUtil.showAppAlertDialog shows: title, message, a left (negative) and a right (positive)
 * button with optional icons and listeners, an optional cross button, and how the dialog may be
 * cancelled. A null left text hides the left button; a null or empty right text hides the right
 * one. Icon ids of 0 mean no icon.
 */
public class DialogMetaData {

    private String title;
    private String message;
    private String leftNegButtonText;
    private String rightPosButtonText;
    private int leftNegButtonIcon;
    private int rightPosButtonIcon;
    private boolean showCrossCancelButton;
    private boolean cancelableOutsideTouch;
    private boolean cancelableBackPress;
    private View.OnClickListener leftButtonClickListener;
    private View.OnClickListener rightButtonClickListener;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * cancelable sets both the outside-touch and the back-press cancelling; the listener serves
     * the right button.
     */
    public DialogMetaData(String message, String leftNegButtonText, String rightPosButtonText,
                          boolean showCrossCancelButton, boolean cancelable, View.OnClickListener rightButtonClickListener) {
        this.message = message;
        this.leftNegButtonText = leftNegButtonText;
        this.rightPosButtonText = rightPosButtonText;
        this.showCrossCancelButton = showCrossCancelButton;
        this.cancelableOutsideTouch = cancelable;
        this.cancelableBackPress = cancelable;
        this.rightButtonClickListener = rightButtonClickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getLeftNegButtonText() {
        return leftNegButtonText;
    }

    public String getRightPosButtonText() {
        return rightPosButtonText;
    }

    public int getLeftNegButtonIcon() {
        return leftNegButtonIcon;
    }

    public int getRightPosButtonIcon() {
        return rightPosButtonIcon;
    }

    public boolean isShowCrossCancelButton() {
        return showCrossCancelButton;
    }

    public boolean isCancelableOutsideTouch() {
        return cancelableOutsideTouch;
    }

    public void setCancelableOutsideTouch(boolean cancelableOutsideTouch) {
        this.cancelableOutsideTouch = cancelableOutsideTouch;
    }

    public boolean isCancelableBackPress() {
        return cancelableBackPress;
    }

    public void setCancelableBackPress(boolean cancelableBackPress) {
        this.cancelableBackPress = cancelableBackPress;
    }

    public View.OnClickListener getLeftButtonClickListener() {
        return leftButtonClickListener;
    }

    public void setLeftButtonClickListener(View.OnClickListener leftButtonClickListener) {
        this.leftButtonClickListener = leftButtonClickListener;
    }

    public View.OnClickListener getRightButtonClickListener() {
        return rightButtonClickListener;
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }
}
