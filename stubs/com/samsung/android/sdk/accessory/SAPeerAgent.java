/*
 * Stand-in for the Samsung Accessory SDK (the paired Samsung watch is a host this machine lacks):
 * an app on a paired device.
 */
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
    private final String m_peerId;

    SAPeerAgent(String peerId) {
        m_peerId = peerId;
    }

    public String getPeerId() {
        return m_peerId;
    }
}
