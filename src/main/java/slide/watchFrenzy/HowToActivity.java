/*
 * Passes the WatchWallpaperService class name to SlideUtil.LaunchWallpaperSelector, then finishes
 * at once without setting a layout.
 */
package slide.watchFrenzy;

import android.app.Activity;
import android.os.Bundle;

public class HowToActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SlideUtil.LaunchWallpaperSelector(this, "slide.watchFrenzy.WatchWallpaperService");
        finish();
    }
}
