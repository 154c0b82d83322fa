/*
 * Stand-in for the Ticwear services' client. The Ticwear services are a host this machine lacks:
 * connect() always succeeds and tells the callbacks on the main looper.
 */
package com.mobvoi.android.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mobvoi.android.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class MobvoiApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> m_callbacks;
    private boolean m_connected;

    private MobvoiApiClient(List<ConnectionCallbacks> callbacks) {
        m_callbacks = callbacks;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                m_connected = true;
                for (ConnectionCallbacks callbacks : m_callbacks)
                    callbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return m_connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        /**
         * This stub drops the listener, and addApi drops its API, so no failed connection is ever
         * reported; the Ticwear client keeps both and tells its listeners of a failure.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public MobvoiApiClient build() {
            return new MobvoiApiClient(m_callbacks);
        }
    }
}
