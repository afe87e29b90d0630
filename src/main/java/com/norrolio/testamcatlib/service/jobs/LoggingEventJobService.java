package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.norrolio.testamcatlib.service.LoggingEventService;

/**
 * Job 100 sends the local log rows (LoggingEventService.sendLogs) with the credentials of its
 * extras. Job 101, scheduled when the test data is cleared, stops the logging: it cancels a
 * pending job 100.
 */
public class LoggingEventJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (params.getJobId() == 101) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(100);
            }
            return false;
        }
        PersistableBundle extras = params.getExtras();
        LoggingEventService.sendLogs(this, extras.getString("API_TOKEN_KEY"), extras.getString("API_SECRET_KEY"),
                extras.getString("AMCAT_ID_KEY"), new Runnable() {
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
