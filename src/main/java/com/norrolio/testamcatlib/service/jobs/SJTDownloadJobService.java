package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.norrolio.testamcatlib.service.SJTDownloadService;

/**
 * Job 301: the SJT download of SJTDownloadService with the module and credentials of its extras.
 */
public class SJTDownloadJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        SJTDownloadService.downloadSjtData(this, extras.getString("LOGIN_DOMAIN_KEY"), extras.getString("API_TOKEN_KEY"),
                extras.getString("API_SECRET_KEY"), extras.getString("AMCAT_ID_KEY"), extras.getString("MODULE_ID_KEY"),
                new Runnable() {
                    @Override
                    public void run() {
                        jobFinished(params, false);
                    }
                });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
