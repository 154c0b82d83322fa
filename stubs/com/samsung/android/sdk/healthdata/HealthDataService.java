/*
 * Stand-in for the Samsung Health SDK (Samsung Health is a host this machine lacks): readies the
 * SDK for a context.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
    static Context s_context;

    public void initialize(Context context) {
        s_context = context.getApplicationContext();
    }
}
