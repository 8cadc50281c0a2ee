/*
 * Checks the app's identity values, which come from the manifest and from Build, and the device ID
 * kept in user preferences. The ID is made on first read, kept on later reads, replaced on demand
 * and renewed after clearing.
 */
package jp.co.albetro.faceapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.UUID;

import jp.co.albetro.faceapp.common.Data.UserPref;

/** App info from the manifest, and the kept device id. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appInfoComesFromTheManifestAndTheDevice() {
        // The shared instance is the love_affair package's App subclass, so the version, package
        // and name checked below are that build's.
        assertTrue(App.getInstance() instanceof jp.co.albetro.faceapp.love_affair.App);
        assertEquals("1.0", App.getAppVersion());
        assertEquals("jp.co.albetro.faceapp.love_affair", App.getAppPackageName());
        assertEquals("love_affair", App.getAppName());
        // The OS version and model follow Build's release and model values, set here through the
        // shadow.
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setModel("Test Phone");
        assertEquals("15", App.getOsVersion());
        assertEquals("Test Phone", App.getProductModel());
    }

    @Test
    public void deviceIdIsMadeOnceKeptOverriddenAndCleared() {
        assertFalse(UserPref.isDeviceID());
        // Reading with no stored ID creates one, which must parse as a UUID, and a second read
        // returns the same value.
        String id = UserPref.getDeviceID();
        UUID.fromString(id);
        assertEquals(id, UserPref.getDeviceID());

        UserPref.setDeviceID("given");
        assertEquals("given", UserPref.getDeviceID());
        // An empty ID counts as none, so the next read makes a fresh UUID.
        UserPref.setDeviceID("");
        String renewed = UserPref.getDeviceID();
        assertNotEquals(id, renewed);
        UUID.fromString(renewed);

        UserPref.allRemove();
        assertFalse(UserPref.isDeviceID());
        assertNotEquals(renewed, UserPref.getDeviceID());
    }
}
