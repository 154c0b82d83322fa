/*
 * Stand-in for Google Play services' wearable API: a connected device.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
