/*
 * Stand-in for Google Play services' wearable API: a message that arrived from a device.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
