/*
 * Keeps app settings in one private SharedPreferences file through static typed helpers. Each put
 * writes with commit, so it is on disk when the call returns. Missing keys read as "", 0 or false.
 * The device ID is built on these helpers: it is made lazily as a random UUID and then reused.
 */
package jp.co.albetro.faceapp.common.Data;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.co.albetro.faceapp.common.App;

public class UserPref {

    private static final String PREF_NAME = "app_data";

    /**
     * Also erases the device ID, so the next getDeviceID call makes a new UUID.
     */
    public static void allRemove(){
        getPref().edit().clear().commit();
    }

    private static SharedPreferences getPref() {
        // Looked up on every call, so App.getAppContext() must already return a context.
        return App.getAppContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * Defaults cannot be told apart from stored values, for example a saved 0 versus a missing
     * int.
     */
    private static String getString(String key) {return getPref().getString(key , "");}
    private static int getInt(String key) {return getPref().getInt(key , 0);}
    private static long getLong(String key) {return getPref().getLong(key , 0);}
    private static boolean getBoolean(String key) {return getPref().getBoolean(key , false);}
    private static float getFloat(String key) {return getPref().getFloat(key , 0);}

    private static void putString(String key , String value){
        SharedPreferences.Editor editor = getPref().edit();
        // commit writes synchronously on the calling thread.
        editor.putString(key , value);editor.commit();
    }

    private static void putInt(String key , int value){
        SharedPreferences.Editor editor = getPref().edit();
        editor.putInt(key , value);editor.commit();
    }

    private static void putLong(String key , long value){
        SharedPreferences.Editor editor = getPref().edit();
        editor.putLong(key , value);editor.commit();
    }

    private static void putBoolean(String key , boolean value){
        SharedPreferences.Editor editor = getPref().edit();
        editor.putBoolean(key , value);editor.commit();
    }

    private static void putFloat(String key , float value){
        SharedPreferences.Editor editor = getPref().edit();
        editor.putFloat(key , value);editor.commit();
    }

    final private static String DeviceID = "DeviceID";

    public static void setDeviceID(String id) {
        putString(DeviceID,id);
    }

    /**
     * On the first call a random UUID is stored, and later calls return that stored value.
     */
    public static String getDeviceID () {
        if(!isDeviceID()){
            setDeviceID(UUID.randomUUID().toString());
        }
        return getString(DeviceID);
    }

    public static boolean isDeviceID(){
        // An empty string counts as absent, so setDeviceID("") makes the next getDeviceID generate
        // a new ID.
        return !"".equals(getString(DeviceID));
    }
}
