package com.norrolio.testamcatlib.callbacks;

import android.content.Intent;

/**
 * A fragment's single action reported to its activity; the intent says what to do next.
 */
public interface FragmentSingleButtonInteractionCallback {

    void onActionPerformed(Intent intent);
}
