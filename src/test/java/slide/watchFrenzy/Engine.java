/*
 * Replaces the app's native and Android-bound methods with Robolectric shadows, each of which
 * appends a "Name:arg|arg" line to the shared calls list. It also gives tests the steps to run
 * around them: Start rebuilds app state, Idle drains the main looper and returns the list, and
 * WaitFor polls until a named call appears. Static fields let a test choose what some shadows
 * return (touchResult, vibrateRepeat, preview, addresses) and read what others record (frames,
 * screen). Start clears only the calls and touchResult; the other fields keep their last values.
 */
package slide.watchFrenzy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;
import android.os.SystemClock;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper that plays the native engine: each native call the app makes is recorded as
 * "Name:arg|arg" (robolectric.properties installs these shadows).
 */
public class Engine {
    /**
     * Shared by every shadow. Start clears it, and tests that compare positions also clear it
     * themselves.
     */
    public static final List<String> calls = new ArrayList<String>();
    public static int touchResult = 0;
    public static int vibrateRepeat = 0;

    /**
     * For example, Call("ImportWatch", "/t/.temp.watch", "") adds "ImportWatch:/t/.temp.watch|",
     * and a call with no arguments adds "Name:". int[] arguments print their elements; other
     * objects use their string form, so null prints "null".
     */
    static void Call(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append(':');
        for (int i = 0; i < args.length; i++)
            sb.append(i == 0 ? "" : "|").append(args[i] instanceof int[] ? Arrays.toString((int[]) args[i]) : args[i]);
        calls.add(sb.toString());
    }

    /**
     * Sets a static field, private ones included. A missing field or an access failure becomes an
     * AssertionError, so the test fails at once.
     */
    static void Reset(Class<?> c, String field, Object value) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            // The target is null because the field is static.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A fresh app for each test (Robolectric keeps the app's static state between tests of a
     * class): clients and bindings of an earlier test dropped, InitApp run, a GL view ready, no
     * engine calls yet.
     */
    public static void Start(Context context) {
        // The app's clock (Robolectric's, from boot, in this helper too) is set to the real time.
        ShadowLooper.idleMainLooper(java.time.Instant.now().toEpochMilli() - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // Nulling the client makes lazy builders such as WatchManager.MyGoogleApiClient create a
        // fresh one instead of reusing an earlier test's.
        Reset(WatchManager.class, "m_googleApiClient", null);
        Reset(MyLocationManager.class, "m_googleApiLocClient", null);
        Reset(TicwearManager.class, "m_isBound", false);
        Reset(SapManager.class, "m_sapService", null);
        Reset(SapManager.class, "m_isBound", false);
        MyLocationManager.m_isRunning = false;
        MobileActivity.m_activity = null;
        // Connection flags are cleared, and "aw" selects the Google wearable path in WatchManager.
        Globals.IsGoogleAPIClientConnected = Globals.IsGoogleAPILocClientConnected = Globals.IsSapConnected = false;
        Globals.IsInitializedApp = false;
        Globals.WearOS = "aw";
        SlideUtil.m_context = null;
        // Robolectric gives each test its own storage; the app's folders stay where it first found it.
        new File(Globals.MainFolder).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(new File(Globals.MainFolder).getParentFile().toPath());
        SlideUtil.InitApp(context);
        // With a GL view set, WatchManager's Safe methods queue their calls instead of dropping
        // them.
        SlideUtil.mGLView = new Cocos2dxGLSurfaceView(context);
        touchResult = 0;
        // Cleared last, so the calls InitApp makes, such as jniInit, are not in a test's list.
        calls.clear();
    }

    /** Runs what is queued on the main looper (the GL view's events among it) and the calls. */
    public static List<String> Idle() {
        // Returns the live list, not a copy, so later calls keep changing what the caller holds.
        ShadowLooper.idleMainLooper();
        return calls;
    }

    /** Waits, up to 10 s, for work on other threads to reach the engine with a call so named. */
    public static String WaitFor(String name) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. Each round drains the main looper first, so
        // posted work is found without waiting.
        for (int i = 0; i < 200; i++) {
            for (String call : Idle())
                if (call.startsWith(name + ":"))
                    return call;
            Thread.sleep(50);
        }
        // The message lists every call recorded so far.
        throw new AssertionError("no " + name + " in " + calls);
    }

    @Implements(WatchManager.class)
    public static class ShadowWatchManager {
        /**
         * Robolectric runs these in place of WatchManager's native methods.
         */
        @Implementation public static void CPlusOnChangeWatch() { Call("CPlusOnChangeWatch"); }
        @Implementation public static void TagsChanged(String tags) { Call("TagsChanged", tags); }
        @Implementation public static void ResponseWatch(String response) { Call("ResponseWatch", response); }
        @Implementation public static void CheckNeedWeather() { Call("CheckNeedWeather"); }
        @Implementation public static void ImportWatch(String path, String id) { Call("ImportWatch", path, id); }
        @Implementation public static void CheckImportAPK() { Call("CheckImportAPK"); }
        /**
         * Only the name and the size are recorded, not the pixels.
         */
        @Implementation public static void NewTexture(String name, int[] data, int w, int h) { Call("NewTexture", name, w, h); }
        /**
         * Returns touchResult, which Start resets to 0.
         */
        @Implementation public static int TouchEventStatic(int phase, float x, float y, boolean fire) { Call("TouchEventStatic", phase, x, y, fire); return touchResult; }
    }

    @Implements(SlideUtil.class)
    public static class ShadowSlideUtil {
        @Implementation public static void jniInit(int sdk, int storeNo, String locale, String versionName, int versionCode, float density,
                float inches, String full, String pathMain, String pathDownload, String i18n, String androidId, int adHeight) {
            // Records four of the thirteen arguments.
            Call("jniInit", storeNo, full, pathMain, i18n);
        }
        @Implementation public static void PostNotification(String name, String result, boolean force) { Call("PostNotification", name, result); }
        @Implementation public static void ExecuteUrlResult(String cmd, String url, boolean useCache, String result) { Call("ExecuteUrlResult", cmd, url, result); }
        @Implementation public static void DownloadFileResult(String url, String path, boolean ok, String text) { Call("DownloadFileResult", url, path, ok, text); }
    }

    @Implements(MobileActivity.class)
    public static class ShadowMobileActivity extends ShadowActivity {
        @Implementation public static void GotGpsPermissions() { Call("GotGpsPermissions"); }
        @Implementation public static void EditTextClosed() { Call("EditTextClosed"); }
        @Implementation public static void KeyboardTextChanged(String text) { Call("KeyboardTextChanged", text); }
        @Implementation public static void KeyboardSearch(String text) { Call("KeyboardSearch", text); }
        @Implementation public static void OnInterstitialClosed() { Call("OnInterstitialClosed"); }
        @Implementation public static void GrabbedPhotoCallback(String path) { Call("GrabbedPhotoCallback", path); }
        @Implementation public static void GotPaletteCallback(String palette) { Call("GotPaletteCallback", palette); }
        @Implementation public static void DialogOK(String text) { Call("DialogOK", text); }
        @Implementation public static void SetWallpaper(String watchId) { Call("SetWallpaper", watchId); }
        @Implementation public static void VideoPlaying() { Call("VideoPlaying"); }
    }

    @Implements(InAppBillingManager.class)
    public static class ShadowInAppBillingManager {
        @Implementation public static void IABCallback(String sku) { Call("IABCallback", sku); }
        @Implementation public static void IABInfo(String info) { Call("IABInfo", info); }
    }

    @Implements(CalendarManager.class)
    public static class ShadowCalendarManager {
        @Implementation public static void PhoneCalEventsChanged() { Call("PhoneCalEventsChanged"); }
    }

    @Implements(SHealthManager.class)
    public static class ShadowSHealthManager {
        @Implementation public static void GotStepCount() { Call("GotStepCount"); }
    }

    @Implements(VibrateManager.class)
    public static class ShadowVibrateManager {
        /**
         * Returns vibrateRepeat, which Start does not reset.
         */
        @Implementation public static int GetVibrateRepeat(int vibrateNo) { Call("GetVibrateRepeat", vibrateNo); return vibrateRepeat; }
    }

    /** Plays Android's side of a wallpaper engine: preview or not, and a surface to draw on. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowWallpaperEngine {
        public static boolean preview;
        /**
         * Every lockCanvas draws into this 90×160 bitmap, so a test can read what the wallpaper
         * drew.
         */
        public static Bitmap screen = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        /**
         * Counts posted frames; nothing in this helper resets it.
         */
        public static int frames;
        static final SurfaceHolder HOLDER = new BaseSurfaceHolder() {
            public boolean onAllowLockCanvas() { return true; }
            public void onUpdateSurface() {}
            public void onRelayoutContainer() {}
            public boolean isCreating() { return false; }
            public void setFixedSize(int w, int h) {}
            public void setKeepScreenOn(boolean on) {}
            // A new Canvas on each lock, all drawing into the same bitmap.
            public Canvas lockCanvas() { return new Canvas(screen); }
            public void unlockCanvasAndPost(Canvas canvas) { frames++; }
        };

        @Implementation protected boolean isPreview() { return preview; }
        @Implementation protected SurfaceHolder getSurfaceHolder() { return HOLDER; }
    }

    /** Plays Android's geocoder: every position has the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        public static List<Address> addresses = new ArrayList<Address>();

        /**
         * Ignores the position and the max, and returns the test's list itself.
         */
        @Implementation protected List<Address> getFromLocation(double lat, double lon, int max) { return addresses; }
    }

    @Implements(WatchWallpaperService.class)
    public static class ShadowWatchWallpaperService extends ShadowService {
        /**
         * Records the shift and returns 0.
         */
        @Implementation public static int LWPSetOffsetXStatic(float shift) { Call("LWPSetOffsetXStatic", shift); return 0; }
    }
}
