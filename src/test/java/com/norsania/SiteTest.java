/*
 * Runs the app's jobs and page bridge against a local Site whose users, messages, friend requests,
 * positions, online flags and images the tests set and read back. Job 1 fetches what is new and
 * posts notifications or page badges, job 2 reports a location fix, and the bridge handles online
 * status, image upload and the page's location request. loggedIn sets both the stored preference
 * and MainActivity.loggedIn.
 */
package com.norsania;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import site.Site;

/** The app talking to the site stand-in. */
public class SiteTest extends AppTest {
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void assertNotification(int id, String ticker, String url) {
        Notification notification = notifications().getNotification(id);
        assertEquals(ticker, notification.tickerText.toString());
        // The content intent carries the page to open in the "notification-url" extra.
        assertEquals(url, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification-url"));
    }

    void loggedIn() {
        prefs().edit().putBoolean("loggedin", true).commit();
        MainActivity.loggedIn = true;
    }

    @Test
    public void notificationsAreShownOnceEachAndOpenTheirPage() {
        site.user("bob", "Bob", "Builder");
        site.user("eve", "Eve", "");
        // Special characters in the message must reach the ticker unescaped.
        site.message("bob", "anna", "I <3 you & >_<", "10:01");
        site.friendRequest("eve", "anna", "10:02");
        site.friendAccept("bob", "anna", "10:03");
        runJob(1);
        String base = MainActivity.baseUrl;
        // Notification ids: 1 for messages, 2 for friend requests, 3 for accepted requests.
        assertNotification(1, "Bob Builder: I <3 you & >_<", base + "messages/bob");
        assertNotification(2, "Eve sent you a friend request", base + "profile/friends/");
        assertNotification(3, "Bob Builder accepted your friend request", base + "profile/friends/");

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Cancelling the shown notifications and clearing isRunning acts as a restart; items
        // already notified are still not shown again.
        MainService.isRunning = false;
        runJob(1);
        assertEquals("not notified twice, across restarts", 0, notifications().size());

        site.message("bob", "anna", "Still there?", "10:04");
        runJob(1);
        // A second unseen message from one sender turns the ticker into a count with that sender's
        // name.
        assertNotification(1, "2 new messages from Bob Builder", base + "messages/bob");
        site.message("eve", "anna", "Hi", "10:05");
        runJob(1);
        // Messages from more than one sender give a plain count and open the message list.
        assertNotification(1, "3 new messages", base + "messages/");

        // After switching to a user with nothing new, the run leaves no notification shown.
        loginAs("carl");
        runJob(1);
        assertEquals("1 0 clears all", 0, notifications().size());
    }

    @Test
    public void countsSetTheBadgesAndSuppressTheirNotifications() {
        site.user("bob", "Bob", "");
        site.message("bob", "anna", "Hi", "10:01");
        site.friendRequest("bob", "anna", "10:02");
        site.friendAccept("bob", "anna", "10:03");
        launch();
        runJob(1);
        List<String> urls = web().urls;
        // With the activity resumed, the counts go into the page's badge containers through $()
        // calls in javascript: URLs.
        assertTrue(urls.contains("javascript:$(\".messages-count-container\").html(\"<span class='messages-count'>1</span>\");"));
        assertTrue(urls.contains("javascript:$(\".friend-notifications-count-container\").html(\"<span class='friend-notifications-count'>2</span>\");"));
        // The newest friend-accept time is stored in preferences.
        assertEquals("10:03", prefs().getString("notificationFriendAcceptsTime", ""));

        // Paused, and with nothing new since the last run, the job posts no notification.
        controller.pause();
        runJob(1);
        assertEquals(0, notifications().size());
    }

    @Test
    public void siteLogoutEndsTheWork() {
        // With no session cookie the site answers as for a logged-out user.
        CookieManager.getInstance().removeAllCookies(null);
        loggedIn();
        // The job then clears both login flags, shows a toast and cancels both jobs.
        runJob(1);
        assertFalse(MainActivity.loggedIn);
        assertFalse(prefs().getBoolean("loggedin", true));
        assertEquals("You are not logged in.", ShadowToast.getTextOfLatestToast());
        assertNull(job(1));
        assertNull(job(2));
    }

    @Test
    public void failedReplyStillFinishesTheJob() {
        loggedIn();
        // A request that fails must still finish the job, reschedule it and leave the login as it
        // was.
        MainActivity.baseUrl = "http://www.pals.example:1/";
        assertTrue(shadowOf(runJob(1)).getIsJobFinished());
        assertNotNull(job(1));
        assertTrue(MainActivity.loggedIn);
    }

    @Test
    public void locationReportsReachTheSite() {
        grant(ACCESS_FINE_LOCATION);
        // With the network provider on, job 2 can fall back to it when GPS gives no fix.
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        loggedIn();
        runJob(2);
        fix(LocationManager.GPS_PROVIDER, 59.9, 10.75);
        // The site stores the reported position as "latitude,longitude".
        assertEquals("59.9,10.75", site.position("anna"));
        assertNotNull(job(2));

        runJob(2);
        // Ten seconds pass with no GPS fix, so the next fix comes from the network provider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix(LocationManager.NETWORK_PROVIDER, 60.0, 11.0);
        assertEquals("60.0,11.0", site.position("anna"));

        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off the job finishes without waiting for a fix.
        assertTrue(shadowOf(runJob(2)).getIsJobFinished());
    }

    @Test
    public void onlineStatusFollowsResumeAndPause() {
        launch();
        bridge().setLoginStatus(1);
        controller.pause();
        // Pausing reports the user offline and resuming reports them online again.
        assertEquals(false, site.online("anna"));
        controller.resume();
        assertEquals(true, site.online("anna"));
    }

    @Test
    public void chosenImageIsUploadedForThePage() {
        launch();
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xD9};
        String upload = MainActivity.baseUrl + "x_uploadimage/";
        // The page is given the stored image's id and URL through changeImage.
        assertEquals("javascript:changeImage('1', '" + MainActivity.baseUrl + "images/1.jpg');", pick(upload, new ByteArrayInputStream(image), "content://media/1"));
        assertEquals("Image uploaded.", ShadowToast.getTextOfLatestToast());
        Site.Image stored = site.images("anna").get(0);
        // The first argument given to showImageBrowser comes back as the image's place.
        assertEquals("7", stored.place);
        assertArrayEquals(image, stored.data);
        // A provider's stream may tell of no bytes available, and read fewer than asked.
        pick(upload, Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(image))), "content://media/3");
        assertArrayEquals(image, site.images("anna").get(1).data);

        // An empty file is not stored; the page gets an error and the last toast is "Loading...".
        assertEquals("javascript:showError('The image is empty.');", pick(upload, new ByteArrayInputStream(new byte[0]), "content://media/2"));
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        // A result with no data URI leaves nothing to open.
        pick(upload, null, null);
        assertEquals("Could not open file.", ShadowToast.getTextOfLatestToast());
    }

    String pick(String uploadUrl, InputStream image, String uri) {
        bridge().showImageBrowser("7", uploadUrl);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        Intent result = new Intent();
        // With a null uri the picker result carries no data.
        if (uri != null) {
            shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(uri), image);
            result.setData(Uri.parse(uri));
        }
        // The activity reads the image through the content resolver from the stream registered for
        // that URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        idle();
        return loaded();
    }

    @Test
    public void pageLocationAsksPermissionThenSendsAFix() {
        launch();
        bridge().updateLocation();
        // Without permission, the page's request asks for it under request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(ACCESS_BACKGROUND_LOCATION, ACCESS_FINE_LOCATION);
        bridge().updateLocation();
        fix(LocationManager.GPS_PROVIDER, 1.5, 2.5);
        // Once permission is granted, the fix is passed to the page as a coords object.
        assertTrue(loaded().startsWith("javascript:var coords = {latitude: '1.5', longitude: '2.5'}"));
    }
}
