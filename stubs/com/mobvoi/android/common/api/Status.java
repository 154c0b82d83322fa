/*
 * Stand-in for the Ticwear services: the status code of a finished call; 0 is success.
 */
package com.mobvoi.android.common.api;

public class Status {
    private final int m_statusCode;

    public Status(int statusCode) {
        m_statusCode = statusCode;
    }

    public boolean isSuccess() {
        return m_statusCode == 0;
    }

    public int getStatusCode() {
        return m_statusCode;
    }
}
