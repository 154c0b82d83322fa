/*
 * Stand-in for Google Play services' fused location: how often and how exactly to locate.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 1;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 2;
    public static final int PRIORITY_LOW_POWER = 3;

    int m_priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long m_interval = 60000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        m_priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        m_interval = millis;
        return this;
    }
}
