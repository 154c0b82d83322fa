/*
 * Stand-in for the Ticwear wearable API: bytes sent along with a data item.
 */
package com.mobvoi.android.wearable;

public class Asset {
    final byte[] m_data;

    private Asset(byte[] data) {
        m_data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}
