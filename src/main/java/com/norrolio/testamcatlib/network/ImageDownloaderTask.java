/*
 * Downloads one URL on a background thread and reports where it was saved through ApiCallBacks.
 * contentType chooses the route: 1 decodes an image and re-encodes it into the "amcatImages"
 * folder, while 2 and 3 stream the raw bytes into "amcatVideo". On success the payload is a JSON
 * string of a DownloadBid that pairs the caller's requestId with the saved path. The result lives
 * in the apiResponse field, which the helpers both write and return. doInBackground replaces a
 * null result with a generic failure before onPostExecute routes it.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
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

public class ImageDownloaderTask extends BackgroundTaskExecutor<String, Void, ApiResponse> {
    public static String folderName = "amcatImages";
    public static String videoFolderName = "amcatVideo";

    /**
     * Written by both helpers and returned by them; after a swallowed exception downloadFileByUrl
     * returns it as it stands, which on a first run is null, so doInBackground reports failure.
     */
    private ApiResponse apiResponse;
    private Context context;
    private ApiCallBacks apiCallBacks;
    /**
     * Any value other than 1, 2 or 3 downloads nothing and ends in the generic failure.
     */
    private int contentType;
    /**
     * Copied into the DownloadBid so the caller can match the saved path to its own request.
     */
    private final String requestId;


    public ImageDownloaderTask(Context context, ApiCallBacks apiCallBacks, int contentType, String requestId) {
        this.context = context;
        this.apiCallBacks = apiCallBacks;
        this.contentType = contentType;
        this.requestId = requestId;
    }

    /**
     * Only values[0] is used; an exception from either helper, even one thrown before connecting,
     * becomes a failure whose payload is the exception itself.
     */
    @Override
    protected ApiResponse doInBackground(String... values) {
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
            apiResponse = new ApiResponse("failed", 400, e, "some error occurred");
        }
        // Covers an unmatched contentType, an interrupted stream that returned null, and a helper
        // that failed without setting the field.
        if (apiResponse == null) {
            apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
        }
        return apiResponse;
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        super.onPostExecute(apiResponse);
        if (apiCallBacks != null) {
            if (apiResponse.getStatus().equals("success")) {
                apiCallBacks.onApiSuccess(apiResponse);
            } else {
                apiCallBacks.onApiError(new Exception("Image Not downloaded: " + apiResponse.getMessage()));
            }
        }
    }

    /**
     * Reads the whole body into a Bitmap, then closes the input and disconnects before any file
     * work, and writes a re-encoded copy to the path from AudioRecoderUtil.getFilename. A null
     * path gives a failed response and I/O errors are thrown to doInBackground; an undecodable
     * body leaves bitmap null, so compress throws and doInBackground reports failure.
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
                input.close();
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
                // "png" in any letter case gives PNG; any other extension, for example "jpg",
                // gives JPEG at quality 100.
                bitmap.compress("PNG".equalsIgnoreCase(urlUtil.getFileExtension()) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayInputStream);
                outputStream.write(byteArrayInputStream.toByteArray());
            } finally {
                outputStream.close();
            }
            DownloadBid downloadBid = new DownloadBid(requestId, path);
            // The payload is the Gson JSON text of the DownloadBid, not the object itself.
            apiResponse = new ApiResponse("success", APIConstants.STATUS_OK, new Gson().toJson(downloadBid), "some error occurred");
        } else {
            apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
        }
        return apiResponse;
    }


    /**
     * Copies the body unchanged in 8192-byte chunks; the bytes come from url.openStream(), which
     * opens its own stream rather than reading from urlConnection. Exceptions are logged and
     * swallowed, so the caller sees them only through the returned field.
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
            // Checked before the output file is opened; this return still runs the finally block,
            // which closes the input and disconnects.
            if (path == null) {
                return apiResponse=new ApiResponse("failed", 400, null, "some error occurred");
            }
            AMLog.d("video file path : "+path);
            output = new FileOutputStream(path);

            byte data[] = new byte[8192];

            while ((count = input.read(data)) != -1) {
                // Checked between chunks so a cancelled task stops early; returning null makes
                // doInBackground report a failure.
                if (isInterrupted()) {
                    return null;
                }
                output.write(data, 0, count);
            }

            DownloadBid downloadBid = new DownloadBid( requestId, path);
            // Set before the streams are flushed and closed, so if closing throws, the catch only
            // logs it and this success response is still returned.
            apiResponse = new ApiResponse("success", APIConstants.STATUS_OK, new Gson().toJson(downloadBid), "Download Successful");
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            urlConnection.disconnect();
        } catch (Exception ex) {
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
