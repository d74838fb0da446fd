/*
 * Restarts background work from a broadcast, but only when MainService's static state is not live,
 * either task is enabled and the saved login flag is set.
 */
package com.norsania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MainBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (!MainService.isRunning && (prefs.getBoolean("notifications", true) || prefs.getBoolean("location", true))) {
            boolean savedLoggedIn = prefs.getBoolean("loggedin", false);
            if (savedLoggedIn) {
                // From API 21 the static state is built and the start logic runs in place without
                // starting the service; that logic schedules jobs 1 and 2.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    MainService.initialize(context);
                    Intent mainService = new Intent(context, MainService.class);
                    mainService.putExtra("request", true);
                    MainService.handleStart(context, mainService);
                } else {
                    context.startService(new Intent(context, MainService.class));
                }
            }
        }
    }
}
