// Stand-in for Play's billing helper classes, which no registry serves: an item bought from PlayStore.
package com.example.android.trivialdrivesample.util;

import org.json.JSONObject;

public class Purchase {
    private final String mOrderId, mSku, mDeveloperPayload, mOriginalJson;

    Purchase(String orderId, String sku, String developerPayload) {
        mOrderId = orderId;
        mSku = sku;
        mDeveloperPayload = developerPayload;
        // Built from three fields, while Play's helper parses the JSON that Play returns together
        // with a signature.
        mOriginalJson = "{\"orderId\":" + JSONObject.quote(orderId) + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload) + "}";
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    // The stand-in store does not sign its purchases.
    public String getSignature() { return ""; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
