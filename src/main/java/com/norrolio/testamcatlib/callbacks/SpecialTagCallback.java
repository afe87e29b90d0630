package com.norrolio.testamcatlib.callbacks;

/**
 * Met an image or table tag while rendering question HTML.
 */
public interface SpecialTagCallback {

    void handleImageTag();

    void handleTableTag();
}
