/*
 * Hosts the site at baseUrl in a single WebView and adds native pieces around it: offline and
 * error placeholder pages with a reload button, a JavaScript bridge exposed as window.App,
 * Facebook and Google sign-in, image picking with multipart upload, location permission prompts
 * with one-shot location reporting, and online-status pings. Each page load runs through the
 * WebViewClient: onPageStarted resets the page flags, and onPageFinished makes the page call
 * App.setHTMLData, which either marks the page ready or swaps in an error page. loadHtmlContent
 * sets two ignore flags so that the placeholder's own load cycle skips both the offline check and
 * the error check. Login changes reported by the page start, reschedule or stop MainService and
 * MainJobService work, driven by the "settings" preferences. Network calls go through UploadTask,
 * whose reply is decoded by its first characters.
 */
package com.norsania;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate only by the task-root instance; used as the owner of confirm dialogs and by
	 * the static location code.
	 */
	public static Activity currentActivity;
	
	/**
	 * Static so the static LocationSender can post JavaScript into the page.
	 */
	public static WebView webView;
	/**
	 * Root of the site: profile pages, login callbacks and the online-status endpoint are built by
	 * appending paths to it, and UploadTask uses it to look up cookies.
	 */
	public static String baseUrl = "https://www.pals.example/";
	/**
	 * Becomes true only after setHTMLData sees a non-empty body and a defined loggedIn variable;
	 * reloadPage and onBackPressed branch on it.
	 */
	public boolean pageReady = false;
	/**
	 * Set by loadHtmlContent so the placeholder's own onPageStarted skips the network check;
	 * without it an offline placeholder would trigger another placeholder load.
	 */
	public boolean ignoreNextPageStart = false;
	/**
	 * Consumed by setHTMLData so the placeholder, which defines no loggedIn variable, is not
	 * reported as a page error.
	 */
	public boolean ignoreNextHtml = false;
	/**
	 * Set by onReceivedError and cleared on each page start; while set, setHTMLData neither marks
	 * the page ready nor shows the error page.
	 */
	public boolean loadError = false;
	/**
	 * Last site URL requested; it is the reload target when no page is ready and the base URL of
	 * placeholder pages.
	 */
	public String currentUrl = baseUrl;
	
	/**
	 * True between onResume and onPause.
	 */
	public static boolean resumed = false;
	/**
	 * Mirrors the "loggedin" preference; written by setLoginStatus and by an UploadTask reply
	 * starting with "0", and it gates the online-status pings and service start after a permission
	 * grant.
	 */
	public static boolean loggedIn = false;
	
	/**
	 * The single toast on screen; showToast cancels it before showing the next so messages replace
	 * rather than queue.
	 */
	public static Toast toast;
	
	/**
	 * Reload button, made visible with every placeholder page and hidden again once an online
	 * navigation goes ahead.
	 */
	public Button button;
	
	public String pageHtml;
	/**
	 * "-1" when no pick is pending; otherwise the place id sent as the "place" form field of the
	 * upload.
	 */
	public String placeId = "-1";
	public String uploadUrl;
	/**
	 * Blocks a second picker while one is open; cleared when the request code 0 result arrives,
	 * including on cancel.
	 */
	public boolean pickingFile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Prevent duplicate activities
		if (!isTaskRoot()) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_main);
		
		currentActivity = this;
		
		int androidVersion = Build.VERSION.SDK_INT;
		
		// Status bar colouring needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with the translucent flag
		// cleared, and is only available from API 21.
		if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusbarcolor));
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		
		button = findViewById(R.id.btn);
		webView = findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Page scripts reach the JsBridge methods as window.App.
		webView.addJavascriptInterface(new JsBridge(), "App");
		// For example, versionName "1.2" on release "11" gives "Pals 1.2/Android 11"; if the
		// package lookup throws, the prefix is just "Pals". UploadTask builds the same string for
		// its own requests.
		String userAgent;
		try {
			userAgent = "Pals " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch (Exception e) {
			userAgent = "Pals";
		}
		userAgent += "/Android " + android.os.Build.VERSION.RELEASE;
		webView.getSettings().setUserAgentString(userAgent);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every start clears the ready state and cached HTML, so a page counts as ready
				// only after its own setHTMLData call.
				loadError = false;
				pageReady = false;
				pageHtml = "";
				if (ignoreNextPageStart) {
					ignoreNextPageStart = false;
				}
				else {
					// When offline, the placeholder replaces the starting load and the method
					// returns before calling super.
					if (!isNetworkAvailable(getApplicationContext())) {
						loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
						button.setVisibility(View.VISIBLE);
						return;
					}
					else {
						// The "Loading..." toast is dismissed by setHTMLData when the page
						// finishes.
						showToast(getApplicationContext(), "Loading...");
					}
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Sending the HTML data to the JavaScript interface
				webView.loadUrl("javascript:window.App.setHTMLData(document.body.innerHTML, typeof loggedIn);");
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Marks the load as failed so setHTMLData ignores the browser's error page, and
				// offers the reload button.
				loadError = true;
				pageReady = false;
				pageHtml = "";
				button.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSiteUrl(url)) {
					// Updated before the network check so the reload button retries the page that
					// was asked for.
					currentUrl = url;
					if (!isNetworkAvailable(getApplicationContext())) {
						loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
						button.setVisibility(View.VISIBLE);
					}
					else {
						if (button.getVisibility() == View.VISIBLE) {
                            button.setVisibility(View.INVISIBLE);
                        }
						return false;
					}
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Checking resolveActivity first avoids ActivityNotFoundException when no app
					// can open the link.
					if (getPackageManager().resolveActivity(intent, 0) != null) {
						startActivity(intent);
					}
					else {
						showToast(getApplicationContext(), "No application found to handle the link.");
					}
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				int androidVersion = Build.VERSION.SDK_INT;
				AlertDialog alertDialog;
				if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
					alertDialog = new AlertDialog.Builder(currentActivity, R.style.AlertDialogTheme).create();
				}
				else {
					alertDialog = new AlertDialog.Builder(currentActivity).create();
				}
				alertDialog.setTitle("Pals");
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				
				// Touches outside are ignored, but the back key still cancels through the
				// OnCancelListener.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(true);
				alertDialog.show();
				
				return true;
			}
		});
		
		// A notification URL is used only if it passes isSiteUrl; otherwise the start page stays
		// baseUrl.
		if (getIntent().hasExtra("notification-url") && isSiteUrl(getIntent().getStringExtra("notification-url"))) {
			currentUrl = getIntent().getStringExtra("notification-url");
		}
		if (isNetworkAvailable(getApplicationContext())) {
			webView.loadUrl(currentUrl);
		}
		else {
			loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
			button.setVisibility(View.VISIBLE);
		}
		
		View.OnClickListener onclickListener = new View.OnClickListener() {
			public void onClick(View v) {
				reloadPage();
			}
		};
		button.setOnClickListener(onclickListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.hasExtra("notification-url") && isSiteUrl(intent.getStringExtra("notification-url"))) {
			currentUrl = intent.getStringExtra("notification-url");
			if (isNetworkAvailable(getApplicationContext())) {
				webView.loadUrl(currentUrl);
			}
			else {
				loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
				button.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Profile entries load site pages with the same offline fallback as other loads; the
		// settings entry opens SettingsActivity.
		switch (item.getItemId()) {
			case R.id.viewprofile:
				if (isNetworkAvailable(getApplicationContext())) {
					webView.loadUrl(baseUrl + "profile/");
				}
				else {
					loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
					button.setVisibility(View.VISIBLE);
				}
				return true;
			case R.id.editprofile:
				if (isNetworkAvailable(getApplicationContext())) {
					webView.loadUrl(baseUrl + "profile/editprofile/");
				}
				else {
					loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
					button.setVisibility(View.VISIBLE);
				}
				return true;
			case R.id.settings:
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * A ready page is reloaded by script in its own document; otherwise the current document is a
	 * placeholder or a failed page, so currentUrl is loaded afresh. When offline the button stays
	 * visible under a new placeholder.
	 */
	public void reloadPage() {
		if (isNetworkAvailable(getApplicationContext())) {
			button.setVisibility(View.INVISIBLE);
			if (pageReady) {
				webView.loadUrl("javascript:window.location.reload();");
			}
			else {
				webView.loadUrl(currentUrl);
			}
		}
		else {
			loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
		}
	}
	
	/**
	 * Wraps the fragment, unescaped, in a minimal UTF-8 page with a center-text class. Loading it
	 * with currentUrl as base treats the placeholder as that site URL. Both ignore flags are set
	 * before loading because this load fires onPageStarted and setHTMLData like any other.
	 */
	public void loadHtmlContent(String htmlTxt) {
		String html = "<!DOCTYPE html><html>";
		html += "<head>";
		html += "<title>Pals</title>";
		html += "<style type=\"text/css\">";
		html += ".center-text { text-align: center; }";
		html += "</style>";
		html += "<meta charset=\"UTF-8\" />";
		html += "</head>";
		html += "<body>";
		html += htmlTxt;
		html += "</body></html>";
		
		ignoreNextPageStart = true;
		ignoreNextHtml = true;
		webView.loadDataWithBaseURL(currentUrl, html, "text/html", "UTF-8", null);
	}
	
	/**
	 * From API 29 background access needs ACCESS_BACKGROUND_LOCATION; below that any foreground
	 * location grant is enough. For example, API 28 with coarse only gives true, and API 30 with
	 * fine but no background grant gives false.
	 */
	public static boolean hasBackgroundLocationAccess(Context context) {
		int androidVersion = Build.VERSION.SDK_INT;
		if ((androidVersion >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
			(androidVersion < Build.VERSION_CODES.Q && !hasLocationPermission(context))) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when either fine or coarse location has been granted.
	 */
	public static boolean hasLocationPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true at once when access is already there. Otherwise it shows a non-cancelable
	 * explanation and returns false; the answer arrives later, through handlePermissionResult with
	 * request code 1 for Yes, or through the No handler. Callers therefore start location work
	 * only on true.
	 */
	public static boolean promptLocationPermission(final Activity activity) {
		if (!hasBackgroundLocationAccess(activity.getApplicationContext())) {
			int androidVersion = Build.VERSION.SDK_INT;
			AlertDialog alertDialog;
			if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
				alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme).create();
			}
			else {
				alertDialog = new AlertDialog.Builder(activity).create();
			}
			alertDialog.setTitle("Location data");
			alertDialog.setMessage("This app collects location data to find the nearest possible persons who have the most things in common with you, even when the app is closed or not in use, so you don't have to manually update your location every time. Would you like to enable this feature? If you change your mind, you can find this feature in Settings.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// Background and fine location are requested together from API 29; only
						// grantResults[0], the background permission, is checked in
						// handlePermissionResult.
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
					}
					else {
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
					}
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				// Turns the "location" preference off and unticks the settings checkbox if that
				// screen exists. Below API 21 it stops the whole service when notifications are
				// also off, or only the location runnable and updates otherwise; from API 21 it
				// cancels job 2.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int androidVersion = Build.VERSION.SDK_INT;
					SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("location", false);
					editor.commit();
					if (SettingsActivity.created) {
						SettingsActivity.locationCheckBox.setChecked(false);
					}
					if (!settings.getBoolean("notifications", true)) {
						if (androidVersion < Build.VERSION_CODES.LOLLIPOP) {
							if (MainService.isRunning) {
								activity.stopService(new Intent(activity.getApplicationContext(), MainService.class));
							}
							return;
						}
					}
					else {
						if (androidVersion < Build.VERSION_CODES.LOLLIPOP) {
							if (MainService.isRunning) {
								MainService.handler.removeCallbacks(MainService.locationRunnable);
								MainService.stopLocationUpdates();
							}
							return;
						}
					}
					MainJobService.cancelJob(activity.getApplicationContext(), 2);
				}
			});
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when hasBackgroundLocationAccess passes; otherwise requests fine location under
	 * code 2 and returns false, and the grant later triggers sendLocationOnce in
	 * handlePermissionResult.
	 */
	public static boolean requestFineLocation(Activity activity) {
		if (!hasBackgroundLocationAccess(activity.getApplicationContext())) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
			return false;
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Uses the static handler with the application context, so no activity state is needed to
		// process the result.
		handlePermissionResult(getApplicationContext(), requestCode, permissions, grantResults);
	}
	
	private static boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		host = host.toLowerCase();
		return (scheme.equals("http") || scheme.equals("https")) &&
			(host.equals("pals.example") || host.equals("www.pals.example"));
	}
	
	/**
	 * Any exception is shown as a toast and reported as no connection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
		catch (Exception e) {
			showToast(context, e.getMessage());
		}
		return false;
	}
	
	public static void showToast(Context context, String message) {
		dismissToast();
		toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static void dismissToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent results) {
		super.onActivityResult(requestCode, resultCode, results);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = results.getData();
					if (uri == null) {
						showToast(getApplicationContext(), "Could not open file.");
					}
					else {
						// Parameter order must match doInBackground: URL, a mode other than "get"
						// (which means multipart POST), image Uri, then place id.
						new UploadTask().execute(uploadUrl, "upload", uri, placeId);
						showToast(getApplicationContext(), "Loading...");
					}
				}
				catch (Exception e) {
					Context context = getApplicationContext();
					showToast(context, "File select error: " + e.getMessage());
				}
			}
			// Reset on every picker result, including cancel, so showImageBrowser accepts the next
			// request.
			placeId = "-1";
			uploadUrl = "";
			pickingFile = false;
		}
		else if (requestCode == 9) {
			// Google sign-in result
			if (!isNetworkAvailable(getApplicationContext())) {
				loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
				button.setVisibility(View.VISIBLE);
				return;
			}
			// getResult throws ApiException when sign-in failed or was cancelled, and that case
			// loads nothing.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(results);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				if (account != null) {
					String code = account.getServerAuthCode();
					// The server auth code is passed to the site's callback page inside the
					// WebView.
					webView.loadUrl(baseUrl + "x_googlelogin_callback/?code=" + code);
				}
			}
			catch (ApiException e) {}
			// Signing out after each attempt keeps the client from reusing the cached account on
			// the next googleLogin.
			googleSignInClient.signOut();
		}
		if (facebookCallbackManager != null) {
			facebookCallbackManager.onActivityResult(requestCode, resultCode, results);
		}
	}
	
	/**
	 * Null until facebookLogin first runs; onActivityResult checks for null before forwarding.
	 */
	public CallbackManager facebookCallbackManager = null;
	
	/**
	 * Assigned by googleLogin before it starts request code 9, so it is set whenever that result
	 * arrives.
	 */
	public GoogleSignInClient googleSignInClient;
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Reports status 1 while the user is logged in; a reply starting with "0" logs the app out
		// in onPostExecute.
		if (isNetworkAvailable(getApplicationContext()) && loggedIn) {
			new UploadTask().execute(baseUrl + "x_setonlinestatus/?status=1", "get");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Writes the WebView's cookies to storage before the app may be stopped.
		CookieSyncManager.getInstance().sync();
		if (isNetworkAvailable(getApplicationContext()) && loggedIn) {
			new UploadTask().execute(baseUrl + "x_setonlinestatus/?status=0", "get");
		}
	}
	
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			if (!isNetworkAvailable(getApplicationContext()) && pageReady) {
				loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
				button.setVisibility(View.VISIBLE);
			}
			else {
				if (isNetworkAvailable(getApplicationContext())) {
					if (button.getVisibility() == View.VISIBLE) {
						button.setVisibility(View.INVISIBLE);
					}
					WebBackForwardList history = webView.copyBackForwardList();
					if (history.getCurrentIndex() > 0) {
						String historyUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
						if (!historyUrl.equals("") && !historyUrl.equals("about:blank")) {
							webView.goBack();
						}
					}
				}
			}
		}
		else {
			this.moveTaskToBack(true);
		}
	}
	
	
	/**
	 * Takes the URL, a mode ("get", or anything else for a multipart image POST), the image Uri
	 * and the place id. It returns the trimmed body on HTTP 200 and "" on any other status or
	 * exception, and onPostExecute ignores "".
	 */
	public class UploadTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {
			if (params.length > 0) {
				try {
					URL url = new URL((String)params[0]);
					HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);
					String userAgent;
					try {
						userAgent = "Pals " + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
					}
					catch (Exception e) {
						userAgent = "Pals";
					}
					userAgent += "/Android " + android.os.Build.VERSION.RELEASE;
					urlConnection.setRequestProperty("User-Agent", userAgent);
					// The session cookie is attached only for site URLs.
					if (isSiteUrl((String)params[0])) {
						urlConnection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(baseUrl));
					}
					if (params[1].equals("get")) {
						urlConnection.setRequestMethod("GET");
					}
					else {
						urlConnection.setRequestMethod("POST");
						urlConnection.setUseCaches(false);
						urlConnection.setDoOutput(true);
						urlConnection.setRequestProperty("Connection", "keep-alive");
						urlConnection.setRequestProperty("Cache-Control", "no-cache");
						// The body has a text part "place" and a file part "appuploadfile", closed
						// by "--*****--".
						String boundary = "*****";
						urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
						dataOutputStream.writeBytes("--" + boundary + "\r\n");
						dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"place\"\r\n");
						dataOutputStream.writeBytes("Content-Type: text/plain\r\n");
						dataOutputStream.writeBytes("\r\n");
						dataOutputStream.writeBytes((String)params[3]);
						dataOutputStream.writeBytes("\r\n");
						dataOutputStream.writeBytes("--" + boundary + "\r\n");
						Uri uri = (Uri)params[2];
						String fileName = getFileName(uri);
						// getFileName returns null when the provider has no display name, so the
						// part falls back to "image".
						if (fileName == null) {
							fileName = "image";
						}
						dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"appuploadfile\"; filename=\"" + fileName + "\"\r\n");
						dataOutputStream.writeBytes("Content-Type: image\r\n");
						dataOutputStream.writeBytes("Content-Transfer-Encoding: binary\r\n");
						dataOutputStream.writeBytes("\r\n");
						InputStream inputStream = getContentResolver().openInputStream(uri);
						// Copies in 1 MiB (1048576-byte) chunks until read reports end of stream.
						int maxBufferSize = 1 * 1024 * 1024;
						int bufferSize = maxBufferSize;
						byte[] buffer = new byte[bufferSize];
						int bytesRead = inputStream.read(buffer, 0, bufferSize);
						while (bytesRead > 0) {
							dataOutputStream.write(buffer, 0, bytesRead);
							bytesRead = inputStream.read(buffer, 0, bufferSize);
						}
						inputStream.close();
						dataOutputStream.writeBytes("\r\n");
						dataOutputStream.writeBytes("--" + boundary + "--" + "\r\n");
						dataOutputStream.flush();
						dataOutputStream.close();
					}
					
					// For POST, getOutputStream has already connected and this call does nothing;
					// for GET it opens the connection.
					urlConnection.connect();
					
					int statusCode = urlConnection.getResponseCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						BufferedReader responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						String line;
						StringBuilder response = new StringBuilder();
						// Lines are joined without separators, so a multi-line reply becomes one
						// string.
						while ((line = responseReader.readLine()) != null) {
							response.append(line);
						}
						responseReader.close();
						urlConnection.disconnect();
						return response.toString().trim();
					}
					urlConnection.disconnect();
				}
				catch (Exception e) {}
			}
			return "";
		}
		@Override
		protected void onPostExecute(String results) {
			if (results.length() >= 1) {
				if (results.substring(0, 1).equals("0")) {
					loggedIn = false;
					SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("loggedin", false);
					editor.commit();
					if (results.length() > 2) {
						showToast(getApplicationContext(), results.substring(2));
					}
				}
				else if (results.substring(0, 1).equals("2")) {
					if (results.length() > 4) {
						if (results.substring(2, 3).equals("0")) {
							String imagesHtml = results.substring(4);
							// Backslashes are escaped before quotes so the message stays one
							// single-quoted JavaScript string.
							webView.loadUrl("javascript:showError('" + imagesHtml.replace("\\", "\\\\").replace("'", "\\'") + "');");
						}
						else if (results.substring(2, 3).equals("1")) {
							showToast(getApplicationContext(), "Image uploaded.");
							String imagesHtml = results.substring(4);
							int pos = imagesHtml.indexOf("-");
							if (pos != -1) {
								String imageId = imagesHtml.substring(0, pos);
								String imageUrl = imagesHtml.substring(pos + 1);
								webView.loadUrl("javascript:changeImage('" + imageId + "', '" + imageUrl + "');");
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Page scripts call these methods on a WebView background thread rather than the UI thread, so
	 * UI work here is posted with runOnUiThread.
	 */
	public class JsBridge {
		@JavascriptInterface
		public void setHTMLData(String html, String loginVar) {
			// All whitespace is removed, so a body of only whitespace counts as empty.
			html = html.trim().replaceAll("\\s", "");
			dismissToast();
			if (ignoreNextHtml) {
				ignoreNextHtml = false;
			}
			else {
				if (!loadError) {
					// An empty body or a page without the loggedIn global is treated as a failed
					// load and replaced by the error placeholder.
					if (html.equals("") || loginVar.equals("undefined")) {
						runOnUiThread(pageErrorRunnable);
					}
					else {
						pageReady = true;
						CookieSyncManager.getInstance().sync();
					}
				}
			}
		}
		public Runnable pageErrorRunnable = new Runnable() {
			public void run() {
				loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />Page loading error.</div>");
				button.setVisibility(View.VISIBLE);
			}
		};
		public Runnable noConnectionRunnable = new Runnable() {
			public void run() {
				loadHtmlContent("<div class=\"center-text\"><br /><br /><br /><br /><br />No connection available.</div>");
				button.setVisibility(View.VISIBLE);
			}
		};
		@JavascriptInterface
		public void onHTML(String html) {
			pageHtml = html;
		}
		@JavascriptInterface
		public void setLoginStatus(int status) {
			int androidVersion = Build.VERSION.SDK_INT;
			if (status == 1 && !loggedIn) {
				loggedIn = true;
				SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("loggedin", true);
				editor.commit();
				// From API 21 the work runs as jobs: id 1 is rescheduled under the "notifications"
				// preference and id 2 under "location"; both preferences default to true when
				// unset.
				if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
					if (MainService.isRunning) {
						if (settings.getBoolean("notifications", true)) {
							MainJobService.cancelJob(getApplicationContext(), 1);
							MainJobService.scheduleJob(getApplicationContext(), 1);
							MainService.fetchNotifications();
						}
						if (settings.getBoolean("location", true)) {
							MainJobService.cancelJob(getApplicationContext(), 2);
							// If permission is missing, job 2 stays cancelled until
							// handlePermissionResult reschedules it after a grant.
							if (promptLocationPermission(MainActivity.this)) {
								MainJobService.scheduleJob(getApplicationContext(), 2);
								MainService.requestLocation();
							}
						}
					}
					else {
						// The service is started by calling its static initialize and handleStart
						// directly with a "request" extra.
						MainService.initialize(getApplicationContext());
						MainService.handleStart(getApplicationContext(), new Intent(getApplicationContext(), MainService.class).putExtra("request", true));
					}
				}
				else {
					// Below API 21 the work runs on handler runnables plus an alarm: notifications
					// are polled again after 60000 ms (1 minute) and location after 480000 ms (8
					// minutes).
					if (MainService.isRunning) {
						if (settings.getBoolean("notifications", true)) {
							MainService.cancelAlarm(getApplicationContext());
							MainService.handler.removeCallbacks(MainService.notificationsRunnable);
							MainService.fetchNotifications();
							MainService.handler.postDelayed(MainService.notificationsRunnable, 60000L);
							MainService.scheduleAlarm(getApplicationContext());
						}
						if (settings.getBoolean("location", true)) {
							MainService.cancelAlarm(getApplicationContext());
							MainService.handler.removeCallbacks(MainService.locationRunnable);
							MainService.stopLocationUpdates();
							if (promptLocationPermission(MainActivity.this)) {
								MainService.requestLocation();
								MainService.handler.postDelayed(MainService.locationRunnable, 480000L);
								MainService.scheduleAlarm(getApplicationContext());
							}
						}
					}
					else {
						// The service is started only if at least one of the two features is
						// enabled.
						if (settings.getBoolean("notifications", true) || settings.getBoolean("location", true)) {
							startService(new Intent(getApplicationContext(), MainService.class).putExtra("request", true));
						}
					}
				}
			}
			else if (status == 0) {
				loggedIn = false;
				SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("loggedin", false);
				editor.commit();
				if (MainService.isRunning) {
					if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
						MainJobService.cancelJob(getApplicationContext(), 1);
						MainJobService.cancelJob(getApplicationContext(), 2);
					}
					else {
						stopService(new Intent(getApplicationContext(), MainService.class));
					}
				}
			}
		}
		@JavascriptInterface
		public void updateLocation() {
			if (requestFineLocation(currentActivity)) {
				sendLocationOnce(getApplicationContext());
			}
		}
		@JavascriptInterface
		public void facebookLogin() {
			if (!isNetworkAvailable(getApplicationContext())) {
				runOnUiThread(noConnectionRunnable);
				return;
			}
			facebookCallbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Collections.singletonList("email"));
			LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onCancel() {
					LoginManager.getInstance().logOut();
				}
				@Override
				public void onError(FacebookException error) {
					LoginManager.getInstance().logOut();
					showToast(getApplicationContext(), error.getMessage());
				}
				@Override
				public void onSuccess(LoginResult loginResult) {
					try {
						String params = "accesstoken=" + URLEncoder.encode(loginResult.getAccessToken().getToken(), "utf8");
						webView.postUrl(baseUrl + "x_facebooklogin_callback/", params.getBytes("utf8"));
					}
					catch (UnsupportedEncodingException e) {
						showToast(getApplicationContext(), e.getMessage());
					}
					LoginManager.getInstance().logOut();
				}
			});
		}
		@JavascriptInterface
		public void googleLogin() {
			if (!isNetworkAvailable(getApplicationContext())) {
				runOnUiThread(noConnectionRunnable);
				return;
			}
			GoogleSignInOptions.Builder signInBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			signInBuilder.requestEmail();
			signInBuilder.requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
			GoogleSignInOptions options = signInBuilder.build();
			googleSignInClient = GoogleSignIn.getClient(getApplicationContext(), options);
			Intent signInIntent = googleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, 9);
		}
		@JavascriptInterface
		public void showSettings() {
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
		}
		@JavascriptInterface
		public void showImageBrowser(String placeId, String url) {
			if (!pickingFile) {
				MainActivity.this.placeId = placeId;
				uploadUrl = url;
				Intent intent;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				}
				else {
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
				startActivityForResult(intent, 0);
				pickingFile = true;
			}
		}
	}
	/**
	 * Reads the DISPLAY_NAME column of the first row. It returns null when there is no cursor or
	 * no rows, or on any exception, for example a missing column whose index -1 makes getString
	 * throw. The cursor is closed on every path.
	 */
	public String getFileName(Uri uri) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, null, null, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			return cursor.getString(columnIndex);
		}
		catch (Exception e) {
			showToast(getApplicationContext(), "File select cursor error: " + e.getMessage());
			return null;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Hands a fix to the page by calling its sendLocation with a {coords: {latitude, longitude}}
	 * object, the shape of a browser Geolocation position. The script runs through webView.post so
	 * loadUrl happens on the UI thread.
	 */
	public static class LocationSender implements LocationListener {
		@Override
		public void onLocationChanged(final Location location) {
			if (isNetworkAvailable(currentActivity.getApplicationContext())) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						// Coordinates are quoted as strings; for example 59.9 and 10.7 give
						// "{latitude: '59.9', longitude: '10.7'}".
						String coords = "{latitude: '" + location.getLatitude() + "', longitude: '" + location.getLongitude() + "'}";
						webView.loadUrl("javascript:var coords = " + coords + ";var position = {coords: coords};sendLocation(position);");
					}
				});
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onProviderDisabled(String provider) {}
	}
	/**
	 * Requests a single fix from GPS if enabled, otherwise from the network provider. Nothing
	 * happens without permission or with both providers off.
	 */
	public static void sendLocationOnce(Context context) {
		if (hasLocationPermission(context)) {
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			LocationSender locationSender = new LocationSender();
			try {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationSender, null);
				}
				else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationSender, null);
				}
			}
			catch (SecurityException e) {
				showToast(context, "Location error: " + e.getMessage());
			}
		}
	}
	/**
	 * Code 1 comes from promptLocationPermission: a grant starts or restarts location work, but
	 * only while the "location" preference is on and the user is logged in, and a denial repeats
	 * the No handler's shutdown. Code 2 comes from requestFineLocation and sends one location on
	 * grant. Only grantResults[0] is checked.
	 */
	public static void handlePermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
		int androidVersion = Build.VERSION.SDK_INT;
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
				if (settings.getBoolean("location", true)) {
					if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
						if (MainService.isRunning && loggedIn) {
							MainJobService.cancelJob(context, 2);
							MainJobService.scheduleJob(context, 2);
							MainService.requestLocation();
						}
						else if (loggedIn) {
							MainService.initialize(context);
							MainService.handleStart(context, new Intent(context, MainService.class).putExtra("request", true));
						}
					}
					else {
						// Below API 21 the alarm and runnable are torn down before location is
						// requested again, so only one 8-minute cycle stays posted.
						if (MainService.isRunning && loggedIn) {
							MainService.cancelAlarm(context);
							MainService.handler.removeCallbacks(MainService.locationRunnable);
							MainService.stopLocationUpdates();
							MainService.requestLocation();
							MainService.handler.postDelayed(MainService.locationRunnable, 480000L);
							MainService.scheduleAlarm(context);
						}
						else if (loggedIn) {
							context.startService(new Intent(context, MainService.class).putExtra("request", true));
						}
					}
				}
			}
			else {
				// Same shutdown as the No button in promptLocationPermission: the preference is
				// turned off, then the service, its location runnable or job 2 is stopped
				// depending on API level and the notifications preference.
				SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("location", false);
				editor.commit();
				if (SettingsActivity.created) {
					SettingsActivity.locationCheckBox.setChecked(false);
				}
				if (!settings.getBoolean("notifications", true)) {
					if (androidVersion < Build.VERSION_CODES.LOLLIPOP) {
						if (MainService.isRunning) {
							context.stopService(new Intent(context, MainService.class));
						}
						return;
					}
				}
				else {
					if (androidVersion < Build.VERSION_CODES.LOLLIPOP) {
						if (MainService.isRunning) {
							MainService.handler.removeCallbacks(MainService.locationRunnable);
							MainService.stopLocationUpdates();
						}
						return;
					}
				}
				MainJobService.cancelJob(context, 2);
			}
		}
		else if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendLocationOnce(context);
			}
		}
	}
}
