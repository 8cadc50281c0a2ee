package jp.co.albetro.faceapp.love_affair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsPageBannerAndSplash() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webview = activity.findViewById(R.id.webview);
        LinearLayout adViewLayout = activity.findViewById(R.id.adViewLayout);
        View splash = activity.findViewById(R.id.viewSplash);
        System.out.println("URL loaded: " + shadowOf(webview).getLastLoadedUrl());
        System.out.println("webview visibility: " + webview.getVisibility());
        System.out.println("adViewLayout child: " + adViewLayout.getChildAt(0));
        System.out.println("splash: " + splash.getVisibility());
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("splash: " + splash.getVisibility());
    }
}
