package com.norrolio.testamcatlib.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.MediaDownloadHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the audio files of one preloaded svar CBT question (section intro, passage and
 * question audio) and records the result on its PreloadQuestion row: status 2 with the saved
 * paths set on the question's tags, or 4 when any file failed.
 */
public class SvarCBTRepository {

    private final Context context;
    private final Question question;
    private ApiCallBacks apiCallBacks;

    public SvarCBTRepository(Context context, Question question) {
        this.context = context;
        this.question = question;
    }

    /**
     * The callbacks hear the outcome on the main thread, with the updated question as data.
     */
    public SvarCBTRepository(Context context, Question question, ApiCallBacks apiCallBacks) {
        this(context, question);
        this.apiCallBacks = apiCallBacks;
    }

    /**
     * Runs the downloads one after another on a thread of their own.
     */
    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isDownloaded = downloadAudioFiles();
                SvarCBTHelper.insertDownloadStatus(context, question, isDownloaded ? 2 : 4);
                AMLog.d("svar question " + question.getSid() + " audio downloaded : " + isDownloaded);
                if (apiCallBacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDownloaded) {
                                apiCallBacks.onApiSuccess(new ApiResponse("success", 200, question, "Download Successful"));
                            } else {
                                apiCallBacks.onApiError(new Exception("Audio not downloaded for question " + question.getSid()));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches every audio tag without a saved path and sets the path it was saved to. Returns false
     * when one of them could not be fetched.
     */
    private boolean downloadAudioFiles() {
        if (!(question instanceof SvrCBTModel)) {
            return true;
        }
        SvrCBTModel svrCBTModel = (SvrCBTModel) question;
        List<Object> audioTags = new ArrayList<>();
        addAll(audioTags, svrCBTModel.getPreQuestionPlayFile());
        addAll(audioTags, svrCBTModel.getPassagePlayFiles());
        addAll(audioTags, svrCBTModel.getQuestionPlayFile());

        final boolean[] isDownloaded = {true};
        for (Object audioTag : audioTags) {
            final TagData tagData = (TagData) audioTag;
            if (tagData.getImageSavedPath() != null) {
                continue;
            }
            // MediaDownloadHandler calls back on this thread before doInBackground returns.
            new MediaDownloadHandler(context, new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse response) {
                    DownloadBid downloadBid = new Gson().fromJson(String.valueOf(response.getData()), DownloadBid.class);
                    tagData.setImageSavedPath(downloadBid.getFilePath());
                }

                @Override
                public void onApiError(Exception exception) {
                    AMLog.e(exception);
                    isDownloaded[0] = false;
                }
            }, 2, String.valueOf(question.getSid())).doInBackground(tagData.getData());
        }
        return isDownloaded[0];
    }

    private static void addAll(List<Object> audioTags, List<?> tags) {
        if (tags != null) {
            audioTags.addAll(tags);
        }
    }
}
