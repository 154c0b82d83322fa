/*
 * Stand-in for the Tasker plug-in helper that was copied into the app. Tasker is the host: it
 * says what it can do in the edit Intent's host-capabilities extra, and reads the keys whose
 * values it should replace from the result bundle.
 */
package slide.watchFrenzy;

import android.app.Activity;
import android.os.Bundle;

public class TaskerPlugin {
    public static final String EXTRA_HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    public static final int CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT = 8;

    public static class Setting {
        public static final String BUNDLE_KEY_VARIABLE_REPLACE_STRINGS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";

        public static boolean hostSupportsOnFireVariableReplacement(Activity editActivity) {
            Bundle extras = editActivity.getIntent().getExtras();
            return extras != null && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0) & CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT) != 0;
        }

        public static void setVariableReplaceKeys(Bundle resultBundle, String[] keys) {
            resultBundle.putString(BUNDLE_KEY_VARIABLE_REPLACE_STRINGS, String.join(" ", keys));
        }
    }
}
