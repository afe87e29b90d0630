package com.norrolio.testamcatlib.utils;

/**
 * Splits the last path segment of a URL into a file name and an extension. For
 * "https://host/media/pic.PNG?v=2" the name is "pic" and the extension "PNG".
 */
public class UrlUtil {

    private final String fileName;
    private final String fileExtension;

    public UrlUtil(String url) {
        String path = url == null ? "" : url;
        // Query and fragment are not part of the file name.
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        if (dot > 0) {
            fileName = segment.substring(0, dot);
            fileExtension = segment.substring(dot + 1);
        } else {
            fileName = segment;
            fileExtension = "";
        }
    }

    /**
     * File name without its extension.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Extension without the dot, or "" when the name has none.
     */
    public String getFileExtension() {
        return fileExtension;
    }
}
