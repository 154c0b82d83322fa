/*
 * Stand-in for the Ticwear services: a listener with the intent filters it wants to hear.
 */
package mobvoiapi;

import android.content.IntentFilter;

public class WearableListener extends IListenerProxy.Stub {
    private final IntentFilter[] m_filters;

    public WearableListener(IntentFilter[] filters) {
        m_filters = filters;
    }

    public IntentFilter[] getFilters() {
        return m_filters;
    }
}
