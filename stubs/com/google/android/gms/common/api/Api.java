/*
 * Stand-in for Google Play services: names one API a client is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
    final String m_name;

    public Api(String name) {
        m_name = name;
    }
}
