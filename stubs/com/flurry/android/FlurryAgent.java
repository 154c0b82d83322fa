/*
 * Stand-in for Flurry analytics (an analytics service is not rebuilt here): each event goes to
 * the log under the tag "Flurry" once the agent is built.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    static String s_apiKey;

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (s_apiKey != null)
            Log.i("Flurry", eventId + " " + parameters);
    }

    public static class Builder {
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
            s_apiKey = apiKey;
        }
    }
}
