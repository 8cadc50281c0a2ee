/*
 * Keeps a static handle to the one Application object so static helpers can reach the app context
 * from anywhere. Those helpers build on it to read default shared preferences, this package's own
 * PackageInfo, the version name, package name and label, and the device's OS release and model.
 * Two mutable image-path strings start empty.
 */
package jp.co.albetro.faceapp.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

public class App extends Application {
    /**
     * Assigned in the constructor, so every static helper needs the framework to have created App
     * first.
     */
    private static App instance;
    public String onSelectedGalleryImagePath = "";
    public String onSendImagePath = "";

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext().getApplicationContext());
    }

    public static PackageInfo getPackageInfo() {
        PackageManager packageManager = getAppContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package; on NameNotFoundException the stack trace is printed
            // and null is returned.
            packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packageInfo;
        }
    }

    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public static String getAppPackageName() {
        return getPackageInfo().packageName;
    }

    public static String getAppName() {
        PackageInfo packageInfo = getPackageInfo();
        // labelRes is a string resource id, resolved to text through the app context.
        return getAppContext().getString(packageInfo.applicationInfo.labelRes);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProductModel() {
        return Build.MODEL;
    }
}
