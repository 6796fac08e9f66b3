/*
 * Stand-in for Google Play in-app billing (the Iab* helper classes), a billing service that is not
 * rebuilt. Only the members the SDK calls, plus setNextPurchasePaid for a test.
 *
 * Setup succeeds. launchPurchaseFlow starts the purchase for a result; handleActivityResult (which
 * TOGameSDK.onActivityResult reaches) ends it. It answers unpaid: the purchase fails, unless a
 * test called setNextPurchasePaid(true) and the result is RESULT_OK; then it succeeds with a
 * Purchase of that SKU, which stays owned (in the inventory) until consumeAsync consumes it.
 * Owned purchases are kept in the app's preferences, as the store keeps them for the account.
 */
package com.draratec.togame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    private static final int BILLING_OK = 0;
    private static final int RESULT_NOT_PAID = 6;
    private static final String SIGNATURE = "billing-stand-in";

    /** Set only by a test's own call; the next purchase to end is paid when it is true. */
    private static boolean nextPurchasePaid;

    private final SharedPreferences owned;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int requestCode;
    private String sku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Another billing operation is running. The stand-in runs them all, so it never throws this. */
    public static class IabAsyncInProgressException extends Exception {
    }

    /** The key would check the store's signatures; the stand-in's purchases are not signed. */
    public IabHelper(Context context, String base64PublicKey) {
        owned = context.getSharedPreferences("iab_owned_purchases", Context.MODE_PRIVATE);
    }

    /**
     * Test-only hook: makes the next purchase that ends paid (or not). Nothing but a test calls it;
     * without it every purchase fails unpaid.
     */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** The stand-in has nothing to log. */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup always succeeds without binding to a billing service, unlike the real helper,
        // which reports failure when billing is unavailable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_OK, "Setup successful."));
            }
        });
    }

    /** The inventory holds the purchases that were paid and not consumed yet. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        final Inventory inventory = new Inventory();
        // Read on the calling thread, unlike the real helper, which queries on a worker thread.
        for (Map.Entry<String, ?> entry : owned.getAll().entrySet()) {
            inventory.addPurchase(new Purchase(entry.getKey(), (String) entry.getValue(), SIGNATURE));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_OK, "Inventory refresh successful."),
                        inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    /** Starts the purchase screen for a result; its result ends the purchase in handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        this.requestCode = requestCode;
        this.sku = sku;
        this.purchaseListener = listener;
        act.startActivityForResult(new Intent("com.draratec.togame.stub.PURCHASE").putExtra("sku", sku),
                requestCode);
    }

    /** Returns false when the result is not the running purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // The intent's extras are ignored, unlike the real helper, which reads the response code
        // and purchase data from them and checks the signature.
        boolean paid = nextPurchasePaid && resultCode == Activity.RESULT_OK;
        nextPurchasePaid = false;
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PAID, "Purchase not paid."), null);
            return true;
        }
        String token = UUID.randomUUID().toString();
        Map<String, String> receipt = new HashMap<>();
        receipt.put("orderId", "GPA." + token);
        receipt.put("productId", sku);
        receipt.put("purchaseToken", token);
        String json = new JSONObject(receipt).toString();
        owned.edit().putString(sku, json).apply();
        listener.onIabPurchaseFinished(new IabResult(BILLING_OK, "Success"), new Purchase(sku, json, SIGNATURE));
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        owned.edit().remove(purchase.getSku()).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase,
                        new IabResult(BILLING_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /** A purchase still running is not ended by anyone any more. */
    public void disposeWhenFinished() {
        purchaseListener = null;
    }
}
