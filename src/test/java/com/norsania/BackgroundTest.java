/*
 * Tests background work against the site: login status from the page starts MainService and
 * schedules jobs 1 and 2, the location prompt and permission results switch job 2, settings
 * checkboxes reschedule jobs or only store the setting, finished jobs schedule their next run, and
 * boot and alarm broadcasts restart the service or its loops. Job 1 follows the notifications
 * setting and job 2 the location setting, as the toggle test shows.
 */
package com.norsania;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Login, the location prompt and permissions, settings' toggles, jobs, service, receivers. */
public class BackgroundTest extends AppTest {
    /**
     * Order matters: the prompt test compares the first requested permission with element 0, and
     * permission results are passed with this array.
     */
    static final String[] LOCATION = {ACCESS_BACKGROUND_LOCATION, ACCESS_FINE_LOCATION};

    static void answerPrompt(int button) {
        // Fails the test when the latest dialog is not the location prompt, so no other dialog is
        // answered by mistake.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location data", shadowOf(prompt).getTitle());
        prompt.getButton(button).performClick();
        idle();
    }

    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void loginStartsTheWorkAndLogoutCancelsIt() {
        grant(ACCESS_FINE_LOCATION);
        launch();
        // Fine location is granted first; without it login leaves job 2 unscheduled, as the
        // permission test shows.
        bridge().setLoginStatus(1);
        assertTrue(prefs().getBoolean("loggedin", false));
        assertTrue(MainService.isRunning);
        assertNotNull(job(1));
        assertNotNull(job(2));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        bridge().setLoginStatus(0);
        assertFalse(prefs().getBoolean("loggedin", true));
        assertNull(job(1));
        assertNull(job(2));
    }

    @Test
    public void locationPromptNoTurnsLocationOffYesAsksForPermission() {
        grant(ACCESS_FINE_LOCATION);
        launch();
        SettingsActivity settings = settings();
        bridge().setLoginStatus(1);
        // Declining turns the location setting off, cancels job 2 and unchecks the settings box,
        // which is why SettingsActivity is built before login.
        answerPrompt(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("location", true));
        assertNull(job(2));
        assertFalse(SettingsActivity.locationCheckBox.isChecked());

        // Checking the box shows the prompt again; accepting it makes the settings screen request
        // background and fine location with request code 1.
        SettingsActivity.locationCheckBox.setChecked(true);
        answerPrompt(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals(LOCATION[0], shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void permissionResultsRestartLocationOrTurnItOff() {
        launch();
        bridge().setLoginStatus(1);
        assertNull(job(2));
        grant(LOCATION);
        // A grant under request code 1 schedules job 2 and registers one GPS location request.
        activity.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(job(2));
        assertEquals(1, location().getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // A denial under the same code turns location off and cancels job 2.
        activity.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(prefs().getBoolean("location", true));
        assertNull(job(2));

        // Request code 2 answers the page's own location request: the next GPS fix is handed to
        // the page's sendLocation through a javascript: URL.
        activity.onRequestPermissionsResult(2, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});
        fix(LocationManager.GPS_PROVIDER, 59.9, 10.75);
        assertTrue(loaded().endsWith("{latitude: '59.9', longitude: '10.75'};var position = {coords: coords};sendLocation(position);"));
    }

    @Test
    public void settingsTogglesRescheduleTheirJobs() {
        grant(LOCATION);
        launch();
        bridge().setLoginStatus(1);
        settings();
        SettingsActivity.notificationsCheckBox.setChecked(false);
        assertNull(job(1));
        SettingsActivity.notificationsCheckBox.setChecked(true);
        assertNotNull(job(1));
        SettingsActivity.locationCheckBox.setChecked(false);
        assertNull(job(2));
        SettingsActivity.locationCheckBox.setChecked(true);
        assertNotNull(job(2));
    }

    @Test
    public void settingsTogglesLoggedOutOnlyStoreTheSetting() {
        settings();
        SettingsActivity.notificationsCheckBox.setChecked(false);
        assertFalse(prefs().getBoolean("notifications", true));
        SettingsActivity.notificationsCheckBox.setChecked(true);
        assertTrue(prefs().getBoolean("notifications", false));
        assertNull(job(1));
        assertFalse(MainService.isRunning);
    }

    @Test
    public void finishedJobsScheduleTheirNext() {
        prefs().edit().putBoolean("loggedin", true).commit();
        // Offline, each job finishes at once yet still schedules its successor.
        offline();
        for (int id = 1; id <= 2; id++) {
            assertTrue(shadowOf(runJob(id)).getIsJobFinished());
            JobInfo next = job(id);
            // Job 1 waits at least 60000 ms (1 min) and job 2 at least 480000 ms (8 min), each
            // with a 600000 ms (10 min) deadline.
            assertEquals(id == 1 ? 60000 : 480000, next.getMinLatencyMillis());
            assertEquals(600000, next.getMaxExecutionDelayMillis());
        }
    }

    @Test
    public void overlappingJobsAndAFixThatNeverComesStillFinish() {
        prefs().edit().putBoolean("loggedin", true).commit();
        grant(LOCATION);
        // With the network provider off, only GPS can answer job 2's location request.
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainJobService service = runJob(2);
        // Starting job 1 on the same service while job 2 waits for a fix reschedules job 1 at
        // once, but job 2 stays unscheduled until its wait ends.
        startJob(service, 1);
        assertNotNull(job(1));
        assertNull(job(2));
        // No GPS fix within 10 s, and no network provider to fall back on.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // After ten seconds job 2 gives up on the fix and schedules its next run anyway.
        assertNotNull(job(2));
    }

    @Test
    public void serviceStartsStickyAndStopsAll() {
        // The "request" extra is set just as the alarm receiver sets it when restarting the
        // service.
        Intent start = new Intent(app(), MainService.class).putExtra("request", true);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, start).create();
        assertTrue(MainService.isRunning);
        // START_STICKY asks the system to recreate the service if its process is killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(start, 0, 1));
        assertNotNull(job(1));
        service.destroy();
        assertFalse(MainService.isRunning);
    }

    @Test
    public void bootStartsTheWorkOnlyWhenLoggedInWithAFeatureOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertFalse(MainService.isRunning);

        // Logged in but with both features off, boot still leaves the service stopped.
        prefs().edit().putBoolean("loggedin", true).putBoolean("notifications", false).putBoolean("location", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertFalse(MainService.isRunning);

        prefs().edit().putBoolean("notifications", true).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(MainService.isRunning);
        assertNotNull(job(1));
        // isRunning is true yet no startService call was recorded, so the receiver starts the work
        // within this process.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void alarmRestartsTheServiceOrItsLoops() {
        MainService.scheduleAlarm(app());
        app().sendBroadcast(new Intent(app(), AlarmBroadcastReceiver.class));
        idle();
        // Handling the alarm removes the scheduled alarm and restarts MainService with the request
        // extra.
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("request", false));

        // Once the service's handler exists, the same broadcast reposts both runnables instead,
        // even while offline.
        MainService.initialize(app());
        offline();
        app().sendBroadcast(new Intent(app(), AlarmBroadcastReceiver.class));
        idle();
        assertTrue(MainService.handler.hasCallbacks(MainService.notificationsRunnable));
        assertTrue(MainService.handler.hasCallbacks(MainService.locationRunnable));
    }
}
