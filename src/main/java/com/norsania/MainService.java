/*
 * Runs background polling: it fetches notification data from the site and uploads the device
 * location, using static state shared with the receivers and MainJobService. initialize must run
 * first, because it sets the context, handler, last-shown times and location listeners that the
 * other methods use. From API 21 each fetch or location attempt ends by broadcasting its job id (1
 * notifications, 2 location), so MainJobService can finish and reschedule that job. Below 21,
 * handler loops of 60 s and 8 min drive the work, with a 10-minute repeating alarm as a fallback.
 * NotificationFetchTask parses each reply, then shows or clears up to three notifications and
 * updates badge counts in the open WebView.
 */
package com.norsania;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service {
    /**
     * Set by initialize; the static methods read it, so they are not to be used before initialize
     * has run.
     */
    public static Context appContext;
    /**
     * Set true by initialize and false by stopAll; the receivers and MainJobService read it to
     * decide whether the static state already exists.
     */
    public static boolean isRunning = false;
    /**
     * Last-shown time strings per kind, loaded from settings in initialize. A notification is
     * posted only when the server's time differs from the stored one, so the same item is not
     * posted twice.
     */
    public static String messagesTime;
    public static String friendRequestsTime;
    public static String friendAcceptsTime;
    /**
     * Created in initialize on the calling thread's looper; it carries the pre-21 poll loops and
     * the 10 s location timeouts.
     */
    public static Handler handler;
    public static LocationManager locationManager;
    /**
     * Each provider has its own listener, so stopGpsUpdates and stopNetworkUpdates can remove them
     * one at a time.
     */
    public static LocationListener gpsListener;
    public static LocationListener networkListener;

    /**
     * Pre-21 notifications loop that re-posts itself every 60 s. Cancelling and then re-setting
     * the alarm pushes the 10-minute fallback alarm back on each run, so it fires only if the loop
     * stops.
     */
    public static Runnable notificationsRunnable = new Runnable() {
        @Override
        public void run() {
            cancelAlarm(appContext);
            fetchNotifications();
            handler.postDelayed(this, 60000);
            scheduleAlarm(appContext);
        }
    };

    /**
     * Pre-21 location loop with an 8 min period; the alarm is pushed back the same way.
     */
    public static Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            cancelAlarm(appContext);
            // Clears any earlier request's listeners and pending timeouts before the new request
            // posts its own.
            stopLocationUpdates();
            requestLocation();
            handler.postDelayed(this, 480000);
            scheduleAlarm(appContext);
        }
    };

    /**
     * After 10 s without a GPS fix, GPS is dropped and the network provider is tried if enabled;
     * otherwise id 2 is broadcast so job 2 is finished and rescheduled.
     */
    public static Runnable gpsTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception here still finishes job 2, so the job does not stay open waiting for a
            // broadcast.
            try {
                stopGpsUpdates();
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestNetworkLocation();
                } else {
                    finishLocationJob();
                }
            } catch (Exception e) {
                finishLocationJob();
                MainActivity.showToast(appContext, "Location error: " + e.getMessage());
            }
        }
    };

    /**
     * The network provider gave no fix within 10 s, so the attempt is dropped and job 2 is
     * reported done.
     */
    public static Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopNetworkUpdates();
            finishLocationJob();
        }
    };

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then nothing is
     * cancelled. The intent matches the one built in scheduleAlarm (same receiver class, request
     * code 0), which is what lets cancel find that alarm.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Ids are fixed per kind: 1 messages, 2 friend requests, 3 friend accepts.
     */
    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Chooses the endpoint by whether the activity is in the foreground: the full notifications
     * feed when it is not, and counts only when it is. The fetch carries job id 1. With no
     * network, job 1 is reported finished at once, so it is still rescheduled.
     */
    public static void fetchNotifications() {
        if (MainActivity.isNetworkAvailable(appContext)) {
            if (!MainActivity.resumed) {
                new NotificationFetchTask().execute(MainActivity.baseUrl + "notifications/", 1);
            } else {
                new NotificationFetchTask().execute(MainActivity.baseUrl + "notificationscounts/", 1);
            }
        } else {
            finishNotificationsJob();
        }
    }

    /**
     * Runs one GET off the main thread and passes the trimmed body and a job id to onPostExecute
     * on the main thread. execute takes the URL first and the id second (1 for notifications, 2
     * for location).
     */
    public static class NotificationFetchTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected Object[] doInBackground(Object... params) {
            String notifications = "";
            Object[] returnArray = new Object[2];
            returnArray[0] = notifications;
            returnArray[1] = 0;

            // The id is stored before the request, so a failed request still reports its job
            // finished; the body then stays empty and onPostExecute skips parsing.
            if (params.length > 0) {
                returnArray[1] = (int) params[1];

                try {
                    URL url = new URL((String) params[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);

                    String agent = "Norsania";

                    // Falls back to the bare name when the package version can't be read.
                    try {
                        PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        agent = "Norsania " + pInfo.versionName;
                    } catch (Exception e) {
                        // ignore
                    }

                    connection.setRequestProperty("User-Agent", agent + "/Android " + android.os.Build.VERSION.RELEASE);
                    // Reuses the WebView's cookies for the site, so the request carries the same
                    // session as the in-app pages.
                    connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(MainActivity.baseUrl));
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // Only a 200 reply fills the body; lines are joined without separators and
                    // trimmed, so any other status or an exception leaves it empty.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String newLine;
                        StringBuilder builder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        while ((newLine = reader.readLine()) != null) {
                            builder.append(newLine);
                        }

                        reader.close();
                        connection.disconnect();
                        notifications = builder.toString().trim();
                        returnArray[0] = notifications;
                    } else {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            return returnArray;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // The body's first character is a status: '0' means logged out, and '1' means a
            // payload follows. The character at index 1 is skipped, so the payload starts at index
            // 2.
            String notifications = (String) result[0];

            if (notifications.length() >= 1) {
                // Logged out: the saved flag is cleared, and any text after index 2 is shown as a
                // toast. Then both jobs are cancelled (API 21+) or the service is stopped. Because
                // MainJobService reads the cleared flag, it does not reschedule the job being
                // finished either.
                if (notifications.substring(0, 1).equals("0")) {
                    MainActivity.loggedIn = false;
                    SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("loggedin", false);
                    prefsEditor.commit();
                    if (notifications.length() > 2) {
                        MainActivity.showToast(appContext, notifications.substring(2));
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        MainJobService.cancelJob(appContext, 1);
                        MainJobService.cancelJob(appContext, 2);
                    } else {
                        if (isRunning) {
                            appContext.stopService(new Intent(appContext, MainService.class));
                        }
                    }
                } else if (notifications.substring(0, 1).equals("1") && notifications.length() > 2) {
                    String notificationsString = notifications.substring(2);
                    // A payload of exactly "0" means there is nothing to show, so all three
                    // notifications are cleared.
                    if (notificationsString.equals("0")) {
                        cancelNotification(1);
                        cancelNotification(2);
                        cancelNotification(3);
                    } else {
                        try {
                            // Each section that is present and not null becomes its own
                            // notification, and a missing or null section clears that
                            // notification's id. A notification is posted only while the activity
                            // is not resumed and when the section's time differs from the last one
                            // shown.
                            JSONObject notificationsObj = new JSONObject(notifications.substring(2));

                            if (!notificationsObj.isNull("messages")) {
                                JSONObject messagesObj = new JSONObject(notificationsObj.getString("messages"));
                                String notificationTitle;
                                String contentTitle;
                                String content;
                                String messageNum = messagesObj.getString("count");
                                String username = messagesObj.getString("username");
                                // An empty username gives a generic title and a link to the
                                // message list instead of to one conversation.
                                if (username.equals("")) {
                                    notificationTitle = messageNum + " new messages";
                                    contentTitle = "Norsania";
                                    content = notificationTitle;
                                    username = MainActivity.baseUrl + "messages/";
                                } else {
                                    String messageFirstName = messagesObj.getString("firstname");
                                    String messageLastName = messagesObj.getString("lastname");

                                    // The last name is appended only when it is non-empty, so no
                                    // trailing space appears.
                                    if (!messageLastName.equals("")) {
                                        messageFirstName = messageFirstName + " " + messageLastName;
                                    }

                                    contentTitle = messageFirstName;

                                    // With one message its text is shown, with only &lt; and &gt;
                                    // unescaped. With more, only the count is shown.
                                    if (Integer.parseInt(messageNum) > 1) {
                                        content = messageNum + " new messages";
                                        notificationTitle = messageNum + " new messages from " + messageFirstName;
                                    } else {
                                        content = messagesObj.getString("message");
                                        content = content.replace("&lt;", "<").replace("&gt;", ">");
                                        notificationTitle = messageFirstName + ": " + content;
                                    }

                                    // From here username holds the link that the notification
                                    // opens.
                                    username = MainActivity.baseUrl + "messages/" + username;
                                }
                                String datetime = messagesObj.getString("time");

                                // Example: if the server repeats a time already stored in
                                // messagesTime, nothing new is posted, but the notification shown
                                // earlier stays up.
                                if (!MainActivity.resumed && !datetime.equals(messagesTime)) {
                                    showNotification(1, notificationTitle, contentTitle, content, username, datetime);
                                }
                            } else {
                                cancelNotification(1);
                            }

                            if (!notificationsObj.isNull("friendrequests")) {
                                JSONObject friendRequestsObj = new JSONObject(notificationsObj.getString("friendrequests"));
                                String notificationTitle;
                                String contentTitle;
                                String content;
                                String requestNum = friendRequestsObj.getString("count");
                                // Several requests collapse into a count under a generic title; a
                                // single request names its sender.
                                if (Integer.parseInt(requestNum) > 1) {
                                    content = requestNum + " new friend requests";
                                    notificationTitle = requestNum + " new friend requests";
                                    contentTitle = "Norsania";
                                } else {
                                    String requestFirstName = friendRequestsObj.getString("firstname");
                                    String requestLastName = friendRequestsObj.getString("lastname");

                                    if (!requestLastName.equals("")) {
                                        requestFirstName = requestFirstName + " " + requestLastName;
                                    }

                                    contentTitle = requestFirstName;
                                    content = "Sent you a friend request";
                                    notificationTitle = requestFirstName + " sent you a friend request";
                                }

                                // Both friend kinds open the friends page, and their ids (2 and 3)
                                // keep them as separate notifications.
                                String notificationContentUrl = MainActivity.baseUrl + "profile/friends/";
                                String datetime = friendRequestsObj.getString("time");

                                if (!MainActivity.resumed && !datetime.equals(friendRequestsTime)) {
                                    showNotification(2, notificationTitle, contentTitle, content, notificationContentUrl, datetime);
                                }
                            } else {
                                cancelNotification(2);
                            }

                            if (!notificationsObj.isNull("friendaccepts")) {
                                JSONObject friendAcceptsObj = new JSONObject(notificationsObj.getString("friendaccepts"));
                                String notificationTitle;
                                String contentTitle;
                                String content;
                                String acceptNum = friendAcceptsObj.getString("count");
                                // Same rule as for requests: more than one gives a count, and one
                                // names the person.
                                if (Integer.parseInt(acceptNum) > 1) {
                                    content = acceptNum + " new friends";
                                    notificationTitle = acceptNum + " new friends";
                                    contentTitle = "Norsania";
                                } else {
                                    String acceptFirstName = friendAcceptsObj.getString("firstname");
                                    String acceptLastName = friendAcceptsObj.getString("lastname");

                                    if (!acceptLastName.equals("")) {
                                        acceptFirstName = acceptFirstName + " " + acceptLastName;
                                    }

                                    contentTitle = acceptFirstName;
                                    content = "Accepted your friend request";
                                    notificationTitle = acceptFirstName + " accepted your friend request";
                                }

                                String notificationContentUrl = MainActivity.baseUrl + "profile/friends/";
                                String datetime = friendAcceptsObj.getString("time");

                                if (!MainActivity.resumed && !datetime.equals(friendAcceptsTime)) {
                                    showNotification(3, notificationTitle, contentTitle, content, notificationContentUrl, datetime);
                                }
                            } else {
                                cancelNotification(3);
                            }

                            // Counts sections are applied only while the activity is resumed,
                            // which is when fetchNotifications asks the counts endpoint. They
                            // update page badges by running jQuery in the WebView.
                            int friendNotificationsNum = 0;

                            if (!notificationsObj.isNull("messagescount") && MainActivity.resumed) {
                                JSONObject messagesObj = new JSONObject(notificationsObj.getString("messagescount"));
                                String messageNum = messagesObj.getString("count");
                                // A positive count also records its time as already shown, so a
                                // later background fetch does not post a notification for messages
                                // the user saw in the app. A count of zero empties the badge.
                                if (Integer.parseInt(messageNum) > 0) {
                                    String datetime = messagesObj.getString("time");
                                    SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putString("notificationMessagesTime", datetime);
                                    prefsEditor.commit();
                                    messagesTime = datetime;
                                    MainActivity.webView.loadUrl("javascript:$(\".messages-count-container\").html(\"<span class='messages-count'>" + messageNum + "</span>\");");
                                } else {
                                    MainActivity.webView.loadUrl("javascript:$(\".messages-count-container\").html(\"\");");
                                }
                            }

                            // Requests and accepts share one badge with their counts summed; for
                            // example, 2 requests and 1 accept show 3.
                            if ((!notificationsObj.isNull("friendrequestscount") || !notificationsObj.isNull("friendacceptscount")) && MainActivity.resumed) {
                                if (!notificationsObj.isNull("friendrequestscount")) {
                                    JSONObject friendRequestsObj = new JSONObject(notificationsObj.getString("friendrequestscount"));
                                    String requestNum = friendRequestsObj.getString("count");
                                    if (Integer.parseInt(requestNum) > 0) {
                                        String datetime = friendRequestsObj.getString("time");
                                        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                        prefsEditor.putString("notificationFriendRequestsTime", datetime);
                                        prefsEditor.commit();
                                        friendRequestsTime = datetime;
                                        friendNotificationsNum = friendNotificationsNum + Integer.parseInt(requestNum);
                                    }
                                }

                                if (!notificationsObj.isNull("friendacceptscount")) {
                                    JSONObject friendAcceptsObj = new JSONObject(notificationsObj.getString("friendacceptscount"));
                                    String acceptNum = friendAcceptsObj.getString("count");
                                    if (Integer.parseInt(acceptNum) > 0) {
                                        String datetime = friendAcceptsObj.getString("time");
                                        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                        prefsEditor.putString("notificationFriendAcceptsTime", datetime);
                                        prefsEditor.commit();
                                        friendAcceptsTime = datetime;
                                        friendNotificationsNum = friendNotificationsNum + Integer.parseInt(acceptNum);
                                    }
                                }

                                // A sum of zero, including when both sections are absent or zero,
                                // empties the badge.
                                if (friendNotificationsNum > 0) {
                                    MainActivity.webView.loadUrl("javascript:$(\".friend-notifications-count-container\").html(\"<span class='friend-notifications-count'>" + friendNotificationsNum + "</span>\");");
                                } else {
                                    MainActivity.webView.loadUrl("javascript:$(\".friend-notifications-count-container\").html(\"\");");
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed payload is reported as a toast, and the job broadcast
                            // below still runs.
                            MainActivity.showToast(appContext, "JSON error: " + e.getMessage());
                        }
                    }
                }
            }

            // Finishes the job that started this fetch: 1 for notifications, or 2 after a location
            // upload. MainJobService then reschedules it if the login flag is still set.
            sendJobBroadcast((int) result[1]);
        }
    }

    /**
     * Shared start logic for the service start callbacks and the boot receiver. When the "request"
     * extra is set, each enabled task runs once now. Then the periodic work is set up: handler
     * loops plus the alarm below API 21, or scheduled jobs 1 and 2 from 21. Location work is
     * scheduled only when location permission is held.
     */
    public static void handleStart(Context context, Intent intent) {
        int API = android.os.Build.VERSION.SDK_INT;

        // Set when either pre-21 loop is posted, so the fallback alarm is set once at the end.
        boolean scheduleAlarm = false;
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        if (prefs.getBoolean("notifications", true)) {
            if (intent != null && intent.getBooleanExtra("request", false)) {
                fetchNotifications();
            }

            if (API < android.os.Build.VERSION_CODES.LOLLIPOP) {
                scheduleAlarm = true;
                // Removed first, so repeated starts never stack the loop.
                handler.removeCallbacks(notificationsRunnable);
                handler.postDelayed(notificationsRunnable, 60000);
            } else {
                MainJobService.scheduleJob(context.getApplicationContext(), 1);
            }
        }

        if (prefs.getBoolean("location", true)) {
            if (intent != null && intent.getBooleanExtra("request", false)) {
                // With a visible activity, the permission prompt helper decides; without one,
                // background location access must already be held.
                if (MainActivity.currentActivity != null && MainActivity.promptLocationPermission(MainActivity.currentActivity) || (MainActivity.currentActivity == null && MainActivity.hasBackgroundLocationAccess(appContext))) {
                    requestLocation();
                }
            }

            if (MainActivity.hasLocationPermission(appContext)) {
                if (API < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    scheduleAlarm = true;
                    handler.removeCallbacks(locationRunnable);
                    handler.postDelayed(locationRunnable, 480000);
                } else {
                    MainJobService.scheduleJob(context.getApplicationContext(), 2);
                }
            }
        }

        if (scheduleAlarm) {
            // Uses appContext rather than the argument, which relies on initialize having run.
            scheduleAlarm(appContext);
        }
    }

    /**
     * Marks the state live and binds it to the given context. The Handler uses the calling
     * thread's looper, so this has to be called on a thread that has one, such as the main thread.
     */
    public static void initialize(Context context) {
        isRunning = true;
        appContext = context;
        handler = new Handler();

        CookieSyncManager.createInstance(appContext);

        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Restores the last-shown times so a restart does not re-post items that were already
        // shown.
        messagesTime = prefs.getString("notificationMessagesTime", "");
        friendRequestsTime = prefs.getString("notificationFriendRequestsTime", "");
        friendAcceptsTime = prefs.getString("notificationFriendAcceptsTime", "");

        // Failures here are reported as a toast without stopping initialization, so the location
        // methods guard their own calls with try blocks.
        try {
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            gpsListener = new LocationUpdateListener();
            networkListener = new LocationUpdateListener();
        } catch (Exception e) {
            MainActivity.showToast(appContext, "Location error: " + e.getMessage());
        }
    }

    /**
     * Asks for one GPS fix and arms a 10 s fallback. Without permission no request is made, but
     * the timeout still fires and moves on to the network provider or finishes job 2.
     */
    public static void requestGpsLocation() {
        try {
            if (MainActivity.hasLocationPermission(appContext)) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, null);
            }

            handler.postDelayed(gpsTimeoutRunnable, 10000);
        } catch (SecurityException e) {
            MainActivity.showToast(appContext, "Location error: " + e.getMessage());
        }
    }

    /**
     * Prefers GPS, then the network provider. With neither provider enabled, no network or no
     * permission, job 2 is finished at once so it is rescheduled.
     */
    public static void requestLocation() {
        if (MainActivity.isNetworkAvailable(appContext) && MainActivity.hasLocationPermission(appContext)) {
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    requestGpsLocation();
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestNetworkLocation();
                } else {
                    finishLocationJob();
                }
            } catch (Exception e) {
                finishLocationJob();
                MainActivity.showToast(appContext, "Location error: " + e.getMessage());
            }
        } else {
            finishLocationJob();
        }
    }

    /**
     * Job ids match those that MainJobService schedules: 1 for notifications, 2 for location.
     */
    public static void finishNotificationsJob() {
        sendJobBroadcast(1);
    }

    public static void finishLocationJob() {
        sendJobBroadcast(2);
    }

    /**
     * Works like requestGpsLocation, but its timeout simply ends the attempt with no further
     * fallback.
     */
    public static void requestNetworkLocation() {
        try {
            if (MainActivity.hasLocationPermission(appContext)) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkListener, null);
            }

            handler.postDelayed(networkTimeoutRunnable, 10000);
        } catch (SecurityException e) {
            MainActivity.showToast(appContext, "Location error: " + e.getMessage());
        }
    }

    @TargetApi(8)
    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent that cancelAlarm looks up, and setting an
        // alarm with the same PendingIntent replaces the old one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // First fires 10 min from now and then about every 10 min. The timing is inexact, so
            // the system may shift it to batch wake-ups.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000, 600000, pendingIntent);
        }
    }

    @TargetApi(26)
    public static void showNotification(int id, String notificationTitle, String contentTitle, String content, String notificationContentUrl, String datetime) {
        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (id == 1) {
            prefsEditor.putString("notificationMessagesTime", datetime);
            prefsEditor.commit();
            messagesTime = datetime;
        } else if (id == 2) {
            prefsEditor.putString("notificationFriendRequestsTime", datetime);
            prefsEditor.commit();
            friendRequestsTime = datetime;
        } else if (id == 3) {
            prefsEditor.putString("notificationFriendAcceptsTime", datetime);
            prefsEditor.commit();
            friendAcceptsTime = datetime;
        }

        try {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.putExtra("notification-url", notificationContentUrl);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The notification id doubles as the request code, so each kind keeps its own
            // PendingIntent and its own link.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = "Norsania";

            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, channelId)
                        .setTicker(notificationTitle)
                        .setContentTitle(contentTitle)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLights(Color.WHITE, 1000, 5000)
                        .setContentIntent(pendingIntent)
                        .setChannelId(channelId).setAutoCancel(true);

                Notification mNotification = notificationBuilder.build();
                // Clearing defaults means sound and vibration come only from the settings applied
                // below.
                mNotification.defaults = 0;

                // From API 26, vibration and lights belong to the channel. Re-creating an existing
                // channel leaves those settings as they were, so the values here take effect when
                // the channel is first created. The sound setting is applied only below 26.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String channelName = "Norsania";
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.WHITE);
                    if (prefs.getBoolean("notificationvibration", true)) {
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[] { 0, 300 });
                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                } else {
                    if (prefs.getBoolean("notificationvibration", true)) {
                        mNotification.vibrate = new long[] { 0, 300 };
                    }
                    if (prefs.getBoolean("notificationsound", true)) {
                        mNotification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }

                notificationManager.notify(id, mNotification);
            }
        } catch(Exception e) {
            MainActivity.showToast(appContext, "Notification error: " + e.getMessage());
        }
    }

    public static void sendJobBroadcast(int id) {
        // Sends only from API 21, where MainJobService waits for it. Ids other than 1 and 2, such
        // as the fetch task's default 0, send nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && (id == 1 || id == 2)) {
            Intent intent = new Intent("jobServiceBroadcastReceiver");
            intent.putExtra("id", id);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * Undoes the pre-21 loops, the location requests and the alarm, then marks the state not live
     * so the receivers will start the service again.
     */
    public void stopAll() {
        handler.removeCallbacks(notificationsRunnable);
        handler.removeCallbacks(locationRunnable);
        stopLocationUpdates();
        cancelAlarm(appContext);
        isRunning = false;
    }

    public static void stopGpsUpdates() {
        try {
            handler.removeCallbacks(gpsTimeoutRunnable);
            locationManager.removeUpdates(gpsListener);
        } catch (Exception e) {
            MainActivity.showToast(appContext, "Location error: " + e.getMessage());
        }
    }

    /**
     * Removing both listeners and both timeouts ends any location attempt in progress.
     */
    public static void stopLocationUpdates() {
        stopGpsUpdates();
        stopNetworkUpdates();
    }

    public static void stopNetworkUpdates() {
        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            locationManager.removeUpdates(networkListener);
        } catch (Exception e) {
            MainActivity.showToast(appContext, "Location error: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        initialize(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        stopAll();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Both start callbacks run the same logic, using the context that onCreate set.
        handleStart(appContext, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(appContext, intent);
        // START_STICKY asks the system to recreate the service after it is killed. It then returns
        // with a null intent, so handleStart reschedules but requests no immediate fetch.
        return START_STICKY;
    }

    public static class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix from either provider ends both requests and their timeouts, so one
            // attempt uploads at most one fix.
            stopLocationUpdates();
            if (MainActivity.isNetworkAvailable(appContext)) {
                NotificationFetchTask notificationTask = new NotificationFetchTask();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The fix is sent as a GET through the fetch task with job id 2, so the reply is
                // parsed like a notifications reply and then finishes job 2.
                notificationTask.execute(MainActivity.baseUrl + "x_location/?lat=" + latitude + "&lng=" + longitude, 2);
            } else {
                finishLocationJob();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    }
}
