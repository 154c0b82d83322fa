/*
 * Stand-in for Crashlytics' native crash kit (a crash-report service is not rebuilt here).
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsNdk extends Fabric.Kit {
}
