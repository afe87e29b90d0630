package com.norrolio.testamcatlib.enums;

/**
 * Upload state of one stored auto-proctoring record.
 */
public enum AutoProcUploadStatus {
    PENDING,
    UPLOADING,
    UPLOADED
}
