// Stand-in for Play's billing helper classes, which no registry serves: the purchases that PlayStore holds as owned.
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    // The stand-in store sells in-app items alone.
    public List<String> getAllOwnedSkus(String itemType) { return new ArrayList<>(mPurchaseMap.keySet()); }

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
