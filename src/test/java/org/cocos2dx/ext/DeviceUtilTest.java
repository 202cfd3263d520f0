/*
 * Tests DeviceUtil's device queries and actions inside the started app, arranging each answer
 * through Robolectric shadows. These cover build fields, telephony, battery, screen qualifiers,
 * installed packages and activities, and in one test Play services. Tests that start activities
 * turn on activity checking, so unresolvable intents fail instead of being recorded.
 */
package org.cocos2dx.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.briterel.gameplaza.GameHarness;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

public class DeviceUtilTest extends GameHarness {
    /** The device's Play services, available (GoogleApiAvailability asks its base class). */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class ShadowAvailablePlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void deviceInfo() {
        // The test expects Robolectric to run it at SDK level 35.
        assertEquals(35, DeviceUtil.getSdkApiLevel());
        assertEquals(Build.VERSION.RELEASE, DeviceUtil.getSdkVersion());
        // Brand and model are joined with a space unless the model already begins with the brand.
        // X1 gives acme X1, while acme X2 stays acme X2.
        ShadowBuild.setBrand("acme");
        ShadowBuild.setModel("X1");
        assertEquals("acme X1", DeviceUtil.getPhoneName());
        ShadowBuild.setModel("acme X2");
        assertEquals("acme X2", DeviceUtil.getPhoneName());
        // Parsing as a UUID and checking the 36-character canonical form shows that GetUUID
        // returns a well-formed UUID.
        assertEquals(36, UUID.fromString(DeviceUtil.GetUUID()).toString().length());
        assertEquals(java.util.Locale.getDefault().getCountry(), DeviceUtil.GetCountryCode());
        // With no device id the result is an empty string; once an id is set, that id is returned.
        assertEquals("", DeviceUtil.getIMEI());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", DeviceUtil.getIMEI());
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, DeviceUtil.getBattery());
        assertEquals(800, DeviceUtil.getWidthPixels());
        assertEquals(1400, DeviceUtil.getHeightPixels());
        assertEquals(2.0, DeviceUtil.getDensity(), 0);
        // Must equal the WebView default user agent for this activity.
        assertEquals(WebSettings.getDefaultUserAgent(activity), DeviceUtil.getUserAgent());
    }

    @Test
    public void rootCheckRunsSu() {
        // Under Robolectric the test expects this check to report true.
        assertTrue(DeviceUtil.hasRootPerssion());
    }

    @Test
    public void installIdIsKeptInFilesDir() throws Exception {
        // The id must be stored in files/INSTALLATION and come back unchanged on the next call.
        String id = DeviceUtil.GetInstallID();
        assertEquals(36, UUID.fromString(id).toString().length());
        assertEquals(id, new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath())));
        assertEquals(id, DeviceUtil.GetInstallID());
    }

    @Test
    public void changedOrientation() {
        // True asks for landscape and false for portrait.
        DeviceUtil.changedOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        DeviceUtil.changedOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void startStoreOpensThisAppsPageInAMarket() throws Exception {
        shadowOf(activity.getApplication()).checkActivities(true);
        // With no market-scheme activity, nothing starts. After one is added, the app's market
        // details link is opened.
        DeviceUtil.startStore();
        assertNull(nextStarted());
        installActivity("com.example.market", Intent.ACTION_VIEW, "market");
        DeviceUtil.startStore();
        assertEquals("market://details?id=org.briterel.gameplaza", nextStarted().getDataString());
    }

    @Test
    public void chatAppsOpenAndInstalled() throws Exception {
        // Ids 1 and 2 name two chat packages, found by their launcher activities. Ids 3 and 9 name
        // none and open nothing.
        assertFalse(DeviceUtil.isAppInstall(1));
        shadowOf(activity.getApplication()).checkActivities(true);
        DeviceUtil.openApp(1, "");
        DeviceUtil.openApp(2, "10001");
        assertNull(nextStarted());
        // With checking off, started activities are recorded whether or not they resolve.
        shadowOf(activity.getApplication()).checkActivities(false);
        installActivity("com.tencent.mm", Intent.ACTION_MAIN, null);
        installActivity("com.tencent.mobileqq", Intent.ACTION_MAIN, null);
        assertTrue(DeviceUtil.isAppInstall(1));
        assertTrue(DeviceUtil.isAppInstall(2));
        assertFalse(DeviceUtil.isAppInstall(3));
        assertFalse(DeviceUtil.isAppInstall(9));
        DeviceUtil.openApp(1, "");
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        DeviceUtil.openApp(2, "");
        assertEquals("com.tencent.mobileqq", nextStarted().getComponent().getPackageName());
        // Given a number, id 2 opens a chat link that carries it as uin, instead of launching the
        // app.
        DeviceUtil.openApp(2, "10001");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001&version=1&src_type=web&web_src=oicqzone.com",
                nextStarted().getDataString());
        DeviceUtil.openApp(9, "10001");
        assertNull(nextStarted());
    }

    @Test
    public void clipboardFromTheGlThread() throws Exception {
        AtomicReference<String> before = new AtomicReference<>();
        AtomicReference<String> after = new AtomicReference<>();
        // Runs off the main thread, as calls from the game's render thread would. The clipboard
        // starts empty, then returns the text just set.
        Thread glThread = new Thread(() -> {
            before.set(DeviceUtil.getClipboardString());
            DeviceUtil.setClipboardString("ab");
            after.set(DeviceUtil.getClipboardString());
        });
        glThread.start();
        glThread.join();
        assertEquals("", before.get());
        assertEquals("ab", after.get());
    }

    @Test
    public void playServicesMissingOnThisDevice() {
        assertFalse(DeviceUtil.isGooglePlayServiceAvailable());
    }

    @Test
    @Config(shadows = ShadowAvailablePlayServices.class)
    public void playServicesAvailable() {
        assertTrue(DeviceUtil.isGooglePlayServiceAvailable());
    }
}
