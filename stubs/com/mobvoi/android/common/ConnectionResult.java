/*
 * Stand-in for the Ticwear services (not available on this host): the outcome of a failed
 * connection.
 */
package com.mobvoi.android.common;

public class ConnectionResult {
    private final int m_errorCode;

    public ConnectionResult(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + m_errorCode + "}";
    }
}
