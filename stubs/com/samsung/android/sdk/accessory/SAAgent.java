/*
 * Stand-in for the Samsung Accessory SDK's provider service. The stand-in watch is the one peer
 * found; a connection to it opens at once and answers on the main looper.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

public abstract class SAAgent extends Service {
    public static final int PEER_AGENT_FOUND = 0;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_FAILURE = 1;

    private final Class<? extends SASocket> m_socketClass;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        m_socketClass = socketClass;
    }

    protected void findPeerAgents() {
        m_handler.post(new Runnable() {
            public void run() {
                onFindPeerAgentsResponse(new SAPeerAgent[] { new SAPeerAgent("standin-gear") }, PEER_AGENT_FOUND);
            }
        });
    }

    protected void requestServiceConnection(final SAPeerAgent peer) {
        m_handler.post(new Runnable() {
            public void run() {
                try {
                    // The socket is built through a constructor that takes exactly this agent's
                    // own class, as a non-static inner class of the agent has; without one, the
                    // stub reports CONNECTION_FAILURE with a null socket.
                    SASocket socket = m_socketClass.getDeclaredConstructor(SAAgent.this.getClass()).newInstance(SAAgent.this);
                    socket.m_peer = peer;
                    onServiceConnectionResponse(peer, socket, CONNECTION_SUCCESS);
                } catch (ReflectiveOperationException e) {
                    onServiceConnectionResponse(peer, null, CONNECTION_FAILURE);
                }
            }
        });
    }

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peers, int result);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peer, SASocket socket, int result);
}
