/*
 * Downloads the media file of a video-interview question in the background into app-specific
 * external storage, under a directory per moduleId, and records the result in the PreloadQuestion
 * table. doInBackground returns an existing non-empty file at once. Otherwise it creates the file
 * and makes up to three download attempts with downloadFile, then calls updateDownloadStatus to
 * store status and path. onPostExecute passes the resulting path, or null on failure, to the
 * callback when the context is QuestionActivity or PreloadQuestionsService; in all other cases it
 * shows a debug toast.
 */
package com.norrolio.testamcatlib.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AudioDownloadTask  extends BackgroundTaskExecutor<Void, Void, String> {

    private static final String STORAGE_SUFFIX = "/audio";
    /**
     * Number of failed download attempts; the loop in doInBackground stops once it reaches 3.
     */
    private int retryCount = 0;
    private VideoInterviewAudioDowloadCallback audioDowloadCallback;
    private Context context;
    private VideoInterview currentQuestion;
    private String moduleId;

    public AudioDownloadTask(Context context, Question question, String moduleId) {
        this.context = context;
        // The question must be a VideoInterview, otherwise the cast throws ClassCastException at
        // construction time.
        this.currentQuestion = (VideoInterview) question;
        this.moduleId = moduleId;
    }

    /**
     * Only instances built with this constructor can report through the callback; the other
     * constructor leaves it null, so results go to the debug toast.
     */
    public AudioDownloadTask(VideoInterviewAudioDowloadCallback audioDowloadCallback, Context context, Question question, String moduleId) {
        this(context, question, moduleId);
        this.audioDowloadCallback = audioDowloadCallback;
    }

    @Override
    protected String doInBackground(Void... voids) {

        String fileUrl = currentQuestion.getUrl();
        File outPutFile = null;
        try {
            String fileName = getFileName();
            String directoryPath = getDirectoryPath();

            File directory = new File(directoryPath);
            if (!directory.exists()) {
                // The result of mkdir is not checked; a missing directory surfaces later as an
                // IOException from createNewFile.
                directory.mkdir();
            }

            outPutFile = new File(directory, fileName);

            // An existing non-empty file is returned as is, without downloading again.
            if (outPutFile.isFile() && outPutFile.length() > 0) {
                // This early return skips updateDownloadStatus, so the database row is not touched
                // when the file is already cached.
                return outPutFile.getPath();
            }

            outPutFile.createNewFile();

            //Retry if file is not download at first time
            while (retryCount < 3 &&
                    (!downloadFile(fileUrl, outPutFile) || outPutFile.length() == 0)) {
                // Because of short-circuit evaluation, the file length is checked only after
                // downloadFile reports success. With counts 0, 1 and 2 the loop makes at most
                // three attempts before giving up.
                retryCount++;
            }
        } catch (IOException e) {
            AMLog.e(e);
            e.printStackTrace();
        }
        // Also reached after an IOException; in that case the file is absent or empty, so the
        // failure branch records status 4 and returns null.
        String filePath = updateDownloadStatus(outPutFile, null);
        AMLog.i("File Path" + filePath);
        return filePath;
    }

    private boolean downloadFile(String downloadURL, File outPutFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(downloadURL); // Create Download URl
            URLConnection urlConnection = url.openConnection(); // Open Url Connection
            urlConnection.setConnectTimeout(20000); // Set Timeout for Url Connection
            urlConnection.connect(); // Connect the Url Connection

            // Bytes are read from a stream opened by url.openStream, while the content length
            // below comes from the connection opened above.
            inputStream = new BufferedInputStream(url.openStream()); // Get Input Stream for connection
            outputStream = new FileOutputStream(outPutFile); // Get Output stream for the file

            int read;
            byte[] bytes = new byte[1024];
            int lenghtOfFile;
            long total = 0;
            lenghtOfFile = urlConnection.getContentLength();

            while ((read = inputStream.read(bytes)) != -1) {
                total += read;
                // Used only for logging; for example, a 4096-byte file gives 1024*100/4096 = 25
                // after the first buffer.
                int percentage = (int) (total * 100 / lenghtOfFile);
                AMLog.i("File Path" + currentQuestion.getQuestionId() + " Percentage:-> " + percentage);
                outputStream.write(bytes, 0, read); // Write bytes to the output stream for the file
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // Success means only that the stream ended without an IOException; doInBackground
            // still treats an empty file as a failure.
            return true;
        } catch (IOException e) {
            AMLog.e(e);
            e.printStackTrace();
            CommonUtils.closeQuietly(outputStream);
            CommonUtils.closeQuietly(inputStream);
            // The partial file is deleted, so a failed attempt leaves nothing that could later
            // pass as a cached download.
            outPutFile.delete();
        } finally {
            CommonUtils.closeQuietly(outputStream);
            CommonUtils.closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * Returns errorMsg (null from doInBackground) on failure, otherwise the absolute path. On
     * success the question is updated with that path and stored as Gson JSON with status 2; on
     * failure only status 4 is written. Either way the row is matched by QuestionSid and the
     * database is closed in finally.
     */
    private String updateDownloadStatus(File outPutFile, String errorMsg) {
        String filePath = errorMsg;
        // The manager is initialized with this context before getInstance is used to open the
        // database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (outPutFile.exists() && outPutFile.length() > 0) {
            filePath = outPutFile.getAbsoluteFile().getPath();
            //update media file path
            currentQuestion.setFilePath(filePath);

            ContentValues values = new ContentValues();
            Gson gson = new Gson();
            values.put("AssetDownloadStatus", 2);
            values.put("Question", gson.toJson(currentQuestion));

            try {
                db.update("PreloadQuestion", values,
                        "QuestionSid" + " = ?",
                        new String[]{String.valueOf(currentQuestion.getSid())});
            } catch (Exception e) {
                AMLog.e(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("AssetDownloadStatus", 4);

            try {
                db.update("PreloadQuestion", values,
                        "QuestionSid" + " = ?",
                        new String[]{String.valueOf(currentQuestion.getSid())});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return filePath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The callback is honored only for these two context types; a null result is reported as
        // onDownloadFailed.
        if (context instanceof QuestionActivity || context instanceof PreloadQuestionsService) {
            if (audioDowloadCallback != null) {
                if (result != null) {
                    audioDowloadCallback.onDownloadSuccess(result);
                } else {
                    audioDowloadCallback.onDownloadFailed("File path is null");
                }
                return;
            }
        }
        DebugToast.show(context, result);
    }

    /**
     * Resolves to getExternalFilesDir("testMedia/video-interview/audio/<moduleId>"), which keeps
     * each module's files in their own folder.
     */
    public String getDirectoryPath() {
        return context.getExternalFilesDir("testMedia/video-interview"
                + STORAGE_SUFFIX + "/" + moduleId).getAbsolutePath();
    }


    public String getFileName() {
        // Format 3 gets ".mp4" and every other format ".mp3"; for example, question id 57 with
        // format 3 becomes "57.mp4".
        if (currentQuestion.getQuestionFormat() == 3)
            return String.valueOf(currentQuestion.getQuestionId()) + ".mp4";
        else
            return String.valueOf(currentQuestion.getQuestionId()) + ".mp3";
    }


}
