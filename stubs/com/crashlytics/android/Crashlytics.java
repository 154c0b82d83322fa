/*
 * Stand-in for Crashlytics (a crash-report service is not rebuilt here): what would go into a
 * crash report goes to the log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }

    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + "=" + value);
    }
}
