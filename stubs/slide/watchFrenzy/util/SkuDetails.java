/*
 * Stand-in for the billing helper that was copied into the app: a product as the store lists it.
 */
package slide.watchFrenzy.util;

public class SkuDetails {
    private final String m_price;

    SkuDetails(String price) {
        m_price = price;
    }

    public String getPrice() {
        return m_price;
    }
}
