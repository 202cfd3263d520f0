/*
 * Tests how MarketTools opens the game's details page in an app store chosen by the app's channel
 * metadata, the device brand, an installed store or a given store package, and how it lists
 * installed apps; each opening is checked on the next intent the harness saw started.
 */
package org.cocos2dx.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.briterel.gameplaza.GameHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class MarketToolsTest extends GameHarness {
    private final MarketTools tools = MarketTools.getInstance();

    private void assertMarketOpened(String market) {
        Intent intent = nextStarted();
        assertEquals(market, intent.getPackage());
        assertEquals("market://details?id=org.briterel.gameplaza", intent.getDataString());
    }

    @Test
    public void marketOfTheBuildsChannel() {
        // Without a channel entry in the app's metadata no store is started, so nextStarted gives
        // null.
        assertFalse(tools.startMarketByChannel(activity));
        assertNull(nextStarted());
        packages().getInternalMutablePackageInfo("org.briterel.gameplaza").applicationInfo.metaData.putString("channel", "huawei");
        assertTrue(tools.startMarketByChannel(activity));
        assertMarketOpened("com.huawei.appmarket");
    }

    @Test
    public void marketOfTheBrandThenInstalledMarkets() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        assertTrue(tools.startMarket(activity));
        assertMarketOpened("com.xiaomi.market");
        ShadowBuild.setBrand("robolectric");
        assertFalse(tools.startMarket(activity));
        assertFalse(tools.isInstalled(activity, "com.qihoo.appstore"));
        install("com.qihoo.appstore");
        assertTrue(tools.isInstalled(activity, "com.qihoo.appstore"));
        assertTrue(tools.startMarketAuto(activity, "org.briterel.gameplaza"));
        assertMarketOpened("com.qihoo.appstore");
        assertTrue(tools.startMarketWithMarket(activity, "com.oppo.market"));
        assertMarketOpened("com.oppo.market");
        assertFalse(tools.startMarket(activity, "org.briterel.gameplaza", ""));
        // From here Robolectric requires an activity to resolve each started intent; no store
        // activity is registered, so the launch fails and startMarketWithMarket gives false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(tools.startMarketWithMarket(activity, "com.oppo.market"));
        // The brand lookup is case-sensitive: HONOR maps to Huawei's store, while Honor maps to
        // the empty string.
        assertEquals("com.huawei.appmarket", tools.getPackageNameWithBrandName("HONOR"));
        assertEquals("", tools.getPackageNameWithBrandName("Honor"));
    }

    @Test
    public void printAllAppInfo() {
        install("com.example.game");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Swaps System.out for a buffer to capture the listing, and restores it in finally even if
        // the call throws.
        System.setOut(new PrintStream(printed));
        try {
            tools.printAllAppInfo(activity);
        } finally {
            System.setOut(out);
        }
        // Each app is printed as its package name, a space and a version string, one per line.
        assertTrue(printed.toString().contains("org.briterel.gameplaza 1.0\n"));
        assertTrue(printed.toString().contains("com.example.game 3.1\n"));
    }
}
