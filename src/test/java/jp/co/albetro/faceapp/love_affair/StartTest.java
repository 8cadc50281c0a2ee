/*
 * Launches MainActivity once under Robolectric and checks the state right after setup: the
 * WebView's loaded URL and settings, the banner placed in adViewLayout, the permissions asked for
 * at start, how the activity reacts to each permission answer, and the splash view going away once
 * the main looper is advanced. Each checked value is also printed to standard output before the
 * assertions. answerPermissions plays the system's part by feeding results into
 * onRequestPermissionsResult and comparing the latest recorded request before and after.
 */
package jp.co.albetro.faceapp.love_affair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The start, and the README's start command: launches MainActivity and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsPageAddsBannerAsksPermissionsAndFadesSplash() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webview = activity.findViewById(R.id.webview);
        LinearLayout adViewLayout = activity.findViewById(R.id.adViewLayout);
        View splash = activity.findViewById(R.id.viewSplash);
        String url = shadowOf(webview).getLastLoadedUrl();
        System.out.println("App: " + activity.getApplication().getClass().getName());
        System.out.println("URL loaded in webview: " + url);
        System.out.println("webview: " + visibility(webview) + ", JavaScript "
                + webview.getSettings().getJavaScriptEnabled());
        System.out.println("adViewLayout: " + adViewLayout.getChildAt(0));
        System.out.println("viewSplash at start: " + visibility(splash));

        // The URL carries a time query parameter after the base path; only the prefix is fixed by
        // the test.
        assertTrue(url.startsWith("https://service.example/app_love_affair/?time="));
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertTrue(webview.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, webview.getSettings().getCacheMode());
        AdView banner = (AdView) adViewLayout.getChildAt(0);
        assertEquals("YOUR_ADMOB_BANNER_UNIT_ID", banner.getAdUnitId());
        // Camera and external-storage read are asked for together in one request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Results are 0 for PERMISSION_GRANTED and -1 for PERMISSION_DENIED, matched by position:
        // camera granted and storage denied leads to no new request.
        assertNull(answerPermissions(activity, 0, -1));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Denying the camera while the system would show a rationale makes the activity ask again.
        assertNotNull(answerPermissions(activity, -1, 0));
        // "Don't ask again": a denial is final.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        assertNull(answerPermissions(activity, -1, 0));

        // After 3.5 s of looper time the splash must be gone.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        System.out.println("viewSplash after 3.5 s: " + visibility(splash));
        assertEquals(View.GONE, splash.getVisibility());
    }

    /** Answers the pending permission request as the system does; returns the request made then, if any. */
    private static ShadowActivity.PermissionsRequest answerPermissions(MainActivity activity, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Activity marks an outstanding request in this field and does not pass a new request
        // through while it is set; clearing it before delivering results lets a request made
        // inside the callback be recorded.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        ShadowActivity.PermissionsRequest next = shadowOf(activity).getLastRequestedPermission();
        // An identity comparison: if the latest recorded request is still the same object, the
        // activity did not ask again and null is returned.
        return next == asked ? null : next;
    }

    private static String visibility(View view) {
        // Any value other than VISIBLE or GONE is printed as INVISIBLE.
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
    }
}
