// Stand-in for the Play Store and its billing service, which can't be had here. Its catalog (sku=price lines) is read
// at each request from the file that the system property billing.catalog names; none: an empty catalog. It answers
// unpaid: a purchase ends without one, unless a test's own call to payNextPurchase pays for the next.
package com.example.android.trivialdrivesample.util;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class PlayStore {
    static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ERROR = 6,
            RESULT_ITEM_NOT_OWNED = 8;
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static int orders;

    /** For tests alone: the store treats the next purchase as paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    static Properties catalog() throws IOException {
        Properties catalog = new Properties();
        String file = System.getProperty("billing.catalog");
        if (file != null) {
            try (Reader in = new FileReader(file)) {
                catalog.load(in);
            }
        }
        return catalog;
    }

    static Purchase pay(String sku, String developerPayload) {
        if (!payNext) return null;
        payNext = false;
        Purchase purchase = new Purchase("GPA.stand-in." + (++orders), sku, developerPayload);
        owned.put(sku, purchase);
        return purchase;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException {
        Properties catalog;
        try {
            catalog = catalog();
        } catch (IOException e) {
            throw new RemoteException(e.toString());
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(sku)) {
                // Each detail holds only productId and price; the billing service's details also
                // carry fields such as type, title and description.
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"price\":"
                        + JSONObject.quote(catalog.getProperty(sku)) + "}");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }
}
