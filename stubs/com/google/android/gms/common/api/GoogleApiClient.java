/*
 * Stand-in for Google Play services' client. Play services is a host that this machine lacks:
 * connect() always succeeds and tells the callbacks on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context m_context;
    private final List<ConnectionCallbacks> m_callbacks;
    private final List<Api> m_apis;
    private boolean m_connecting, m_connected;

    private GoogleApiClient(Builder builder) {
        m_context = builder.m_context;
        m_callbacks = builder.m_callbacks;
        m_apis = builder.m_apis;
    }

    public boolean hasApi(Api api) {
        return m_apis.contains(api);
    }

    public Context getContext() {
        return m_context;
    }

    public void connect() {
        if (m_connecting || m_connected)
            return;
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                m_connecting = false;
                m_connected = true;
                for (ConnectionCallbacks callbacks : m_callbacks)
                    callbacks.onConnected(null);
            }
        });
    }

    public boolean isConnecting() {
        return m_connecting;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public static final class Builder {
        private final Context m_context;
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<Api> m_apis = new ArrayList<Api>();

        public Builder(Context context) {
            m_context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped, as connect() here never fails; the real builder keeps it to
         * report failures.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            m_apis.add(api);
            return this;
        }

        /**
         * Builds even with no API added, where the real builder throws.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
