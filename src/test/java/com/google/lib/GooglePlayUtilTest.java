/*
 * Runs GooglePlayUtil's purchase flow inside a started AppActivity, with a local HTTP server
 * registered as the charge check URL. A test buys through the screen GooglePlayUtil opens and
 * answers that screen with a purchase. It then reads the events that the Game shadow queued in
 * place of the native callbacks, each as one space-joined string. The server records every query
 * and replies with the answer field. Purchases that pass the check are expected to be consumed,
 * and awaitConsumed polls for that.
 */
package com.google.lib;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.briterel.gameplaza.GameHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@Config(shadows = GooglePlayUtilTest.Game.class)
public class GooglePlayUtilTest extends GameHarness {
    /**
     * Thirty-two characters passed as the user payload. The check request must carry it followed
     * by the order key given to BuyInventory.
     */
    private static final String PAYLOAD = "0123456789abcdef0123456789abcdef";

    /** The game's side of GooglePlayUtil's native callbacks. */
    @Implements(GooglePlayUtil.class)
    public static class Game {
        /**
         * Static like the shadow methods and cleared before each test. It is blocking so tests can
         * wait up to 10 seconds for an event.
         */
        static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Implementation
        public static void OnEventGooglePlayShopInfo(String strShopID, String strInfo) {
            events.add(strShopID + " " + strInfo);
        }

        @Implementation
        public static void OnEventBuyInventoryResult(boolean bSuccess, String strItem, int nType, String strPayLoad, String strSiteOrderID) {
            events.add(bSuccess + " " + strItem + " " + nType + " " + strPayLoad + " " + strSiteOrderID);
        }
    }

    private HttpServer server;
    private final BlockingQueue<String> checks = new LinkedBlockingQueue<>();
    /**
     * Body of every check reply. It is volatile because the server thread reads it while a test
     * changes it.
     */
    private volatile String answer = "success";

    @Before
    public void startBilling() throws Exception {
        Game.events.clear();
        // Port 0 lets the system pick a free port, which is read back below to build the check
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", exchange -> {
            checks.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
        // The check URL and payload are set before start. startNeedsPayloadAndPlay shows that
        // starting with an empty payload, or without the Play services package, leaves buying
        // disabled.
        GooglePlayUtil.setChargeCheckUrl(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/check");
        GooglePlayUtil.setUserPayload("u1", PAYLOAD, false);
        install("com.android.vending");
        install("com.google.android.gms");
        GooglePlayUtil.start("key");
    }

    @After
    public void stopBilling() {
        GooglePlayUtil.stop();
        server.stop(0);
    }

    /**
     * Asks to buy the item with order key K1. Returns the intent of the screen started for a
     * result, or null when nothing was started.
     */
    private Intent buy(String item) {
        GooglePlayUtil.BuyInventory(item, "K1", 0);
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        return screen == null ? null : screen.intent;
    }

    /** The store's purchase screen answers with a purchase, through AppActivity.onActivityResult. */
    private void pay(Intent screen, String order) {
        // Echoes the screen's ITEM_ID and DEVELOPER_PAYLOAD extras so the purchase matches what
        // GooglePlayUtil requested. The token is tok- followed by the order id.
        String json = "{\"orderId\":\"" + order + "\",\"packageName\":\"org.briterel.gameplaza\",\"productId\":\""
                + screen.getStringExtra("ITEM_ID") + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"developerPayload\":\"" + screen.getStringExtra("DEVELOPER_PAYLOAD") + "\",\"purchaseToken\":\"tok-" + order + "\"}";
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", json));
    }

    private List<String> owned() throws Exception {
        List<String> skus = new ArrayList<>();
        new IabHelper(activity, "key").queryInventoryAsync((result, inventory) -> skus.addAll(inventory.getAllOwnedSkus()));
        return skus;
    }

    private void awaitConsumed() throws Exception {
        // Up to 100 polls 50 ms apart, about five seconds, before the final assertion.
        for (int i = 0; i < 100 && !owned().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of(), owned());
    }

    @Test
    public void storePageInPlayOrOnTheWeb() throws Exception {
        // With activity checking on, an intent that nothing resolves fails to start. So only the
        // browser can take the first store link; once a market-scheme handler exists, the Play
        // package gets the market link.
        shadowOf(activity.getApplication()).checkActivities(true);
        installActivity("com.example.browser", Intent.ACTION_VIEW, "https");
        GooglePlayUtil.startStore();
        assertEquals("https://play.google.com/store/apps/details?id=org.briterel.gameplaza", nextStarted().getDataString());
        installActivity("com.android.vending", Intent.ACTION_VIEW, "market");
        GooglePlayUtil.startStore();
        Intent play = nextStarted();
        assertEquals("com.android.vending", play.getPackage());
        assertEquals("market://details?id=org.briterel.gameplaza", play.getDataString());
    }

    @Test
    public void startNeedsPayloadAndPlay() {
        // With a payload and Play present, the screen opens. After stop, after a start with an
        // empty payload, and after a start without Play services, buy opens nothing.
        assertNotNull(buy("gem"));
        GooglePlayUtil.stop();
        assertNull(buy("gem"));
        GooglePlayUtil.setUserPayload("u1", "", false);
        GooglePlayUtil.start("key");
        assertNull(buy("gem"));
        GooglePlayUtil.setUserPayload("u1", PAYLOAD, false);
        packages().removePackage("com.google.android.gms");
        GooglePlayUtil.start("key");
        assertNull(buy("gem"));
    }

    @Test
    public void purchaseIsCheckedThenConsumed() throws Exception {
        pay(buy("gem"), "GPA.1");
        // The event fields are success, item, type, payload and site order id; here they are true,
        // gem, 1, K1 and gem.
        assertEquals("true gem 1 K1 gem", Game.events.poll(10, SECONDS));
        String check = checks.poll();
        for (String field : new String[] {"PackageName=org.briterel.gameplaza", "userid=u1", "test=0", "PurchaseToken=tok-GPA.1",
                "productId=gem", "OrderID=GPA.1", "purchaseTime=1700000000000", "PurchaseState=0", "developerPayload=" + PAYLOAD + "K1"}) {
            assertTrue(check, check.contains(field));
        }
        awaitConsumed();
    }

    @Test
    public void unmanagedItemIsNotConsumed() throws Exception {
        // Coin is registered with type 0, so its event reports 0 and it is still owned after 200
        // ms. Gem reports 1 and is consumed.
        GooglePlayUtil.setInventory("coin", 0);
        pay(buy("coin"), "GPA.3");
        assertEquals("true coin 0 K1 coin", Game.events.poll(10, SECONDS));
        Thread.sleep(200);
        assertEquals(List.of("coin"), owned());
        // Consumes the coin through IabHelper, since GooglePlayUtil left it owned.
        new IabHelper(activity, "key").consumeAsync(new Purchase("{\"productId\":\"coin\"}"), (purchase, result) -> { });
    }

    @Test
    public void canceledPurchaseIsUnpaid() throws Exception {
        // A canceled screen must leave buying possible and produce no event, no check and no owned
        // item.
        shadowOf(activity).receiveResult(buy("gem"), Activity.RESULT_CANCELED, null);
        assertNotNull(buy("gem"));
        assertTrue(Game.events.isEmpty() && checks.isEmpty() && owned().isEmpty());
    }

    @Test
    public void ownedPurchaseAtStartIsCheckedAgain() throws Exception {
        // An error answer gives the game a failure and leaves gem owned. Restarting with success
        // checks the owned gem again, which gives a success and a second check, then consumption.
        answer = "error";
        pay(buy("gem"), "GPA.2");
        assertEquals("false gem 1 K1 gem", Game.events.poll(10, SECONDS));
        assertEquals(List.of("gem"), owned());
        answer = "success";
        GooglePlayUtil.stop();
        GooglePlayUtil.start("key");
        assertEquals("true gem 1 K1 gem", Game.events.poll(10, SECONDS));
        assertEquals(2, checks.size());
        awaitConsumed();
    }

    @Test
    public void shopGivesPricesOfListedProducts() throws Exception {
        // Only gem has details. The unknown product yields no event, so exactly one price arrives.
        IabHelper.putSkuDetails(new SkuDetails("{\"productId\":\"gem\",\"price\":\"$0.99\"}"));
        GooglePlayUtil.QueryShop(new String[] {"gem", "unknown"});
        assertEquals("gem $0.99", Game.events.poll());
        assertNull(Game.events.poll());
    }
}
