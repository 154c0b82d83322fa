/*
 * Stand-in for the Ticwear services: names one API a client is built with.
 */
package com.mobvoi.android.common.api;

public final class Api {
    final String m_name;

    public Api(String name) {
        m_name = name;
    }
}
