/*
 * Builds the app's launcher activity under Robolectric, with MainActivity's static base URL
 * pointed at a local Site server, and prints the loaded URL, user agent, reload button state and
 * menu titles. main runs this one test through JUnitCore, prints each failure's trace, and exits
 * with 0 on success or 1 otherwise.
 */
package com.norsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import site.Site;

/**
 * The start. Robolectric is the app's host here: with the site stand-in running, it launches the
 * manifest's launcher activity, MainActivity, and this prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Site site = new Site();
        // Set before setup() runs the activity's creation, so the static value is already in place
        // then.
        MainActivity.baseUrl = site.baseUrl();
        // A real WebView's construction allows CookieSyncManager.getInstance(); Robolectric's does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and getComponent() would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norsania");
        // setup() drives create, start, resume and visible, so the views looked up below exist.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Activity: " + activity.getClass().getName());
        // Robolectric's shadow records the last URL passed to loadUrl, or null if none was.
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
        System.out.println("Reload button shown: " + (activity.findViewById(R.id.btn).getVisibility() == View.VISIBLE));
        Menu menu = new RoboMenu(activity);
        // Calling onCreateOptionsMenu directly fills the RoboMenu with the activity's own items.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        site.stop();
    }
}
