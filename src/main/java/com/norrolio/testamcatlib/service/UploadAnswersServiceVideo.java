package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norrolio.testamcatlib.model.Answer;

/**
 * Takes a recorded video-interview answer ("EXTRA_VIDEO_INTERVIEW_ANSWER"), queues it in
 * AnswerUpload and leaves the upload to WorkManager: one unique work, tagged UPLOAD_WORK_TAG,
 * that runs with a network and retries while answers are left.
 */
public class UploadAnswersServiceVideo extends Service {

    public static final String UPLOAD_WORK_TAG = "UPLOAD_WORK_TAG";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Answer answer = intent != null ? (Answer) intent.getParcelableExtra("EXTRA_VIDEO_INTERVIEW_ANSWER") : null;
        if (answer != null) {
            UploadAnswersService.queueAnswer(this, answer);
        }
        OneTimeWorkRequest uploadRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(UPLOAD_WORK_TAG)
                .build();
        WorkManager.getInstance(this).enqueueUniqueWork(UPLOAD_WORK_TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, uploadRequest);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class UploadWorker extends Worker {

        public UploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            return UploadAnswersService.uploadPendingAnswers(getApplicationContext()) ? Result.success() : Result.retry();
        }
    }
}
