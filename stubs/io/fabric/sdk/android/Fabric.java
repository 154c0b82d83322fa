/*
 * Stand-in for Fabric (a crash-report service is not rebuilt here): its kits need no start here.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static class Kit {
    }

    public static void with(Context context, Kit... kits) {
    }
}
