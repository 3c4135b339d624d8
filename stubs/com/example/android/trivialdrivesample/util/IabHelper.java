// Stand-in for Play's billing helper, which no registry serves: it talks to PlayStore, the stand-in for the Play Store,
// and answers on the main thread as the helper's own threads would.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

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

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayStore mService;
    private boolean mDisposed, mDebugLog;
    private String mDebugTag = "IabHelper";
    private int mRequestCode;
    private String mPurchasingSku, mDeveloperPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Context and key are ignored here; TrivialDrive's IabHelper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Setup always succeeds at once here, while TrivialDrive's helper binds the billing service
     * and reports only once that connection is made.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new PlayStore();
        listener.onIabSetupFinished(result(PlayStore.RESULT_OK, "Setup successful."));
    }

    public PlayStore getmService() {
        return mService;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(() -> {
            Inventory inventory = new Inventory();
            try {
                PlayStore.catalog();
            } catch (IOException e) {
                listener.onQueryInventoryFinished(result(PlayStore.RESULT_ERROR, e.toString()), inventory);
                return;
            }
            inventory.mPurchaseMap.putAll(PlayStore.owned);
            listener.onQueryInventoryFinished(result(PlayStore.RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        IabResult refused = null;
        try {
            if (!PlayStore.catalog().containsKey(sku)) refused = result(PlayStore.RESULT_ITEM_UNAVAILABLE, "Unavailable: " + sku);
        } catch (IOException e) {
            refused = result(PlayStore.RESULT_ERROR, e.toString());
        }
        if (refused != null) {
            listener.onIabPurchaseFinished(refused, null);
            return;
        }
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mDeveloperPayload = extraData;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Any result but OK is reported here as response 1. TrivialDrive's helper reports a
        // canceled screen with its own code -1005 and reads the purchase data and signature from
        // the intent, which is ignored here.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(result(PlayStore.RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        Purchase purchase = PlayStore.pay(mPurchasingSku, mDeveloperPayload);
        if (purchase == null) listener.onIabPurchaseFinished(result(PlayStore.RESULT_ERROR, "Not paid."), null);
        else listener.onIabPurchaseFinished(result(PlayStore.RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(() -> listener.onConsumeFinished(purchase, PlayStore.owned.remove(purchase.getSku()) != null
                ? result(PlayStore.RESULT_OK, "Consumed " + purchase.getSku())
                : result(PlayStore.RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku())));
    }

    public void dispose() {
        mDisposed = true;
        mService = null;
    }

    // A disposed helper has no connection to the store: its pending requests are dropped.
    private void post(final Runnable request) {
        mHandler.post(() -> {
            if (!mDisposed) request.run();
        });
    }

    private IabResult result(int response, String message) {
        if (mDebugLog) Log.d(mDebugTag, message + " (response: " + response + ")");
        return new IabResult(response, message);
    }
}
