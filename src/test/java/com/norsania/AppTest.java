package com.norsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.CookieSyncManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the app's static state made new, and small look-ups. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() {
        MainActivity.loggedIn = false;
        MainActivity.resumed = false;
        MainActivity.currentActivity = null;
        MainService.isRunning = false;
        MainService.handler = null;
        SettingsActivity.created = false;
        // A real WebView's construction allows CookieSyncManager.getInstance(); Robolectric's does not.
        CookieSyncManager.createInstance(app());
        // Background work runs on the calling thread; its result still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("settings", 0);
    }

    static JobInfo job(int id) {
        return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    MainActivity launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    MainActivity.JsBridge bridge() {
        return (MainActivity.JsBridge) shadowOf(MainActivity.webView).getJavascriptInterface("App");
    }

    static String loaded() {
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }
}
