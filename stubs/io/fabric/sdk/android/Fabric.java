/*
 * Stand-in for Fabric (a crash-report service is not rebuilt here): starts the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static class Kit {
    }

    static Kit[] s_kits = new Kit[0];

    public static void with(Context context, Kit... kits) {
        s_kits = kits;
    }
}
