/*
 * Stand-in for the Ticwear wearable entry point.
 */
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.Api;

public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
