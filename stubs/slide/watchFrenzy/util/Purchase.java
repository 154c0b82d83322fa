/*
 * Stand-in for the billing helper that was copied into the app: one bought product.
 */
package slide.watchFrenzy.util;

public class Purchase {
    private final String m_sku;

    public Purchase(String sku) {
        m_sku = sku;
    }

    public String getSku() {
        return m_sku;
    }
}
