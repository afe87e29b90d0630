/*
 * Downloads every image, and any statement video, that one Question refers to into the
 * "imageStore" folder on a background thread, writes each saved path back into the matching
 * TagData, and reports the result through ApiCallBacks. doInBackground walks the answer options
 * named by isHasAnswerImage, then the question statement, then the passage, and calls downloadFile
 * or downloadVideofile for each item. Those helpers run synchronously and report through a
 * DummyCallback. Its handlers either store the path or clear the shared allDownloadSuccess flag.
 * doInBackground reads that flag only after every download has returned, builds a success or
 * failure ApiResponse from it, and onPostExecute routes that response to the callbacks.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.UrlUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Takes Question inputs, publishes no progress and produces an ApiResponse; only the first
 * Question given to the task is processed.
 */
public class ImageDownloadAsyncTask extends BackgroundTaskExecutor<Question, Void, ApiResponse> {
    /**
     * Public, mutable and static, so changing it moves the target folder for every instance and
     * for both images and videos; it is passed as the folder argument to
     * AudioRecoderUtil.getFilename.
     */
    public static String folderName = "imageStore";

    private final Context context;
    private final ApiCallBacks apiCallBacks;

    /**
     * Starts true and is only ever set to false, by a callback that reports a null path or a
     * failure; it is never set back to true, so one failed item makes the whole run report
     * failure.
     */
    private boolean allDownloadSuccess=true;

    public ImageDownloadAsyncTask(Context context, ApiCallBacks apiCallBacks) {
        this.context = context;
        this.apiCallBacks = apiCallBacks;
    }

    /**
     * Uses questions[0] only; an empty array throws ArrayIndexOutOfBoundsException, which the
     * catch below turns into a failed response, while a null array skips all work and returns
     * null.
     */
    @Override
    protected ApiResponse doInBackground(Question... questions) {
        ApiResponse apiResponse = null;
        if (questions != null) {
            try {
                Question question=questions[0];
                //check if question has image.
                if (question.isHasAnswerImage() != null) {
                    // Each entry names an option key such as "optionA"; strings outside "optionA"
                    // to "optionI" match no case and are skipped without touching the flag.
                    for (String string : question.isHasAnswerImage()) {
                        switch (string) {
                            case "optionA":
                                TagData optionA = question.getOptionA();
                                // The callback runs inside downloadFile on this same thread before
                                // it returns, so the TagData and the flag are already updated when
                                // the loop moves on; the object from getOptionA is passed back
                                // through setOptionA.
                                downloadFile(optionA.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        // A null path counts as a failure even though onSuccess
                                        // was called.
                                        if(imageSavedPath!=null){
                                            optionA.setImageSavedPath(imageSavedPath);
                                            question.setOptionA(optionA);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionB":
                                TagData optionB = question.getOptionB();
                                downloadFile(optionB.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionB.setImageSavedPath(imageSavedPath);
                                            question.setOptionB(optionB);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionC":
                                TagData optionC = question.getOptionC();
                                downloadFile(optionC.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionC.setImageSavedPath(imageSavedPath);
                                            question.setOptionC(optionC);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionD":
                                TagData optionD = question.getOptionD();
                                downloadFile(optionD.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionD.setImageSavedPath(imageSavedPath);
                                            question.setOptionD(optionD);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionE":
                                TagData optionE = question.getOptionE();
                                downloadFile(optionE.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionE.setImageSavedPath(imageSavedPath);
                                            question.setOptionE(optionE);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionF":
                                TagData optionF = question.getOptionF();
                                downloadFile(optionF.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionF.setImageSavedPath(imageSavedPath);
                                            question.setOptionF(optionF);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionG":
                                TagData optionG= question.getOptionG();
                                downloadFile(optionG.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionG.setImageSavedPath(imageSavedPath);
                                            question.setOptionG(optionG);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionH":
                                TagData optionH = question.getOptionH();
                                downloadFile(optionH.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath!=null){
                                            optionH.setImageSavedPath(imageSavedPath);
                                            question.setOptionH(optionH);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                            case "optionI":
                                TagData optionI = question.getOptionI();
                                downloadFile(optionI.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String imageSavedPath) {
                                        if(imageSavedPath != null) {
                                            optionI.setImageSavedPath(imageSavedPath);
                                            question.setOptionI(optionI);
                                        }else{
                                            allDownloadSuccess=false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess=false;
                                    }
                                });
                                break;
                        }
                    }
                }

                //set to download question statement images
                if (question.getQuestionStatement() != null && question.getQuestionStatement().size() > 0) {
                    // Types are matched by exact, case-sensitive text: "IMAGE" is decoded and
                    // re-encoded, "VIDEO" is copied byte for byte, and any other type is left
                    // untouched.
                    for (final TagData data : question.getQuestionStatement()) {
                        if ("IMAGE".equals(data.getType())) {
                            downloadFile(data.getData(), new DummyCallback() {
                                @Override
                                public void onSuccess(String imageSavedPath) {
                                    if(imageSavedPath!=null){
                                        // The TagData is an element of the statement list, so
                                        // updating it in place changes the question without a
                                        // setter call.
                                        data.setImageSavedPath(imageSavedPath);
                                    }else{
                                        allDownloadSuccess=false;
                                    }
                                }
                                @Override
                                public void onFailure() {
                                    allDownloadSuccess=false;
                                }
                            });
                        } else if ("VIDEO".equals(data.getType())) {
                            // The video path is stored in the same imageSavedPath field that
                            // images use.
                            downloadVideofile(data.getData(), new DummyCallback() {
                                @Override
                                public void onSuccess(String imageSavedPath) {
                                    if(imageSavedPath!=null){
                                        data.setImageSavedPath(imageSavedPath);
                                    }else{
                                        allDownloadSuccess=false;
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    allDownloadSuccess=false;
                                }
                            });
                        }
                    }
                }

                // Passage items are only checked for "IMAGE"; a "VIDEO" entry in the passage is
                // not downloaded.
                if (question.getPassage() != null && question.getPassage().size() > 0) {
                    for (final TagData data : question.getPassage()) {
                        if ("IMAGE".equals(data.getType())) {
                            downloadFile(data.getData(), new DummyCallback() {
                                @Override
                                public void onSuccess(String imageSavedPath) {
                                    if(imageSavedPath!=null){
                                        data.setImageSavedPath(imageSavedPath);
                                    }else{
                                        allDownloadSuccess=false;
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    allDownloadSuccess=false;
                                }
                            });
                        }
                    }
                }

                // Safe to read here because every callback above has already run synchronously;
                // success carries the updated question as payload, while any failure gives a null
                // payload and code 4000.
                if(allDownloadSuccess){
                    apiResponse= new ApiResponse("success", APIConstants.STATUS_OK, question, "OK");
                }else{
                    apiResponse= new ApiResponse("failed", 4000, null,  "some error occurred");
                }
            } catch (Exception e) {
                // Catches what the helpers do not turn into onFailure, such as a
                // NullPointerException from an option getter that returns null or from a bitmap
                // that could not be decoded, and reports it as the same generic failure.
                e.printStackTrace();
                AMLog.e(e);
                apiResponse = new ApiResponse("failed", 4000, null, "some error occurred");
            }
        }
        return apiResponse;
    }

    /**
     * Streams the response body unchanged to the path from AudioRecoderUtil.getFilename and passes
     * that path to onSuccess; malformed URLs and I/O errors go to onFailure, and other exceptions
     * propagate to doInBackground.
     */
    private void downloadVideofile(String link, DummyCallback dummyCallback) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream outputStream = null;
        try {
            AMLog.d("URL to be downloaded: " + link);
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            UrlUtil urlUtil = new UrlUtil(link);
            String path = AudioRecoderUtil.getFilename(context, folderName, urlUtil.getFileExtension(), urlUtil.getFileName());
            AMLog.d("image file path: " + path);
            outputStream = new FileOutputStream(path);
            byte[] buffer = new byte[4096];
            int len = 0;
            // read returns -1 at end of stream, and writing only len bytes keeps stale buffer data
            // out of the file; a 10,000-byte body is written as 4096, 4096 and 1808 bytes.
            while ((len=input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // close the output stream when complete //
            outputStream.close();
            input.close();
            // Called after both streams are closed, so the file is complete when its path is
            // stored.
            dummyCallback.onSuccess(path);
        } catch (MalformedURLException e) {
            dummyCallback.onFailure();
        } catch (IOException e) {
            dummyCallback.onFailure();
        } finally {
            // Covers the cases where an exception skipped the explicit close calls; the connection
            // is disconnected on every path.
            CommonUtils.closeQuietly(outputStream);
            CommonUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Receives doInBackground's result; only a status of "success" reaches onApiSuccess, any other
     * is wrapped in an Exception carrying the response message, and nothing is reported when
     * apiCallBacks is null.
     */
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
     * Unlike downloadVideofile, decodes the body into a Bitmap and re-encodes it, so the saved
     * bytes differ from the server's bytes. BitmapFactory.decodeStream returns null for data it
     * cannot decode; compress then throws a NullPointerException that bypasses onFailure and
     * reaches the catch in doInBackground.
     */
    private void downloadFile(String link, DummyCallback dummyCallback) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream outputStream = null;
        try {
            AMLog.d("URL to be downloaded: " + link);
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            UrlUtil urlUtil = new UrlUtil(link);
            String path = AudioRecoderUtil.getFilename(context, folderName, urlUtil.getFileExtension(), urlUtil.getFileName());
            AMLog.d("image file path: " + path);
            ByteArrayOutputStream byteArrayInputStream = new ByteArrayOutputStream();
            // An extension of "png" in any letter case selects PNG; anything else, such as "jpg"
            // or "webp", is written as JPEG at quality 100, and the whole encoded image is
            // buffered in memory first.
            bitmap.compress("PNG".equalsIgnoreCase(urlUtil.getFileExtension()) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayInputStream);
            outputStream = new FileOutputStream(path);
            outputStream.write(byteArrayInputStream.toByteArray());
            outputStream.close();
            // The path is handed over only after the file has been written and closed.
            dummyCallback.onSuccess(path);
        } catch (MalformedURLException e) {
            dummyCallback.onFailure();
        } catch (IOException e) {
            dummyCallback.onFailure();
        } finally {
            CommonUtils.closeQuietly(outputStream);
            CommonUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Lets the download helpers hand results back synchronously; the handlers in doInBackground
     * treat a null path the same as onFailure.
     */
    public interface DummyCallback {
        void onSuccess(String imageSavedPath);

        void onFailure();
    }

}
