/*
 * Stand-in for Play's in-app billing helper: Google Play's billing service is not rebuilt here.
 * Only the members that GooglePlayUtil calls. It answers as Play's billing does, unpaid: only
 * RESULT_OK with the store's purchase JSON, given to the purchase screen that launchPurchaseFlow
 * starts, makes a purchase. A purchase stays owned until it is consumed. SKU details exist only for
 * the products that putSkuDetails has put on the store's list (a test's call).
 */
package com.google.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    // The store's side, shared by every helper: owned purchases and listed products, by SKU.
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static final Map<String, SkuDetails> sListed = new HashMap<String, SkuDetails>();

    private boolean mDebugLog = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The key is ignored here; Play's helper keeps it to verify each purchase's signature, and
     * this stub verifies none.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public static void putSkuDetails(SkuDetails details) {
        synchronized (sOwned) {
            sListed.put(details.getSku(), details);
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Reports success at once on the calling thread; Play's helper first binds to the billing
     * service and can report billing unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inv = new Inventory();
        synchronized (sOwned) {
            List<String> skus = new ArrayList<String>(sOwned.keySet());
            for (String sku : skus) {
                inv.addPurchase(sOwned.get(sku));
            }
            if (querySkuDetails) {
                if (moreItemSkus != null) {
                    skus.addAll(moreItemSkus);
                }
                for (String sku : skus) {
                    if (sListed.containsKey(sku)) {
                        inv.addSkuDetails(sListed.get(sku));
                    }
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("ITEM_ID", sku);
        intent.putExtra("DEVELOPER_PAYLOAD", extraData);
        act.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        String purchaseData = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (mDebugLog) {
            System.out.println("IabHelper result " + resultCode + ": " + purchaseData);
        }
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && purchaseData != null) {
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A failed or cancelled result, a null intent or unparsable JSON all end here as a user
        // cancel; Play's helper reports a user cancel only for RESULT_CANCELED and gives other
        // error codes for the rest.
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        synchronized (sOwned) {
            sOwned.put(purchase.getSku(), purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Calls back synchronously and never throws; Play's helper consumes on a worker thread and
     * throws IabAsyncInProgressException while another operation runs.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean bConsumed;
        synchronized (sOwned) {
            bConsumed = sOwned.remove(purchase.getSku()) != null;
        }
        listener.onConsumeFinished(purchase, bConsumed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
    }

    public void dispose() throws IabAsyncInProgressException {
        mPurchaseListener = null;
    }
}
