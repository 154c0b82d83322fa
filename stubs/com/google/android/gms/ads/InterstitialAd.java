/*
 * Stand-in for the ads SDK's full-screen ad: with no ad network it loads a blank ad; show() opens
 * it and the user closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private AdListener m_listener;
    private String m_adUnitId;
    private boolean m_loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        m_handler.post(new Runnable() {
            public void run() {
                // Success hinges only on an ad unit id being set, with no fetch; the SDK fetches
                // an ad over the network, which can fail for other reasons.
                m_loaded = m_adUnitId != null;
                if (m_listener != null) {
                    if (m_loaded)
                        m_listener.onAdLoaded();
                    else
                        m_listener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public void show() {
        if (!m_loaded)
            return;
        m_loaded = false;
        m_handler.post(new Runnable() {
            public void run() {
                if (m_listener != null) {
                    m_listener.onAdOpened();
                    m_listener.onAdClosed();
                }
            }
        });
    }
}
