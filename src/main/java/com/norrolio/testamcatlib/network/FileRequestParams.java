package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.network.params.RequestParams;

import java.util.HashMap;

/**
 * RequestParams of a multipart upload: besides the form parameters, the files to send, as
 * part name -> absolute file path.
 */
public class FileRequestParams extends RequestParams {

    private final HashMap<String, String> files;

    public FileRequestParams(int method, String url, HashMap<String, String> headers,
                             HashMap<String, String> parameters, HashMap<String, String> files, String tag) {
        super(method, url, headers, parameters, tag);
        this.files = files;
    }

    public HashMap<String, String> getFiles() {
        return files;
    }
}
