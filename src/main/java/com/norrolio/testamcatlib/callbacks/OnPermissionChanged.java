package com.norrolio.testamcatlib.callbacks;

/**
 * Result of a runtime permission request.
 */
public interface OnPermissionChanged {

    void onPermissionGranted(boolean isGranted);
}
