package com.vellatro.mijinkopuzzle.inAppBillingTest.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper (no store is reached from this build). It answers unpaid:
 * setup succeeds, the inventory owns nothing and a purchase flow ends in a failure with no
 * Purchase. Only a test's own call to markPaid makes the next purchase of that product succeed;
 * the Purchase then stays owned until it is consumed. As with the store, each answer reaches its
 * listener later, on the main thread.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final String TAG = "IabHelper";
    private static final Set<String> paid = new HashSet<String>();
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow for this product is paid. */
    public static void markPaid(String sku) {
        paid.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (debugLogging) {
            Log.d(TAG, "launchPurchaseFlow " + sku);
        }
        final Purchase purchase = paid.remove(sku) ? new Purchase(sku, developerPayload) : null;
        if (purchase != null) {
            owned.put(sku, purchase);
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(purchase != null, purchase != null ? "Success" : "Not paid"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean consumed = owned.remove(purchase.getSku()) != null;
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(consumed, (consumed ? "Consumed " : "Not owned: ") + purchase.getSku()));
            }
        });
    }

    /**
     * This always returns false; the real helper takes the result of its own purchase request and
     * returns true for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        if (debugLogging) {
            Log.d(TAG, "Disposing.");
        }
    }
}
