/*
 * Runs the same single-URL download synchronously, on whichever thread calls doInBackground, and
 * hands the outcome straight to ApiCallBacks. contentType 1 decodes and re-encodes an image into
 * "amcatImages"; 2 and 3 copy raw bytes into "amcatVideo". A success payload is the JSON of a
 * DownloadBid that pairs requestId with the saved path. The result is kept in the apiResponse
 * field, which the helpers write and return, and doInBackground passes it to onPostExecute.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.UrlUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaDownloadHandler {
    public static String folderName = "amcatImages";
    public static String videoFolderName = "amcatVideo";

    /**
     * Shared by doInBackground and both helpers; after a swallowed exception in downloadFileByUrl
     * it still holds its earlier value, null on a first call.
     */
    private ApiResponse apiResponse;
    private Context context;
    private ApiCallBacks apiCallBacks;
    /**
     * Values other than 1, 2 or 3 download nothing and end in the generic failure.
     */
    private int contentType;
    private final String requestId;


    public MediaDownloadHandler(Context context, ApiCallBacks apiCallBacks, int contentType, String requestId) {
        this.context = context;
        this.apiCallBacks = apiCallBacks;
        this.contentType = contentType;
        this.requestId = requestId;
    }

    /**
     * Does the network and file work on the calling thread and then calls onPostExecute itself, so
     * the callbacks fire before this method returns; only values[0] is used.
     */
    public void doInBackground( String... values) {
        try {
            UrlUtil urlUtil = new UrlUtil(values[0]);
            // 1 is an image; 2 and 3 are streamed into the video folder
            switch (contentType) {
                case 1:
                    apiResponse = downloadImage(values[0], folderName, urlUtil.getFileExtension(), urlUtil.getFileName());
                    break;
                case 2:
                    apiResponse = downloadFileByUrl(values[0], videoFolderName, urlUtil.getFileExtension(), urlUtil.getFileName());
                    break;
                case 3:
                    apiResponse = downloadFileByUrl(values[0], videoFolderName, urlUtil.getFileExtension(), urlUtil.getFileName());

                    break;
            }

        } catch (Exception e) {
            // Exceptions thrown by downloadImage or by a bad URL end up here, and the exception
            // becomes the payload of the failed response.
            apiResponse = new ApiResponse("failed", 400, e, "some error occurred");
        }
        // Covers an unmatched contentType and a stream copy that failed before setting the field.
        if (apiResponse == null) {
            apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
        }
        onPostExecute(apiResponse);
    }

    /**
     * Called only from doInBackground here; "success" goes to onApiSuccess, and anything else
     * becomes an Exception carrying the response message.
     */
    protected void onPostExecute(ApiResponse apiResponse) {
        if (apiCallBacks != null) {
            if (apiResponse.getStatus().equals("success")) {
                apiCallBacks.onApiSuccess(apiResponse);
            } else {
                apiCallBacks.onApiError(new Exception("Image Not downloaded: " + apiResponse.getMessage()));
            }
        }
    }

    /**
     * Decodes the body to a Bitmap and releases the connection, then writes a re-encoded copy to
     * the path from AudioRecoderUtil.getFilename. A null path gives a failed response and I/O
     * errors are thrown to doInBackground; a body BitmapFactory cannot decode leaves bitmap null,
     * so compress throws.
     */
    private ApiResponse downloadImage(String link, String folderName, String fileExtension, String fileName) throws IOException {
        AMLog.d("URL to be downloaded: " + link);
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        Bitmap bitmap;
        try {
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                CommonUtils.closeQuietly(input);
            }
        } finally {
            connection.disconnect();
        }
        UrlUtil urlUtil = new UrlUtil(link);
        String path = AudioRecoderUtil.getFilename(context, folderName, fileExtension, fileName);
        AMLog.d("image file path: " + path);
        if (path != null) {
            FileOutputStream outputStream = new FileOutputStream(path);
            try {
                ByteArrayOutputStream byteArrayInputStream = new ByteArrayOutputStream();
                // "png" in any letter case gives PNG; any other extension, for example "jpeg",
                // gives JPEG at quality 100.
                bitmap.compress("PNG".equalsIgnoreCase(urlUtil.getFileExtension()) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayInputStream);
                outputStream.write(byteArrayInputStream.toByteArray());
            } finally {
                outputStream.close();
            }
            DownloadBid downloadBid = new DownloadBid(requestId, path);
            apiResponse = new ApiResponse("success", APIConstants.STATUS_OK, new Gson().toJson(downloadBid), "some error occurred");
        } else {
            apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
        }
        return apiResponse;
    }


    /**
     * Copies raw bytes in 8192-byte chunks with no interruption check, so once started it reads to
     * end of stream. Exceptions are printed, logged and swallowed, and the method then returns the
     * field's current value.
     */
    private ApiResponse downloadFileByUrl(String link, String folderName, String fileExtension, String fileName) throws IOException {
        AMLog.d("downloaddoInBackground called");
        int count = 0;
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(link);
            AMLog.d("downloadrequest for data by " + url.toString());
            // create the new connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // set up some things on the connection
            urlConnection.connect();
            urlConnection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);

            String path = AudioRecoderUtil.getFilename(context, folderName, fileExtension, fileName);
            AMLog.v("video file path : " + path);
            // The path is logged before this check, so a null value still appears in the verbose
            // log.
            if (path == null) {
                return apiResponse=new ApiResponse("failed", 400, null, "some error occurred");
            }
            output = new FileOutputStream(path);

            byte data[] = new byte[8192];

            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            DownloadBid downloadBid = new DownloadBid( requestId, path);
            // Set before flushing and closing, so an exception while closing is only logged and
            // this success response is still returned.
            apiResponse = new ApiResponse("success", APIConstants.STATUS_OK, new Gson().toJson(downloadBid), "Download Successful");
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            urlConnection.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.e(ex);
        } finally {
            CommonUtils.closeQuietly(output);
            CommonUtils.closeQuietly(input);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return apiResponse;
    }

}
