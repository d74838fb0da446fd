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
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Job 1 runs the notification fetch and job 2 the location report. Each run is one-shot and
 * schedules its successor when it finishes.
 */
@TargetApi(21)
public class MainJobService extends JobService {
    // The params of each open job by id, so jobs 1 and 2 can run at overlapping times.
    final SparseArray<JobParameters> jobParams = new SparseArray<>();

    private final BroadcastReceiver jobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id comes from the broadcast extra, so the id sent by sendJobBroadcast decides
            // which job is finished and rescheduled; one for no open job is left alone.
            int id = intent.getIntExtra("id", 0);
            JobParameters params = jobParams.get(id);
            if (params == null) {
                return;
            }
            jobParams.remove(id);
            if (jobParams.size() == 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
            // Passing false declines the system's retry, because scheduleJob below chains the next
            // run.
            jobFinished(params, false);
            // A fetch that found the user logged out has cancelled both jobs: no next run.
            if (getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("loggedin", false)) {
                scheduleJob(getApplicationContext(), id);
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
            context.getSharedPreferences("settings", Context.MODE_PRIVATE);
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
        // registers a local broadcast so we can receive a callback when the job request from JobService is finished
        if (jobParams.size() == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(jobReceiver, new IntentFilter("jobServiceBroadcastReceiver"));
        }
        jobParams.put(params.getJobId(), params);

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
