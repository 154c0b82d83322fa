/*
 * Stand-in for the Ticwear wearable API: a connected device.
 */
package com.mobvoi.android.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
