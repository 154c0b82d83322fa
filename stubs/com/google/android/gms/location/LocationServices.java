/*
 * Stand-in for Google Play services' fused location. Play services is a host this machine lacks,
 * so the requests are handed on to Android's LocationManager: high accuracy asks the GPS provider,
 * balanced the network provider and low power the passive provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> m_listeners = new HashMap<LocationListener, android.location.LocationListener>();

        /**
         * Unlike Play services, whose requestLocationUpdates returns a PendingResult of Status and
         * needs a connected client, this stub returns nothing and makes no check that the client
         * is connected.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener, Looper looper) {
            removeLocationUpdates(client, listener);
            String provider = request.m_priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                    : request.m_priority == LocationRequest.PRIORITY_LOW_POWER ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
            android.location.LocationListener androidListener = new android.location.LocationListener() {
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(provider, request.m_interval, 0, androidListener, looper);
            m_listeners.put(listener, androidListener);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener androidListener = m_listeners.remove(listener);
            if (androidListener != null)
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(androidListener);
        }
    }
}
