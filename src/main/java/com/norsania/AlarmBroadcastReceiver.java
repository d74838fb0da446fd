/*
 * Handles the repeating wake-up alarm that scheduleAlarm sets. If MainService's static state is
 * live, each enabled task runs now and its handler loop is restarted. Otherwise the alarm is
 * dropped and, if either task is enabled, MainService is started with a request to run both at
 * once.
 */
package com.norsania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (MainService.isRunning) {
            if (prefs.getBoolean("notifications", true)) {
                // Removing any pending run before posting a new one leaves one loop, re-timed to
                // 60 s from now.
                MainService.handler.removeCallbacks(MainService.notificationsRunnable);
                MainService.fetchNotifications();
                MainService.handler.postDelayed(MainService.notificationsRunnable, 60000);
            }
            if (prefs.getBoolean("location", true)) {
                MainService.handler.removeCallbacks(MainService.locationRunnable);
                MainService.requestLocation();
                MainService.handler.postDelayed(MainService.locationRunnable, 480000);
            }
        } else {
            MainService.cancelAlarm(context);
            if (prefs.getBoolean("notifications", true) || prefs.getBoolean("location", true)) {
                Intent mainService = new Intent(context, MainService.class);
                mainService.putExtra("request", true);
                context.startService(mainService);
            }
        }
    }
}
