/*
 * Stand-in for the Ticwear wearable API: a message that arrived from a device.
 */
package com.mobvoi.android.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
