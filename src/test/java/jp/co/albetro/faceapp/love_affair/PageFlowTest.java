/*
 * Drives MainActivity under Robolectric by calling the WebViewClient it installs on its WebView
 * directly, then reads the results from shadow state: the WebView's last loaded URL, the latest
 * dialog, the next started activity, and the counters kept by the two shadow classes. Each test
 * starts from a fresh activity built by launch in @Before, which records the client and the first
 * loaded URL as baseUrl. Tests that depend on delays advance the main looper by set amounts and
 * then read the latest loaded URL. The shadow classes keep static state across tests, so tests
 * reset what they read before acting.
 */
package jp.co.albetro.faceapp.love_affair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.albetro.faceapp.common.App;
import jp.co.albetro.faceapp.common.Data.UserPref;

/** Page ready and failure, links, ads, analytics, own schemes and Back, through the app's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageFlowTest.ShadowFirebaseAnalytics.class, PageFlowTest.ShadowInterstitialAd.class})
public class PageFlowTest {
    private MainActivity activity;
    private WebView webview;
    private WebViewClient client;
    // The URL the activity loaded during setup; assertions compare against it to tell whether the
    // client reloaded the page, ran a script or left it alone.
    private String baseUrl;

    @Before
    public void launch() {
        launch(MainActivity.class);
    }

    // Replaces all four fields, so a test that calls this again works with the new activity's
    // WebView and client from then on.
    private void launch(Class<? extends MainActivity> activityClass) {
        activity = Robolectric.setupActivity(activityClass);
        webview = activity.getWebView();
        // The client is taken from the shadow, so tests fire its callbacks themselves instead of
        // waiting for a real page load.
        client = shadowOf(webview).getWebViewClient();
        baseUrl = shadowOf(webview).getLastLoadedUrl();
        // Drops activity starts made during setup, so getNextStartedActivity later reports only
        // starts the test itself causes.
        shadowOf(activity).clearNextStartedActivities();
    }

    // Advances the main looper clock by millis, running posted tasks that fall due, then reports
    // the last loaded URL; calls add up, so 50 then 100 covers 150 ms in total.
    private String lastUrlAfter(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return shadowOf(webview).getLastLoadedUrl();
    }

    // The javascript: URL the client is expected to load once the base page is ready, with a fixed
    // first argument and the stored device ID as the second.
    private String expectedStartScript() {
        return "javascript:WebViewLoad('1.0','" + UserPref.getDeviceID() + "');";
    }

    @Test
    public void pageReadyShowsWebViewAndRunsStartScriptWithKeptDeviceId() {
        // A finished page other than baseUrl must leave the WebView hidden.
        client.onPageFinished(webview, "https://service.example/other");
        assertEquals(View.GONE, webview.getVisibility());

        client.onPageFinished(webview, baseUrl);
        assertEquals(View.VISIBLE, webview.getVisibility());
        // At 50 ms the script has not been loaded yet, so the last URL is still baseUrl; by 150 ms
        // in total it has been.
        assertEquals(baseUrl, lastUrlAfter(50));
        String script = lastUrlAfter(100);
        assertEquals(expectedStartScript(), script);

        // A second launch must produce the identical script, so the device ID read from UserPref
        // stays the same across activities.
        launch(MainActivity.class);
        client.onPageFinished(webview, baseUrl);
        assertEquals(script, lastUrlAfter(150));
    }

    private AlertDialog failLoad() {
        // The error reported before the finish callback marks the load as failed, so the following
        // onPageFinished shows the failure dialog instead of the WebView.
        client.onReceivedError(webview, WebViewClient.ERROR_HOST_LOOKUP, "offline", baseUrl);
        client.onPageFinished(webview, baseUrl);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, webview.getVisibility());
        assertTrue(dialog.isShowing());
        assertEquals("読み込みに失敗しました。\r\n電波状況が良いところでアプリをご利用ください。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void loadFailureRetryLoadsBasePageWhichShowsAndGetsStartScript() {
        AlertDialog dialog = failLoad();
        assertEquals("もう一度", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The click posts its work to the main looper; idling it lets the retry load run before
        // the URL is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String retried = shadowOf(webview).getLastLoadedUrl();
        assertEquals(baseUrl, retried);

        // This finish comes with no new error, so it counts as a good load and the start script
        // follows.
        client.onPageFinished(webview, retried);
        assertEquals(View.VISIBLE, webview.getVisibility());
        assertEquals(expectedStartScript(), lastUrlAfter(100));
    }

    @Test
    public void loadFailureQuitClosesTheApp() {
        AlertDialog dialog = failLoad();
        assertEquals("アプリ終了", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        SecurityManager previous = System.getSecurityManager();
        // System.exit is intercepted by a SecurityManager whose checkExit throws with the status
        // in the message; checkPermission is left empty so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Reached only if the click handler returned without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps the throwing checkExit from reaching
            // later tests.
            System.setSecurityManager(previous);
        }
        // Because exit throws, the activity can only be finishing here if finish ran before
        // System.exit in the click handler.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideLinkOpensViewIntentAndNothingElse() {
        // A true result means the client handled the URL itself and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://other.example/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://other.example/page"), intent.getData());
        // Exactly one activity start and no WebView load: the link leaves the app while the
        // current page stays.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(baseUrl, shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void interstitialShowsOnlyWhenLoaded() {
        // The static counters carry over between tests, so they are reset first.
        ShadowInterstitialAd.shown = 0;
        ShadowInterstitialAd.loaded = false;
        // The ad scheme is consumed even when no ad has loaded, and show is not called then.
        assertTrue(client.shouldOverrideUrlLoading(webview, "fullscreenad://"));
        assertEquals(0, ShadowInterstitialAd.shown);
        ShadowInterstitialAd.loaded = true;
        client.shouldOverrideUrlLoading(webview, "fullscreenad://");
        assertEquals(1, ShadowInterstitialAd.shown);
    }

    @Test
    public void analyticsEventIsLoggedWithDeviceAndVersion() {
        ShadowFirebaseAnalytics.events.clear();
        // The event name comes from the event_name query parameter of the scheme URL.
        client.shouldOverrideUrlLoading(webview, "pushappevent://x?event_name=diagnosis_done");
        assertEquals(1, ShadowFirebaseAnalytics.events.size());
        Bundle params = ShadowFirebaseAnalytics.params.get(0);
        assertEquals("diagnosis_done", ShadowFirebaseAnalytics.events.get(0));
        assertEquals("android", params.getString("device"));
        assertEquals(App.getAppVersion(), params.getString("version"));
    }

    // Records what onScheme receives instead of acting on it; launch(SchemeActivity.class) makes
    // it the activity under test.
    public static class SchemeActivity extends MainActivity {
        final List<Object[]> schemes = new ArrayList<>();

        @Override
        protected void onScheme(String fuc, String fuc_query, String fuc_host, String fuc_path, Uri uri) {
            // The last entry is the decoded value of parameter a, so the test can compare it with
            // the query string.
            schemes.add(new Object[]{fuc, fuc_query, fuc_host, fuc_path, uri.getQueryParameter("a")});
        }
    }

    @Test
    public void ownSchemesReachOnSchemeAfterBuiltInHandlingButOutsideLinksDoNot() {
        launch(SchemeActivity.class);
        SchemeActivity schemeActivity = (SchemeActivity) activity;
        // Three URLs go in but two reach onScheme: the https link is opened outside the app and
        // not passed on, while getimagelibrary gets the app's own handling and is then still
        // passed on.
        client.shouldOverrideUrlLoading(webview, "https://other.example/");
        client.shouldOverrideUrlLoading(webview, "myapp://host/some/path?a=1%2B2&b=c");
        client.shouldOverrideUrlLoading(webview, "getimagelibrary://");
        assertEquals(2, schemeActivity.schemes.size());
        Object[] own = schemeActivity.schemes.get(0);
        assertEquals("myapp", own[0]);
        // The query arrives decoded, with %2B turned into +.
        assertEquals("a=1+2&b=c", own[1]);
        assertEquals("host", own[2]);
        assertEquals("/some/path", own[3]);
        assertEquals("1+2", own[4]);
        assertEquals("getimagelibrary", schemeActivity.schemes.get(1)[0]);
    }

    @Test
    public void backAsksBeforeClosing() {
        // Back does not close the app directly; it shows a confirmation dialog first.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("アプリを終了します。\r\nよろしいですか？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the question and keeps the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button on a second dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** With no ad server nothing loads: the SDK's edge answers whether an ad has loaded. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static so a test can set it before the client asks; the default false stands for no ad
         * loaded.
         */
        static boolean loaded;
        /**
         * Counts show calls until a test resets it.
         */
        static int shown;

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }

    /** Observes analytics at the SDK's edge. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static lists appended to on every logEvent call in the run.
         */
        static final List<String> events = new ArrayList<>();
        static final List<Bundle> params = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle bundle) {
            events.add(name);
            params.add(bundle);
        }
    }
}
