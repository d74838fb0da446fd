/*
 * Shows the settings screen and stores each toggle as a boolean in the private "settings"
 * preferences file, then starts, reschedules or stops background work to match. The notifications
 * and location listeners follow one pattern. On enable they commit the flag, then either bring
 * MainService up when it is not running and the user is logged in, or restart only that toggle's
 * periodic task. On disable they commit the flag and cancel that task, and below API 21 they stop
 * the whole service only when the other toggle is also off. Vibration and sound toggles are wired
 * only below API 26 and just store their flag.
 */
package com.norsania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SettingsActivity extends Activity
{
    public static TextView notificationsLabel;
    /**
     * Assigned in onCreate. vibrationCheckBox, soundCheckBox and notificationsLabel are assigned
     * only below API 26, so on API 26 and above this class never sets them.
     */
    public static CheckBox notificationsCheckBox, locationCheckBox, vibrationCheckBox, soundCheckBox;

    /**
     * Set to true at the end of onCreate and never reset in this class; an instance restored from
     * saved state returns before reaching that point.
     */
    public static boolean created = false;

    /**
     * Passing 0 for both animation resources after finish makes the activity vanish with no exit
     * transition.
     */
    public void closeWithoutAnimation()
    {
        finish();
        overridePendingTransition (0,0);
    }

    @Override
    public void onBackPressed()
    {
        // Back uses the same no-animation close instead of the default transition.
        closeWithoutAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating this activity from saved state. That
        // instance is finished at once instead of rebuilding the screen, so it never sets created.
        if(savedInstanceState != null)
        {
            finish();
            return;
        }

        setContentView(R.layout.activity_settings);

        notificationsCheckBox = findViewById(R.id.checkBoxNotifications);
        locationCheckBox = findViewById(R.id.checkBoxLocation);

        // Both toggles default to on when no value is stored.
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // setChecked runs before the listener is attached, so loading the stored value does not
        // fire the enable or disable logic below.
        notificationsCheckBox.setChecked(prefs.getBoolean("notifications", true));
        notificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton command, boolean isChecked)
            {
                int currentApiVersion = Build.VERSION.SDK_INT;
                SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();

                // API 21+ schedules work through the job service; older versions use the service's handler
                if(isChecked)
                {
                    editor.putBoolean("notifications", true);
                    // commit writes synchronously, so the new value is stored before any service
                    // call below runs.
                    editor.commit();

                    // Not running and logged in starts the service fresh with the "request" extra.
                    // Running and logged in restarts only the notifications cycle. When not logged
                    // in, only the flag is saved.
                    if(!MainService.isRunning && MainActivity.loggedIn)
                    {
                        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // On API 21 and above, the service is set up through static calls in
                            // this process rather than through startService.
                            MainService.initialize(getApplicationContext());
                            MainService.handleStart(getApplicationContext(), new Intent(getApplicationContext(), MainService.class).putExtra("request", true));
                        }
                        else
                        {
                            startService(new Intent(getApplicationContext(), MainService.class).putExtra("request", true));
                        }
                    }
                    else if(MainActivity.loggedIn)
                    {
                        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // Cancel followed by schedule restarts job id 1, the id this toggle
                            // uses, from scratch; a fetch also runs immediately rather than
                            // waiting for the job.
                            MainJobService.cancelJob(getApplicationContext(), 1);
                            MainJobService.scheduleJob(getApplicationContext(), 1);
                            MainService.fetchNotifications();
                        }
                        else
                        {
                            MainService.cancelAlarm(getApplicationContext());
                            // Removing pending callbacks first leaves exactly one posted run: a
                            // fetch happens now and the next is posted 60000 ms (one minute)
                            // later, with the alarm re-armed after it.
                            MainService.handler.removeCallbacks(MainService.notificationsRunnable);
                            MainService.fetchNotifications();
                            MainService.handler.postDelayed(MainService.notificationsRunnable, 60000);
                            MainService.scheduleAlarm(getApplicationContext());
                        }
                    }
                }
                else
                {
                    editor.putBoolean("notifications", false);
                    editor.commit();

                    // On API 21 and above, only job id 1 is cancelled and the listener returns
                    // whichever way the location box is set. Below 21, the whole service stops if
                    // location is also off.
                    if (!locationCheckBox.isChecked())
                    {
                        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            MainJobService.cancelJob(getApplicationContext(), 1);
                            return;
                        }

                        if (MainService.isRunning)
                        {
                            stopService(new Intent(getApplicationContext(), MainService.class));
                        }
                    }
                    else
                    {
                        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            MainJobService.cancelJob(getApplicationContext(), 1);
                            return;
                        }

                        // Below 21 with location still on, the service must keep running, so only
                        // the notifications runnable is removed.
                        if (MainService.isRunning)
                        {
                            MainService.handler.removeCallbacks(MainService.notificationsRunnable);
                        }
                    }
                }
            }
        });

        locationCheckBox.setChecked(prefs.getBoolean("location", true));
        locationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton command, boolean isChecked)
            {
                int currentApiVersion = Build.VERSION.SDK_INT;
                SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();

                if(isChecked)
                {
                    editor.putBoolean("location", true);
                    editor.commit();

                    // Work is started only when this returns true; on false the flag is still
                    // stored as on and nothing else happens here.
                    if (MainActivity.promptLocationPermission(SettingsActivity.this))
                    {
                        if(!MainService.isRunning && MainActivity.loggedIn)
                        {
                            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                MainService.initialize(getApplicationContext());
                                MainService.handleStart(getApplicationContext(), new Intent(getApplicationContext(), MainService.class).putExtra("request", true));
                            }
                            else
                            {
                                startService(new Intent(getApplicationContext(), MainService.class).putExtra("request", true));
                            }
                        }
                        else if (MainActivity.loggedIn)
                        {
                            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                // This is the same restart pattern as notifications, applied to
                                // job id 2 and followed by an immediate location request.
                                MainJobService.cancelJob(getApplicationContext(), 2);
                                MainJobService.scheduleJob(getApplicationContext(), 2);

                                MainService.requestLocation();
                            }
                            else
                            {
                                MainService.cancelAlarm(getApplicationContext());

                                MainService.handler.removeCallbacks(MainService.locationRunnable);
                                MainService.requestLocation();
                                // 8 * 60 * 1000 = 480000 ms, so the next location run is posted
                                // eight minutes out.
                                MainService.handler.postDelayed(MainService.locationRunnable, 8 * 60 * 1000);

                                MainService.scheduleAlarm(getApplicationContext());
                            }
                        }
                    }
                }
                else
                {
                    editor.putBoolean("location", false);
                    editor.commit();

                    // This mirrors the notifications disable path. On API 21 and above it cancels
                    // job id 2 and returns; below 21 it stops the service only if notifications is
                    // also off.
                    if (!notificationsCheckBox.isChecked())
                    {
                        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            MainJobService.cancelJob(getApplicationContext(), 2);
                            return;
                        }

                        if (MainService.isRunning)
                        {
                            stopService(new Intent(getApplicationContext(), MainService.class));
                        }
                    }
                    else
                    {
                        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            MainJobService.cancelJob(getApplicationContext(), 2);
                            return;
                        }

                        if (MainService.isRunning)
                        {
                            // With notifications still on, the service keeps running; only the
                            // location runnable is removed and location updates are stopped.
                            MainService.handler.removeCallbacks(MainService.locationRunnable);
                            MainService.stopLocationUpdates();
                        }
                    }
                }
            }
        });

        // The vibration and sound controls and their label are made visible and given listeners
        // only below API 26 (O); otherwise they keep their layout visibility.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            notificationsLabel = findViewById(R.id.textViewNotifications);
            vibrationCheckBox = findViewById(R.id.checkBoxNotificationVibration);
            soundCheckBox = findViewById(R.id.checkBoxNotificationSound);

            vibrationCheckBox.setVisibility(View.VISIBLE);
            soundCheckBox.setVisibility(View.VISIBLE);
            notificationsLabel.setVisibility(View.VISIBLE);

            // Both default to on when nothing is stored, like the two main toggles, and are loaded
            // before their listeners attach.
            vibrationCheckBox.setChecked(prefs.getBoolean("notificationvibration", true));
            vibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton command, boolean isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();

                    if(isChecked)
                    {
                        editor.putBoolean("notificationvibration", true);
                    }
                    else
                    {
                        editor.putBoolean("notificationvibration", false);
                    }

                    // Each change is committed synchronously on the UI thread. The two branches
                    // amount to storing isChecked under the key.
                    editor.commit();
                }
            });

            soundCheckBox.setChecked(prefs.getBoolean("notificationsound", true));
            soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton command, boolean isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();

                    if(isChecked)
                    {
                        editor.putBoolean("notificationsound", true);
                    }
                    else
                    {
                        editor.putBoolean("notificationsound", false);
                    }

                    // This is the same synchronous write as vibration, under the notificationsound
                    // key.
                    editor.commit();
                }
            });
        }

        // Reached only on a fresh start, after all views and listeners are in place.
        created = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result delivered to this activity is passed on to MainActivity with the
        // application context, after the framework's own handling runs.
        MainActivity.handlePermissionResult(getApplicationContext(), requestCode, permissions, grantResults);
    }
}
