package syrador.own.my.tjtfap.AidlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Purchases owned by the user, by sku, as found by IabHelper.queryInventoryAsync. */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Returns the owned purchase of the given sku, or null. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

    List<Purchase> getAllPurchases() { return new ArrayList<>(mPurchaseMap.values()); }
}
