package com.norrolio.testamcatlib.repository;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.network.AudioDownloadTask;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preloaded video interview questions: their rows in PreloadQuestion, the download of each
 * question's prompt media through AudioDownloadTask, and the zip of a recorded answer.
 */
public class VideoInterviewHelper {

    private static final String ANSWER_ZIP_NAME = "av.zip";

    private VideoInterviewAudioDowloadCallback audioDowloadCallback;
    private final Context context;
    private final Question question;
    private final String moduleId;

    public VideoInterviewHelper(Context context, Question question, String moduleId) {
        this.context = context;
        this.question = question;
        this.moduleId = moduleId;
    }

    /**
     * The callback hears the downloaded file's path when the context is a QuestionActivity or the
     * preload service, as AudioDownloadTask decides.
     */
    public VideoInterviewHelper(VideoInterviewAudioDowloadCallback audioDowloadCallback, Context context, Question question, String moduleId) {
        this(context, question, moduleId);
        this.audioDowloadCallback = audioDowloadCallback;
    }

    /**
     * Downloads the prompt of the question on screen, or the first preloaded one, and reports it.
     */
    public void downloadAudioFile() {
        new AudioDownloadTask(audioDowloadCallback, context, question, moduleId).executeAsyncBgTask();
    }

    /**
     * Downloads the prompt of a later preloaded question; only its PreloadQuestion row records the
     * result.
     */
    public void downloadPreloadAudioFiles() {
        new AudioDownloadTask(context, question, moduleId).executeAsyncBgTask();
    }

    /**
     * Stores the questions of the module, numbered from 1 in list order, and returns how many were
     * stored.
     */
    public static long insertPreloadedQuestions(Context context, ArrayList<Question> questions, String moduleId) {
        return SvarCBTHelper.insertQuestionList(context, questions, moduleId);
    }

    /**
     * How many questions of the module are preloaded; 0 means the preload has to run.
     */
    public static int getPreloadQuestionCount(Context context, int moduleId) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            return (int) DatabaseUtils.queryNumEntries(dataBase, "PreloadQuestion", "ModuleId = ?", new String[]{String.valueOf(moduleId)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The preloaded question with this number, with its download status, or null when there is
     * none. A downloadStatus of -1 takes the question whatever its status.
     */
    public static VideoInterview fetchVideoInterviewQuestion(Context context, int questionNumber, int downloadStatus) {
        String selection = "QuestionNumber = ?";
        String[] selectionArgs = {String.valueOf(questionNumber)};
        if (downloadStatus != -1) {
            selection += " AND AssetDownloadStatus = ?";
            selectionArgs = new String[]{String.valueOf(questionNumber), String.valueOf(downloadStatus)};
        }
        VideoInterview videoInterview = null;
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = dataBase.query("PreloadQuestion", null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                videoInterview = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("Question")), VideoInterview.class);
                videoInterview.setQuestionDownloadStatus(cursor.getInt(cursor.getColumnIndex("AssetDownloadStatus")));
            }
            cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return videoInterview;
    }

    /**
     * Zips every file of the answer folder into av.zip there, the file the upload sends, with an
     * answer.json entry that describes the recording. The recordings stay, so they can still be
     * played. userDetails may be null, which leaves the amcatId out.
     */
    public static void createVideoInterviewAnswerZip(String folderPath, Context context, Answer answer, UserDetails userDetails,
                                                     boolean isTestingQuestion) {
        File folder = new File(folderPath);
        File zipFile = new File(folder, ANSWER_ZIP_NAME);
        File[] files = folder.listFiles();
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (files != null) {
                byte[] buffer = new byte[8192];
                for (File file : files) {
                    if (!file.isFile() || ANSWER_ZIP_NAME.equals(file.getName())) {
                        continue;
                    }
                    zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream inputStream = new FileInputStream(file)) {
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, count);
                        }
                    }
                    zipOutputStream.closeEntry();
                }
            }
            JSONObject answerJson = new JSONObject();
            answerJson.put("amcatId", userDetails != null ? userDetails.getAmcatId() : JSONObject.NULL);
            answerJson.put("isTestingQuestion", isTestingQuestion);
            answerJson.put("answer", new JSONObject(answer.toJson()));
            zipOutputStream.putNextEntry(new ZipEntry("answer.json"));
            zipOutputStream.write(answerJson.toString().getBytes("UTF-8"));
            zipOutputStream.closeEntry();
            AMLog.d("answer zip created : " + zipFile.getAbsolutePath());
        } catch (IOException | JSONException e) {
            AMLog.e(e);
            if (zipFile.exists() && !zipFile.delete()) {
                AMLog.d("incomplete answer zip could not be removed : " + zipFile.getAbsolutePath());
            }
        }
    }
}
