/*
 * Stand-in for the ads SDK (an ad service is not rebuilt here): remembers the app id it was
 * started with.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String s_appId;

    public static void initialize(Context context, String appId) {
        s_appId = appId;
    }
}
