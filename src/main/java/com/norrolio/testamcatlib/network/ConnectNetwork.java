/*
 * Uploads a file as a multipart POST on a background task and turns every outcome into a JSON
 * string, which onPostExecute passes to a RequestComplete callback. doInBackground reads the URL
 * and the request type from the first Bundle. For UPLOAD_RESUME it calls uploadResume, which opens
 * a signed connection with makeConnection, writes a form part, a file part and the closing
 * boundary in that order, and then reads the reply with getResponse. Errors inside the task are
 * not thrown out; throwFailureResponse encodes them as failure JSON, so onPostExecute always
 * receives the same shape. Progress percentages go to the Progress callback and to a local
 * broadcast tagged with requestFor, and cancellation sends DISCONNECT through the same channels.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseHandler;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.callbacks.Progress;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.CancelCalledException;
import com.norrolio.testamcatlib.model.AuthDetails;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input is a Bundle, progress is an Integer percentage and the result is a JSON String. The
 * boundary, requestFor and httpResponseCode fields are per-instance state that the steps of a run
 * share.
 */
public class ConnectNetwork extends BackgroundTaskExecutor<Bundle, Integer, String> {

    /**
     * The requestFor value that selects the upload path. Any other value makes doInBackground
     * return null, and onPostExecute reports null as a failure with code 9001.
     */
    public static final int UPLOAD_RESUME = 500;
    /**
     * User-facing message for SSL, socket and timeout errors and for a connection that could not
     * be opened.
     */
    private static final String NETWORK_ERROR = "Please check your network connection.";
    /**
     * User-facing message for other IO errors and for bad Bundle input.
     */
    private static final String UNKNOWN_ERROR = "Something went wrong. please try again later.";
    /**
     * addFilePart publishes no progress when the file field name equals this key. uploadResume
     * passes RESUME_KEY as the field name, so resume uploads do report progress.
     */
    private static final String PIC_KEY = "pic";
    private static final String RESUME_KEY = "resume";
    private static final String PROFILE_PIC_KEY = "profilePic";
    /**
     * Name of the text form field that is both sent in the body and included in the request
     * signature.
     */
    private static final String TYPE_KEY = "fieldName";
    /**
     * When this flag is true in a successful reply, onPostExecute hands the raw string straight to
     * requestSuccess and bypasses ResponseHandler. Only throwSuccessMessage(path) sets it.
     */
    private static final String IS_DRIVE = "IsDrive";
    public static final String PATH = "path";
    /**
     * Sent in place of a percentage, through the same progress channels, when the task is
     * cancelled.
     */
    private static final int DISCONNECT = 102;
    /**
     * Built once per instance, so the Content-Type header and every part delimiter of one request
     * share it. For example, a clock value of 123 gives SwA123SwA, and each part then starts with
     * --SwA123SwA.
     */
    private String boundary = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
    // Prefix of every multipart boundary line.
    private String delimiter = "--";
    /**
     * Receives the final result. If it is null, onPostExecute only logs.
     */
    private RequestComplete complete;
    private Progress progress;
    /**
     * Copied from the Bundle in doInBackground and stamped into every broadcast, so receivers can
     * tell requests apart.
     */
    private int requestFor;
    private Context context;
    private LocalBroadcastManager manager;
    /**
     * Set by getResponse and read by onPostExecute when it builds failure objects. It stays 0 if
     * no reply status was ever read.
     */
    private int httpResponseCode;

    /**
     * Reports progress by local broadcast. The context is kept so that makeConnection can load
     * auth details.
     */
    public ConnectNetwork(Context context, RequestComplete complete) {
        this.complete = complete;
        this.manager = LocalBroadcastManager.getInstance(context);
        this.context = context;
    }

    /**
     * Reports progress only through the Progress callback. manager stays null, so no broadcasts
     * are sent.
     */
    public ConnectNetwork(RequestComplete complete, Progress progress) {
        this.complete = complete;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Bundle... bundles) {
        String response = null;
        String urlStr = bundles[0].getString("url");

        if (TextUtils.isEmpty(urlStr)) {
            AMLog.w("URL is null");
            return throwFailureResponse(UNKNOWN_ERROR, "URL is null");
        }

        // Stored before the upload starts so that progress broadcasts sent during the upload carry
        // it.
        requestFor = bundles[0].getInt("requestFor");
        if (requestFor == UPLOAD_RESUME) {
            // The full path of the file. uploadResume takes the part after the last slash as the
            // file name it sends.
            String key = bundles[0].getString("filePath");
            if (TextUtils.isEmpty(key)) {
                AMLog.w("filePath is null");
                return throwFailureResponse(UNKNOWN_ERROR, "FilePath is null");
            }
            // RESUME_KEY serves as both the file field name and the value of the TYPE_KEY form
            // field.
            response = uploadResume(urlStr, key, RESUME_KEY, TYPE_KEY, RESUME_KEY);
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progress != null) {
            progress.progress(values[0]);
        }
        if (manager != null) {
            manager.sendBroadcast(getBroadCastIntent(values[0]));
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        AMLog.d("onPost " + response);

        if (complete == null) {
            AMLog.w("CN :- RequestComplete object is null");
            return;
        }
        if (response != null) {
            try {
                int status_code;
                JSONObject jsonResponse = new JSONObject(response);
                // Defaults to false, so server replies take the ResponseHandler path unless they
                // carry the flag.
                Boolean isDrive = jsonResponse.optBoolean(IS_DRIVE, false);
                status_code = jsonResponse.optInt("code");
                if (status_code == APIConstants.STATUS_OK) {
                    if (isDrive) {
                        complete.requestSuccess(new ResponseObject(0, 0, null, null, null, response), null);
                    } else {
                        ResponseHandler.handleSuccessResponse(response, complete, ResponseHandler.ApiType.AM_API, null);
                    }
                } else {
                    // Carries the HTTP status, the parsed code and the server's message field
                    // alongside the raw body.
                    complete.requestFailed(new ResponseObject(httpResponseCode, status_code, jsonResponse.optString("message"), "error", "Status code is not 200", response), null);
                }
            } catch (JSONException e) {
                complete.requestFailed(new ResponseObject(httpResponseCode, 6001, "Something went wrong. please try again later.", "error", "Response isn't json", response), null);
                AMLog.e(e);
            }
        } else {
            complete.requestFailed(new ResponseObject(httpResponseCode, 9001, UNKNOWN_ERROR, "error", "Response is null", ""), null);
        }
    }

    @Override
    protected void onCancelled() {
        if (progress != null) {
            AMLog.d("CN : onCancelled() called: progress");
            progress.progress(DISCONNECT);
        }
        if (manager != null) {
            AMLog.d("CN : onCancelled() called: BroadCastManager");
            manager.sendBroadcast(getBroadCastIntent(DISCONNECT));
        }
    }

    /**
     * The connection must exist before any body bytes are written, because its header fixes the
     * boundary. A cancellation returns null, and a network or IO error returns failure JSON. The
     * finally block disconnects on every path, even after getResponse has already disconnected.
     */
    private String uploadResume(String strUrl, String fileName, String pic_key, String type_key, String resume_key) {
        HttpURLConnection conn = null;
        OutputStream output;
        // String for file name separator (1 to file_path)
        String[] temp = fileName.split("/");
        // Assign file name in variable [img]
        String file_name = temp[temp.length - 1];
        try {
            // Calling method to make connection to server.
            conn = makeConnection(strUrl, type_key, resume_key);
            if (conn != null) {
                // Get the output stream of connection.
                output = conn.getOutputStream();
                // Calling method to write form elements
                addFormPart(conn, output, type_key, resume_key);
                // Calling method to write attachment as a file.
                addFilePart(conn, output, pic_key, file_name, fileName);
                // Method to finish multipart
                finishMultipart(conn, output);
                // A cancellation that arrives after the body is written skips reading the reply.
                if (isInterrupted()) {
                    return null;
                } else {
                    return getResponse(conn);
                }
            } else {
                return throwFailureResponse(NETWORK_ERROR, "connection failure, response is null.");
            }
        } catch (CancelCalledException e) {
            AMLog.e(e);
        } catch (SSLException | SocketException | SocketTimeoutException e) {
            AMLog.e(e);
            return throwFailureResponse(NETWORK_ERROR, e.getMessage());
        } catch (IOException e) {
            AMLog.e(e);
            return throwFailureResponse(UNKNOWN_ERROR, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    private String downloadResume(String urlPath, String filePath) {
        InputStream input = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        long total = 0;
        int progress = 0;
        int lastProgress = 0;
        byte data[] = new byte[1024];
        try {
            AMLog.d("CN :- start make connection");
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();

            AMLog.d("CN :- connection is open over url;");
            if (isInterrupted()) {
                throw new CancelCalledException("Event is cancelled by user.");
            }

            connection.connect();
            AMLog.d("CN :-connection establish.");

            if (isInterrupted()) {
                throw new CancelCalledException("Event is cancelled by user.");
            }
            // Used as the denominator of the percentage below.
            int lengthOfFile = connection.getContentLength();
            AMLog.d("CN :- Calculate length Of File " + lengthOfFile);

            if (isInterrupted()) {
                throw new CancelCalledException("Event is cancelled by user.");
            }
            // input stream to read file - with 8k buffer.
            input = new BufferedInputStream(url.openStream(), 8192);
            AMLog.d("CN :- Input buffered stream is open over connection.");

            if (isInterrupted()) {
                throw new CancelCalledException("Event is cancelled by user.");
            }
            // Output stream to write file.
            File file = new File(filePath);
            out = new FileOutputStream(file);

            // The variable named progress holds the byte count of each read, not a percentage.
            while ((progress = input.read(data)) != -1) {

                if (isInterrupted()) {
                    throw new CancelCalledException("Event is cancelled by user.");
                }

                total += progress;

                // For example, with a length of 2048 bytes, the first 1024-byte read gives 50 and
                // the second gives 100.
                int percentage = (int) ((total * 100) / lengthOfFile);
                // writing data to file
                out.write(data, 0, progress);
                // publishing the progress in ui.
                if (percentage > lastProgress) {
                    AMLog.d("CN total :-  " + total + "  lengthOfFile :- " + lengthOfFile + "  percentage :- " + percentage);
                    publishProgress(percentage);
                    lastProgress = percentage;
                }
            }

            AMLog.d("CN :- output.flush(); before");
            out.flush();

            AMLog.d("CN :-output.flush(); after");

            // This success JSON has no IS_DRIVE flag, so onPostExecute routes it through
            // ResponseHandler when its code is STATUS_OK.
            return throwSuccessMessage();
        } catch (CancelCalledException e) {
            AMLog.e(e);
        } catch (SSLException | SocketException | SocketTimeoutException e) {
            AMLog.e("CN :- NetworkError: " + e.getMessage());
            return throwFailureResponse(NETWORK_ERROR, e.getMessage());
        } catch (IOException e) {
            AMLog.e("CN :- IOException: " + e.getMessage());
            return throwFailureResponse(UNKNOWN_ERROR, e.getMessage());

        } finally {
            // Closing both the streams and connection object.
            AMLog.d("CN :- finally block");
            // Each close has its own try, so a failing close does not skip the remaining cleanup.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                AMLog.e(e);
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                AMLog.e(e);
            }
            if (connection != null) {
                connection.disconnect();
                AMLog.d("CN :- connection is disconnect.");
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    private String uploadPic(String strUrl, String filePath, String fileName, String pic_key, String type_key) {

        HttpURLConnection conn = null;
        OutputStream output;

        try {

            if (conn != null) {

                // Get the output stream of connection.
                output = conn.getOutputStream();

                // Calling method to write form elements
                addFormPart(conn, output, type_key, fileName);

                // Calling method to write attachment as a file.
                addFilePart(conn, output, pic_key, fileName, filePath);

                // Method to finish multipart
                finishMultipart(conn, output);

                if (isInterrupted()) {
                    return null;
                } else {
                    return getResponse(conn);
                }

            } else {
                return throwFailureResponse(NETWORK_ERROR, "connection failure, connection response is null.");
            }

        } catch (CancelCalledException e) {
            AMLog.e(e);
        } catch (SSLException | SocketException | SocketTimeoutException e) {
            AMLog.e(e);
            return throwFailureResponse(NETWORK_ERROR, e.getMessage());
        } catch (IOException e) {
            AMLog.e(e);
            // Uses the exception's toString as the debug message, so the exception class name
            // appears in it.
            return throwFailureResponse(UNKNOWN_ERROR, e.toString());
        }
        return null;
    }

    /**
     * This method is used to make a signed multipart connection with server for uploading.
     *
     *
     * @throws CancelCalledException
     * @Throws IOException
     */
    private HttpURLConnection makeConnection(String strUrl, String param_key, String param_value) throws IOException, CancelCalledException {
        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(context.getApplicationContext());

        // The numeric method code 1 is turned into a method string by Utility.getHttpMethodString
        // when the signature is computed below.
        ApiParams apiParams = new ApiParams(1, strUrl);
        apiParams.addParamPair(param_key, param_value);

        URL url;
        HttpURLConnection conn = null;
        if (isInterrupted()) {
            throw new CancelCalledException("Event is cancelled by user.");
        }
        url = new URL(strUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // Chunked mode sends the body without a known Content-Length. It must be set before
        // connect.
        conn.setChunkedStreamingMode(8192);
        conn.setRequestProperty("Connection", "Keep-Alive");
        // The boundary here must match the delimiters that addFilePart, writeParamData and
        // finishMultipart write.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // The raw token goes in one header and the signature computed from the token, the secret,
        // the params, the URL and the method goes in the next.
        conn.setRequestProperty("X-Api-AuthToken", authDetails.getApiToken());
        conn.setRequestProperty("X-Api-Signature",
                ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                        apiParams.getParamMap(), apiParams.getUrl(),
                        Utility.getHttpMethodString(apiParams.getHttpMethod())));
        if (isInterrupted()) {
            throw new CancelCalledException("Event is cancelled by user.");
        }
        conn.connect();
        return conn;
    }

    /**
     * To be called to write multi-part file on Server.
     *
     * @param output    OutputStream object where the data is to be written.
     * @param fieldName Name key of the connection
     * @param filePath  FileName to be uploaded
     * @throws IOException
     */
    public void addFilePart(HttpURLConnection conn, OutputStream output, String fieldName, String fileName,
                            String filePath) throws IOException, CancelCalledException {
        String CRLF = "\r\n";
        FileInputStream filInputStream;
        // Adding boundary first. Then Content-disposition and type
        if (isInterrupted()) {
            conn.disconnect();
            throw new CancelCalledException("Event is cancelled by user.");
        }
        output.write((delimiter + boundary + CRLF).getBytes());
        AMLog.d("param name file : " + fieldName);
        output.write(("Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"" + CRLF).getBytes());
        output.write(("Content-Transfer-Encoding: binary" + CRLF).getBytes());
        output.write((CRLF).getBytes());
        // Reading file and writing to output as multipart.
        filInputStream = new FileInputStream(filePath);
        // The size is read from the channel before buffering and serves as the percentage
        // denominator.
        long totalSize = filInputStream.getChannel().size();
        InputStream input = new BufferedInputStream(filInputStream);
        byte[] data = new byte[1024];
        int multiple;
        long total = 0;
        int progress = 0;
        int lastProgress = 0;
        // The finally block closes the file even when cancellation throws mid-loop.
        try {
        while ((multiple = input.read(data)) != -1) {
            if (isInterrupted()) {
                conn.disconnect();
                throw new CancelCalledException("Event is cancelled by user.");
            }
            output.write(data, 0, multiple);
            if (!PIC_KEY.equals(fieldName)) {
                // Progress is reported only for non-picture uploads.
                total += multiple;
                // For example, a 4096-byte file written in 1024-byte chunks publishes 25, 50, 75
                // and 100.
                progress = (int) ((total * 100) / totalSize);
                if (progress > lastProgress) {
                    publishProgress(progress);
                    AMLog.d("CN Upload :-   totalSize: " + totalSize + "  file writes: " + total + "  progress: " + progress);
                    lastProgress = progress;
                }
            }
        }
        } finally {
            input.close();
        }

        // Ending the content part of file with line break.
        output.write((CRLF).getBytes());
    }

    /**
     * The method is a wrapper for writeParamData() method. It is called
     * internally for writing form data objects
     *
     * @param output  OutputStream Output stream to write data.
     * @param key     Key oh Form Object Usually a <input>'s id given in XML.
     * @param value Value to be written.
     * @throws IOException
     */
    public void addFormPart(HttpURLConnection conn, OutputStream output, String key, String value)
            throws IOException, CancelCalledException {
        AMLog.d("CN :- PARAM : " + key + "Value : " + value);
        if (isInterrupted()) {
            conn.disconnect();
            throw new CancelCalledException("Event is cancelled by user.");
        }
        writeParamData(output, key, value);

    }

    /**
     * FormPart() calls this method which writes output of edit text.
     *
     * @param output OutputStream object where the data is to be written.
     * @param name  Name related to EditText from which data is to be fetched.
     * @param data  Data which is to be written to Server.
     * @throws IOException
     */
    private void writeParamData(OutputStream output, String name, String data)
            throws IOException {
        String CRLF = "\r\n";
        // Adding boundary first. Then Content-disposition and type
        output.write(("" + delimiter + boundary + CRLF).getBytes());
        output.write(("Content-Type: text/plain" + CRLF).getBytes());// IMP :- Change for data which is not in text format.
        output.write(("Content-Disposition: form-data; name=\"" + name
                + "\"" + CRLF).getBytes());
        output.write(("" + CRLF + data + CRLF).getBytes());
    }

    /**
     * This method is called to receive response code to HTTPUrlConnection as
     * well as the HTTPUrlConnection Object. This methods reads all contents of
     * response if any and finally returns them
     *
     * @param conn Connection object
     * @return response body.
     * @throws IOException
     */
    public String getResponse(HttpURLConnection conn) throws IOException, CancelCalledException {

        if (conn != null) {
            int response;
            InputStream input;
            httpResponseCode = conn.getResponseCode();
            AMLog.d("CN :- response code from connection: " + httpResponseCode);
            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                input = conn.getInputStream();
            } else {
                input = conn.getErrorStream();
            }

            if (input == null) {
                return null;
            }
            byte[] data = new byte[1024];
            // Collects raw bytes and decodes them once at the end, so multibyte characters split
            // across reads stay intact.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((response = input.read(data)) != -1) {
                sb.write(data, 0, response);
            }

            conn.disconnect();

            return sb.toString();

        } else {
            throw new CancelCalledException("Event is cancelled by user.");
        }
    }

    /**
     * This method should be called to finish multipart form data.
     *
     * @param conn   HTTPURLConnection Object
     * @param output OutputStream where the data is to be written
     * @throws IOException
     */
    public void finishMultipart(HttpURLConnection conn, OutputStream output)
            throws IOException, CancelCalledException {
        String CRLF = "\r\n";

        if (isInterrupted()) {
            conn.disconnect();
            throw new CancelCalledException("Event is cancelled by user.");
        }
        // Finishing multipart write
        output.write((delimiter + boundary + delimiter + CRLF)
                .getBytes());
    }

    /**
     * To create response json if exception occurs.
     *
     * @param message      detailed message for customer care.
     * @param debugMessage exception's message. it will be null if occurs from application side
     * @return response json to string
     */
    private String throwFailureResponse(String message, String debugMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "failure");
            jsonObject.put("code", 103);
            jsonObject.put("message", message);
            jsonObject.put("debugMessage", debugMessage);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return jsonObject.toString();
    }

    /**
     * if the transfer completed successfully
     *
     * @return success json to string
     */
    private String throwSuccessMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "success");
            jsonObject.put("code", APIConstants.STATUS_OK);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return String.valueOf(jsonObject);
    }

    /**
     * Carries the written file path and sets IS_DRIVE, so onPostExecute passes the raw JSON
     * straight to requestSuccess.
     */
    private String throwSuccessMessage(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "success");
            jsonObject.put("code", APIConstants.STATUS_OK);
            jsonObject.put(PATH, path);
            jsonObject.put(IS_DRIVE, true);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return String.valueOf(jsonObject);
    }

    private Intent getBroadCastIntent(int progress) {
        // Receivers must register for this exact action string. The intent carries the progress
        // value and requestFor.
        Intent intent = new Intent("AM_connect_network_broadcast_receiver");
        intent.putExtra("progress", progress);
        intent.putExtra("requestFor", requestFor);
        return intent;
    }

    @SuppressWarnings("unused")
    private String driveFileDownload(Uri uri, Context context, String fileName) {
        InputStream input;
        OutputStream output;
        if (uri != null && context != null) {
            try {
                input = context.getContentResolver().openInputStream(uri);
                File file = null;
                String path = null;
                File externalFilesDir = context.getExternalFilesDir("temp");
                if (externalFilesDir != null) {
                    path = externalFilesDir.getAbsolutePath();
                }
                if (path != null) {
                    file = new File(path);
                }
                if (file != null) {
                    if (!file.exists() && !file.mkdirs()) {
                        // A directory that is missing and cannot be created becomes a
                        // FileNotFoundException, which is reported as a file-not-found failure.
                        throw new FileNotFoundException("File directory already exist.");
                    } else {
                        // For example, directory /x/temp and name a.pdf give /x/temp/a.pdf.
                        fileName = file.getPath() + File.separator + fileName;
                    }
                    output = new FileOutputStream(fileName);
                    int progress;
                    byte data[] = new byte[1024];
                    try {
                        // A null input makes the condition 0, so the loop is skipped and an empty
                        // file is written. Otherwise copying stops at end of stream.
                        while ((progress = (input != null) ? input.read(data) : 0) > 0) {
                            output.write(data, 0, progress);
                        }
                        return throwSuccessMessage(fileName);
                    } catch (Exception e) {
                        AMLog.e("Exception : " + e.getMessage());
                        return throwFailureResponse("File write operation on disk can't be completed.", null);
                    } finally {
                        output.close();
                        if (input != null) {
                            input.close();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                AMLog.e(e);
                return throwFailureResponse("File not found on drive.", null);
            } catch (IOException e) {
                e.printStackTrace();
                return throwFailureResponse("IOException: can't close file cursor.", null);
            }
        }
        return throwFailureResponse("context or uri is null.", null);
    }

}
