/*
 * Stand-in for the billing helper that was copied into the app (the store's billing service is not
 * rebuilt here). The store answers unpaid: it lists every product asked for, the user owns none,
 * and a purchase flow ends without a purchase.
 */
package slide.watchFrenzy.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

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

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_setupDone;

    public IabHelper(Activity activity, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        m_handler.post(new Runnable() {
            public void run() {
                m_setupDone = true;
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        m_handler.post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : skus)
                    inventory.m_details.put(sku, new SkuDetails("$0.99"));
                // Before startSetup has run, this reports response 6 to the listener, where the
                // sample billing helper throws IllegalStateException from queryInventoryAsync
                // itself.
                listener.onQueryInventoryFinished(new IabResult(m_setupDone ? 0 : 6, "Inventory"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (!m_setupDone)
            throw new IllegalStateException("IAB helper is not set up.");
        // Fails at once inside this call, where the sample helper opens the store's purchase
        // screen and reports later through handleActivityResult.
        listener.onIabPurchaseFinished(new IabResult(1, "User did not pay for " + sku), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        m_handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(0, "Consumed " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        m_setupDone = false;
    }
}
