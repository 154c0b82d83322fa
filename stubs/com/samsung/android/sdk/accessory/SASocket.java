/*
 * Stand-in for the Samsung Accessory SDK: a connection to a peer. The stand-in watch takes what is
 * sent and logs it under the tag "StandInWatch"; what the watch sends arrives in onReceive.
 */
package com.samsung.android.sdk.accessory;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class SASocket {
    private boolean m_connected = true;
    SAPeerAgent m_peer;

    protected SASocket(String name) {
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return m_peer;
    }

    public void send(int channelId, byte[] data) throws IOException {
        if (!m_connected)
            throw new IOException("connection closed");
        Log.i("StandInWatch", "tizen " + m_peer.getPeerId() + " " + channelId + " " + new String(data, StandardCharsets.UTF_8));
    }

    public void close() {
        m_connected = false;
    }

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
