package com.norrolio.testamcatlib.model;

/**
 * The result of one media download, sent as Gson JSON: the id of the request and the local path
 * of the saved file.
 */
public class DownloadBid {

    private String requestId;
    private String filePath;

    public DownloadBid(String requestId, String filePath) {
        this.requestId = requestId;
        this.filePath = filePath;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getFilePath() {
        return filePath;
    }
}
