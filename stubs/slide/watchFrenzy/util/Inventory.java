/*
 * Stand-in for the billing helper that was copied into the app: the products the store lists and
 * those the user owns.
 */
package slide.watchFrenzy.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> m_details = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return m_details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return m_details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return m_purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return m_purchases.get(sku);
    }
}
