package com.norsania;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Job 1 runs the notification fetch and job 2 the location report. Each run is one-shot and
 * schedules its successor when it finishes.
 */
@TargetApi(21)
public class MainJobService extends JobService {
    JobParameters jobParams;

    private final BroadcastReceiver jobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // Passing false declines the system's retry, because scheduleJob below chains the next
            // run. The id comes from the broadcast extra, so the id sent by sendJobBroadcast
            // decides which job is rescheduled.
            jobFinished(jobParams, false);
            // A fetch that found the user logged out has cancelled both jobs: no next run.
            if (getSharedPreferences("settings", 0).getBoolean("loggedin", false)) {
                scheduleJob(getApplicationContext(), intent.getIntExtra("id", 0));
            }
        }
    };

    public static void cancelJob(Context context, int jobId) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId);
        // Also clears the pre-21 handler loops and any live location listeners, once initialize
        // has set MainService.handler; logged out, it never ran.
        if (MainService.handler == null) {
            return;
        }
        if (jobId == 1) {
            MainService.handler.removeCallbacks(MainService.notificationsRunnable);
        } else if (jobId == 2) {
            MainService.handler.removeCallbacks(MainService.locationRunnable);
            MainService.stopLocationUpdates();
        }
    }

    public static void scheduleJob(Context context, int jobId) {
        if (jobId == 1 || jobId == 2) {
            context.getSharedPreferences("settings", 0);
            ComponentName serviceComponent = new ComponentName(context, MainJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            if (jobId == 1) {
                // Notifications run between 1 and 10 minutes after scheduling (60000 to 600000
                // ms). Location runs between 8 and 10 minutes.
                builder.setMinimumLatency(60000);
                builder.setOverrideDeadline(600000);
            } else if (jobId == 2) {
                builder.setMinimumLatency(480000);
                builder.setOverrideDeadline(600000);
            }

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // A schedule call with an id that is already pending replaces that job, so repeated
            // calls do not stack.
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;
        // registers a local broadcast so we can receive a callback when the job request from JobService is finished
        LocalBroadcastManager.getInstance(this).registerReceiver(jobReceiver, new IntentFilter("jobServiceBroadcastReceiver"));

        // A job can start in a process where the service never ran, so static state is built here
        // first.
        if (!MainService.isRunning) {
            MainService.initialize(getApplicationContext());
        }

        if (params.getJobId() == 1) {
            MainService.fetchNotifications();
        } else if (params.getJobId() == 2) {
            MainService.requestLocation();
        }

        // True keeps the job open until jobFinished is called from the broadcast sent by
        // MainService.sendJobBroadcast.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the scheduler to reschedule the job after it is stopped early.
        return true;
    }
}
