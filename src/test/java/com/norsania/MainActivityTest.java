/*
 * Drives MainActivity and SettingsActivity through Robolectric: launch setup, loading the site or
 * an offline page, the reload button, link routing, the page's JavaScript bridge, confirm dialogs,
 * the options menu, back navigation, notification intents and the two sign-in flows. Offline and
 * error cases are checked through lastHtml, since the activity then loads inline HTML instead of a
 * URL, and the reload button's visibility shows whether such a page is up.
 */
package com.norsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.JsResult;
import android.widget.CheckBox;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The screens, the page and sign-in. */
public class MainActivityTest extends AppTest {
    /**
     * Text of the offline page; tests look for it inside the HTML the activity loads.
     */
    static final String OFFLINE = "No connection available.";

    static String lastHtml() {
        ShadowWebView.LoadDataWithBaseURL data = web().getLastLoadDataWithBaseURL();
        // Null when nothing has been loaded as inline HTML yet.
        return data == null ? null : data.data;
    }

    boolean buttonShows() {
        return activity.button.getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchSetsUpTheWebViewAndLoadsTheSite() {
        // A notification URL outside the site's base URL is ignored, so the base URL loads
        // instead.
        launch(new Intent(app(), MainActivity.class).putExtra("notification-url", "https://evil.example/"));
        assertEquals(activity.getColor(R.color.statusbarcolor), activity.getWindow().getStatusBarColor());
        assertTrue(MainActivity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("Pals 1.0/Android " + android.os.Build.VERSION.RELEASE, MainActivity.webView.getSettings().getUserAgentString());
        assertTrue(bridge() != null);
        assertEquals(MainActivity.baseUrl, loaded());
        assertFalse(buttonShows());

        // Each relaunch first tears the old activity down, because the WebView is held in a static
        // field shared across launches.
        controller.pause().stop().destroy();
        String url = MainActivity.baseUrl + "messages/anna";
        launch(new Intent(app(), MainActivity.class).putExtra("notification-url", url));
        // A site URL from a notification is loaded in place of the base URL.
        assertEquals(url, loaded());

        controller.pause().stop().destroy();
        offline();
        launch();
        // With no connection the activity shows the offline page and the reload button.
        assertTrue(lastHtml().contains(OFFLINE));
        assertTrue(buttonShows());
    }

    @Test
    public void reloadLoadsTheCurrentUrlAgain() {
        launch();
        MainActivity.webView.loadUrl("about:blank");
        // Before pageReady is set, the button loads the base URL rather than the blank page now
        // showing; once set, it asks the page to reload itself.
        activity.button.performClick();
        assertEquals(MainActivity.baseUrl, loaded());
        activity.pageReady = true;
        activity.button.performClick();
        assertEquals("javascript:window.location.reload();", loaded());
        offline();
        activity.button.performClick();
        assertTrue(lastHtml().contains(OFFLINE));
    }

    @Test
    public void siteLinksStayOtherLinksOpenElsewhere() {
        launch();
        activity.button.setVisibility(View.VISIBLE);
        // A link on the site's host stays in the WebView (false) and hides the reload button.
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(MainActivity.webView, "https://www.pals.example/profile/"));
        assertFalse(buttonShows());

        // Other hosts return true; with no app able to open them, a toast says so.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(MainActivity.webView, "https://other.example/"));
        assertEquals("No application found to handle the link.", ShadowToast.getTextOfLatestToast());
        // A host that only begins with the site's host name still counts as another host.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(MainActivity.webView, "https://www.pals.example.other.example/"));

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://other.example/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering an activity for the VIEW intent lets the link be opened outside the app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        web().getWebViewClient().shouldOverrideUrlLoading(MainActivity.webView, "https://other.example/");
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageCheckMarksReadyOrShowsTheError() {
        launch();
        // The second argument is the type the page's check reported: "boolean" marks the page
        // ready and hides the button, "undefined" replaces the page with a loading error and shows
        // it.
        bridge().setHTMLData(" <div>feed</div> ", "boolean");
        assertTrue(activity.pageReady);
        assertFalse(buttonShows());

        bridge().setHTMLData("<div>feed</div>", "undefined");
        assertTrue(lastHtml().contains("Page loading error."));
        assertTrue(buttonShows());
    }

    @Test
    public void confirmDialogAnswersThePage() {
        launch();
        // The listener ignores the outcome; the test reads it back from the JsResult.
        JsResult ok = new JsResult(result -> { });
        shadowOf(MainActivity.webView).getWebChromeClient().onJsConfirm(MainActivity.webView, MainActivity.baseUrl, "Delete?", ok);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Pals", shadowOf(dialog).getTitle());
        assertEquals("Delete?", shadowOf(dialog).getMessage());
        // The positive button confirms the JsResult.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ok.getResult());

        JsResult back = new JsResult(result -> { });
        shadowOf(MainActivity.webView).getWebChromeClient().onJsConfirm(MainActivity.webView, MainActivity.baseUrl, "Leave?", back);
        // Back cancels the dialog; Robolectric's dialog keeps the cancel listener to itself.
        android.app.Dialog backDialog = ShadowAlertDialog.getLatestDialog();
        // The JsResult must end cancelled, not left pending.
        shadowOf(backDialog).getOnCancelListener().onCancel(backDialog);
        assertTrue(shadowOf(back).wasCancelled());
    }

    @Test
    public void optionsMenuOpensProfilePagesAndSettings() {
        launch();
        // Profile items load pages under the base URL, settings starts SettingsActivity, and
        // offline a profile item shows the offline page instead.
        shadowOf(activity).clickMenuItem(R.id.viewprofile);
        assertEquals(MainActivity.baseUrl + "profile/", loaded());
        shadowOf(activity).clickMenuItem(R.id.editprofile);
        assertEquals(MainActivity.baseUrl + "profile/editprofile/", loaded());
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        offline();
        shadowOf(activity).clickMenuItem(R.id.viewprofile);
        assertTrue(lastHtml().contains(OFFLINE));
    }

    @Test
    public void backStepsThroughHistoryThenMovesTheTaskBack() {
        launch();
        // History is blank page, base URL, profile; back from the profile goes back once.
        web().pushEntryToHistory("about:blank");
        web().pushEntryToHistory(MainActivity.baseUrl);
        web().pushEntryToHistory(MainActivity.baseUrl + "profile/");
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        activity.onBackPressed();
        // The entry behind the base URL is about:blank, so back is not taken again.
        assertEquals("not onto a blank page", 1, web().getGoBackInvocations());

        MainActivity.webView.clearHistory();
        web().setCanGoBack(false);
        activity.onBackPressed();
        // With no history left, back moves the whole task to the background.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void notificationIntentLoadsSiteUrlsOnly() {
        launch();
        String url = MainActivity.baseUrl + "profile/friends/";
        // A new intent to the running activity follows the launch rule: site URLs load, others are
        // ignored and the last URL stays.
        controller.newIntent(new Intent().putExtra("notification-url", url));
        assertEquals(url, loaded());
        controller.newIntent(new Intent().putExtra("notification-url", "http://evil.example/"));
        assertEquals(url, loaded());
    }

    @Test
    public void settingsShowStoredValuesAndCloseWithoutAnimation() {
        prefs().edit().putBoolean("location", false).commit();
        launch();
        bridge().showSettings();
        // The settings screen is built from the intent the bridge started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxNotifications)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxLocation)).isChecked());
        assertTrue(SettingsActivity.created);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Resource id 0 means no exit animation.
        assertEquals(0, shadowOf(settings).getPendingTransitionExitAnimationResourceId());

        SettingsActivity.created = false;
        // Recreated from saved state, the settings screen finishes at once and does not set
        // created.
        SettingsActivity restored = Robolectric.buildActivity(SettingsActivity.class).create(new android.os.Bundle()).get();
        assertTrue(restored.isFinishing());
        assertFalse(SettingsActivity.created);
    }

    @Test
    public void facebookLoginPostsTheTokenToTheSite() throws Exception {
        launch();
        bridge().facebookLogin();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The token is sent form-encoded, so its space becomes '+'.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok en"));
        assertEquals(MainActivity.baseUrl + "x_facebooklogin_callback/", web().postedUrl);
        assertEquals("accesstoken=tok+en", web().postedData);

        web().postedUrl = null;
        bridge().facebookLogin();
        // A cancelled login posts nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(web().postedUrl);
        bridge().facebookLogin();
        // A result carrying an error shows it as a toast and posts nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("error", "Login failed"));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertNull(web().postedUrl);

        offline();
        // The page's bridge calls come on a thread of their own.
        Executors.newSingleThreadExecutor().submit(bridge()::facebookLogin).get();
        idle();
        // Offline, no login activity starts, and the offline page appears once the main looper
        // runs the posted work.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(lastHtml().contains(OFFLINE));
    }

    @Test
    public void googleLoginLoadsTheCallbackWithTheServerAuthCode() {
        launch();
        bridge().googleLogin();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in is started for a result with request code 9.
        assertEquals(9, started.requestCode);
        Intent signIn = started.intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "a@pals.example").putExtra("serverAuthCode", "c0de"));
        // The server auth code from the result is appended to the callback URL as the code
        // parameter.
        assertEquals(MainActivity.baseUrl + "x_googlelogin_callback/?code=c0de", loaded());

        MainActivity.webView.loadUrl("about:blank");
        bridge().googleLogin();
        // A cancelled sign-in loads nothing, so the blank page remains.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("about:blank", loaded());
    }
}
