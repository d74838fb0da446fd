/*
 * Sets up every app test: before each one it resets the static fields of MainActivity, MainService
 * and SettingsActivity, starts a new Site and logs a user in through the WebView cookie, and
 * afterwards it stops the site. Subclasses drive activities and jobs with launch and runJob and
 * read results through the shadow look-ups here. Background tasks run inline but only the main
 * looper is idled by hand, so callers use idle() before checking posted results.
 */
package com.norsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import site.Site;

/** What the tests share: the app's static state made new, and small look-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {
    /** Records every URL loaded, and WebView.postUrl, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Kept in load order, so tests can find a URL that was loaded before the last one.
         */
        final List<String> urls = new ArrayList<>();
        /**
         * Only the latest postUrl call is kept; a test clears postedUrl to see whether another
         * post happens.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void loadUrl(String url) {
            // Calling the shadow's own loadUrl keeps getLastLoadedUrl, which loaded() reads, up to
            // date alongside this list.
            super.loadUrl(url);
            urls.add(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData);
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;
    Site site;

    @Before
    public void newProcess() throws Exception {
        site = new Site();
        // Points the app at this test's site, since a static value from an earlier test would
        // otherwise still be set.
        MainActivity.baseUrl = site.baseUrl();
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
        // Every test starts with this user's session cookie already stored.
        loginAs("anna");
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** The page's login: the site's session cookie in the WebView's cookie store. */
    void loginAs(String username) {
        // The two names are derived from the username, so "anna" gets "ANNA" and an empty second
        // name.
        site.user(username, username.toUpperCase(), "");
        // A cookie with the same name replaces the earlier one for the base URL, so a second call
        // switches users.
        CookieManager.getInstance().setCookie(MainActivity.baseUrl, "session=" + site.login(username));
    }

    static MainJobService runJob(int id) {
        return startJob(Robolectric.buildService(MainJobService.class).create().get(), id);
    }

    static MainJobService startJob(MainJobService service, int id) {
        // Only the job id matters to these tests; idle() afterwards lets results posted to the
        // main looper run before the caller checks the service.
        service.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null));
        idle();
        return service;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the name must match the file whose values the tests
        // assert on.
        return app().getSharedPreferences("settings", 0);
    }

    static JobInfo job(int id) {
        // Returns null when no job with that id is pending, which tests use to check cancellation.
        return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    static ShadowLocationManager location() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix from the provider, delivered to whoever asked for one. */
    static void fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        location().simulateLocation(fix);
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    MainActivity launch(Intent intent) {
        // setup() runs the activity through create, start and resume, so it is visible when
        // returned.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    MainActivity launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    MainActivity.JsBridge bridge() {
        // Looks up the object the activity registered on the shared static WebView under the name
        // "App".
        return (MainActivity.JsBridge) shadowOf(MainActivity.webView).getJavascriptInterface("App");
    }

    static RecordingWebView web() {
        return (RecordingWebView) shadowOf(MainActivity.webView);
    }

    static String loaded() {
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }
}
