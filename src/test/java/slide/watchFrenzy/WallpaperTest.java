/*
 * Robolectric tests for the wallpaper services: the watch wallpaper's visibility, broadcast,
 * offset and tap handling, its double-tap actions and preview drawing, the video wallpaper's
 * player life cycle, and the activity that opens the system live wallpaper picker. setUp restarts
 * Engine, clears Globals.IsInitializedApp, turns preview mode off and clears the shared shadow
 * screen, so each test starts from the same state. The Watch helpers create an engine on the
 * shared surface holder, run pending work and then clear Engine.calls, so assertions see only what
 * the test's own events caused. Results are read from Engine.calls strings, the shadow screen
 * bitmap, and shadows of the vibrator, toasts, media players and started activities.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        Engine.Start(m_app);
        Globals.IsInitializedApp = false;
        Engine.ShadowWallpaperEngine.preview = false;
        // The shared screen bitmap is wiped so pixel checks see only what this test draws.
        Engine.ShadowWallpaperEngine.screen.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Creates a watch wallpaper engine on a new service.
     */
    private WallpaperService.Engine Watch() {
        return Watch(Robolectric.setupService(WatchWallpaperService.class));
    }

    /**
     * onCreate gets the shared holder, then pending work is run and the calls it produced are
     * cleared, so the test begins from an engine that has finished starting.
     */
    private WallpaperService.Engine Watch(WatchWallpaperService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(Engine.ShadowWallpaperEngine.HOLDER);
        Engine.Idle();
        Engine.calls.clear();
        return engine;
    }

    /**
     * Sends one wallpaper tap command at (30, 40), the point the touch assertions expect.
     */
    static void Tap(WallpaperService.Engine engine) {
        engine.onCommand("android.wallpaper.tap", 30, 40, 0, null, false);
    }

    @Test
    public void watchWallpaperRunsWhileVisibleAndForwardsOffsetsAndTaps() {
        WatchWallpaperService service = Robolectric.setupService(WatchWallpaperService.class);
        WallpaperService.Engine engine = Watch(service);
        Engine.ShadowWallpaperEngine.preview = true;
        Watch(service).onDestroy(); // a preview opened and closed beside it leaves its time ticks on
        Engine.ShadowWallpaperEngine.preview = false;
        // Set so the visibility change can be seen to clear it, read back as false below.
        SlideUtil.SetPrefBool("NeedRestartLWP", true);
        engine.onVisibilityChanged(true);
        // The repeated visibility change and repeated offsets still add each call to the list only
        // once.
        engine.onVisibilityChanged(true);
        m_app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        m_app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30));
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        // This is everything the visibility change, time tick, battery broadcast and offsets
        // produced, once pending work ran.
        assertEquals(List.of("CPlusOnChangeWatch:", "LWPSetOffsetXStatic:0.5", "CheckNeedWeather:", "TagsChanged:{b,{pb"), Engine.Idle());
        assertEquals(false, SlideUtil.GetPrefBool("NeedRestartLWP", true));

        engine.onVisibilityChanged(false);
        m_app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
        Engine.calls.clear();
        // With touchResult 1, the tap, sent while hidden, gives two touch events, action 0 then 1,
        // and a vibration pattern of 0 ms wait and 20 ms on.
        Engine.touchResult = 1;
        Tap(engine);
        assertEquals(List.of("TouchEventStatic:0|30.0|40.0|false", "TouchEventStatic:1|30.0|40.0|true"), Engine.Idle());
        Vibrator vibrator = (Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] { 0, 20 }, shadowOf(vibrator).getPattern());
    }

    /**
     * Writes a watch definition as <id>.xml in the watches folder, replacing any file of that
     * name.
     */
    private static void WriteWatch(String id, String xml) throws Exception {
        FileOutputStream out = new FileOutputStream(Globals.WatchesFolder + "/" + id + ".xml");
        out.write(xml.getBytes());
        out.close();
    }

    @Test
    public void doubleTapOpensSettingsOrSwitchesToARandomWatch() throws Exception {
        WallpaperService.Engine engine = Watch();
        // A double tap by default starts MobileActivity with FLAG_ACTIVITY_NEW_TASK, which Android
        // needs when starting an activity from a service.
        Tap(engine);
        Tap(engine);
        Intent settings = shadowOf(m_app).getNextStartedActivity();
        assertEquals("slide.watchFrenzy.MobileActivity", settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // One watch has a name attribute and one does not, so the toast can show either the name
        // or the id.
        WriteWatch("w1", "<watch name=\"Alpha\" bg=\"1\"/>");
        WriteWatch("w2", "<watch bg=\"2\"/>");
        SlideUtil.SetPrefString("pref_double_tap_action", "random_watch");
        Engine.calls.clear();
        Tap(engine);
        String toast = ShadowToast.getTextOfLatestToast();
        // The pick is random, so the chosen id is read from .temp.id and the expected toast
        // follows from it.
        String id = SlideUtil.ReadFile(Globals.MainFolder + "/.temp.id").trim();
        assertEquals(id.equals("w1") ? "Switching to Alpha" : "Switching to w2", toast);
        // The watch change is the second call produced.
        assertEquals("CPlusOnChangeWatch:", Engine.Idle().get(1));

        SlideUtil.SetPrefString("pref_double_tap_action", "none");
        Tap(engine);
        Tap(engine);
        // With action none, a double tap starts nothing and the last toast stays the same.
        assertNull(shadowOf(m_app).getNextStartedActivity());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves a 9x16 JPEG of one colour as <id>.jpg in the given folder.
     */
    private static void Preview(String folder, String id, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        FileOutputStream out = new FileOutputStream(folder + "/" + id + ".jpg");
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * Reads the shared screen's pixel at (45, 80).
     */
    private static int Center() {
        return Engine.ShadowWallpaperEngine.screen.getPixel(45, 80);
    }

    @Test
    public void previewDrawsTheWatchPictureOrTheHelpText() throws Exception {
        Engine.ShadowWallpaperEngine.preview = true;
        SlideUtil.SetPrefString("watch_current", "w7");
        Preview(Globals.PreviewSmallFolder, "w7", Color.BLUE);
        WallpaperService.Engine engine = Watch();
        // JPEG is lossy, so blue is checked within margins rather than exactly.
        assertTrue(Integer.toHexString(Center()), Color.blue(Center()) > 240 && Color.red(Center()) < 15);
        int frames = Engine.ShadowWallpaperEngine.frames;
        // Five seconds of main-looper time bring exactly one more frame while visible.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(frames + 1, Engine.ShadowWallpaperEngine.frames);
        engine.onVisibilityChanged(false);
        // Once hidden, ten more seconds bring no frame.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(frames + 1, Engine.ShadowWallpaperEngine.frames);

        // With no preview file for the current watch, the centre is black.
        SlideUtil.SetPrefString("watch_current", "missing");
        Watch();
        assertEquals(Color.BLACK, Center());
        // With IsWP false, any pixel unlike 0xFF121314 shows text was drawn; finally restores IsWP
        // for the other tests.
        Globals.IsWP = false;
        try {
            Watch();
            Bitmap screen = Engine.ShadowWallpaperEngine.screen;
            boolean text = false;
            for (int y = 0; y < screen.getHeight() && !text; y++)
                for (int x = 0; x < screen.getWidth() && !text; x++)
                    text = screen.getPixel(x, y) != 0xFF121314;
            assertTrue(text);
        } finally {
            Globals.IsWP = true;
        }
    }

    @Test
    public void videoWallpaperLoopsTheChosenVideoMuted() throws Exception {
        // Empty files do, because the shadow player answers from the media info registered for
        // their paths, each 3000 ms long.
        File v1 = new File(Globals.MoviesFolder + "/v1.mp4"), v2 = new File(Globals.MoviesFolder + "/v2.mp4");
        new FileOutputStream(v1).close();
        new FileOutputStream(v2).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_app, Uri.parse(v1.getPath())), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_app, Uri.parse(v2.getPath())), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // .temp.vid names the video to play; v1 leads to v1.mp4 in the movies folder.
        SlideUtil.WriteFile(Globals.MainFolder + "/.temp.vid", "v1");
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        engine.onCreate(Engine.ShadowWallpaperEngine.HOLDER);
        // Playback starts once the surface exists, muted at volume 0.
        engine.onSurfaceCreated(Engine.ShadowWallpaperEngine.HOLDER);
        MediaPlayer player = ReflectionHelpers.getField(engine, "m_mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        // Hiding pauses and showing again resumes the same player.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // A changed .temp.vid picked up on the next show ends the old player and starts a new one
        // on v2.
        SlideUtil.WriteFile(Globals.MainFolder + "/.temp.vid", "v2");
        engine.onVisibilityChanged(true);
        MediaPlayer swapped = ReflectionHelpers.getField(engine, "m_mediaPlayer");
        assertNotEquals(player, swapped);
        assertEquals(DataSource.toDataSource(m_app, Uri.parse(v2.getPath())), shadowOf(swapped).getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(swapped).getState());
        // A tap leaves the new player at position 0.
        engine.onCommand("android.wallpaper.tap", 1, 1, 0, null, false);
        assertEquals(0, swapped.getCurrentPosition());
        shadowOf(swapped).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a device
        // After the surface is gone, showing again and tapping must not throw even with
        // device-like state checks.
        engine.onSurfaceDestroyed(Engine.ShadowWallpaperEngine.HOLDER);
        engine.onVisibilityChanged(true);
        engine.onCommand("android.wallpaper.tap", 1, 1, 0, null, false);

        File v3 = new File(Globals.MoviesFolder + "/v3.mp4");
        new FileOutputStream(v3).close();
        // The shadow throws this IOException when v3 is set as the data source, so the engine ends
        // up with no player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(m_app, Uri.parse(v3.getPath())), new java.io.IOException("unsupported"));
        SlideUtil.WriteFile(Globals.MainFolder + "/.temp.vid", "v3");
        WallpaperService.Engine broken = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        broken.onCreate(Engine.ShadowWallpaperEngine.HOLDER);
        assertNull(ReflectionHelpers.getField(broken, "m_mediaPlayer"));

        // A name with no file behind it also leaves the player null.
        SlideUtil.WriteFile(Globals.MainFolder + "/.temp.vid", "gone");
        WallpaperService.Engine none = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        none.onCreate(Engine.ShadowWallpaperEngine.HOLDER);
        assertNull(ReflectionHelpers.getField(none, "m_mediaPlayer"));
    }

    @Test
    public void howToOpensThePickerOrTellsWhyNot() throws Exception {
        // Starting an activity now throws when nothing matches; with no picker registered,
        // HowToActivity shows the error toast instead.
        shadowOf(m_app).checkActivities(true);
        Robolectric.buildActivity(HowToActivity.class).create();
        assertEquals(m_app.getString(R.string.wallpaper_how_to_error), ShadowToast.getTextOfLatestToast());

        // A picker handling CHANGE_LIVE_WALLPAPER in the default category is registered so the
        // intent resolves.
        ComponentName picker = new ComponentName("android", "android.Picker");
        IntentFilter filter = new IntentFilter("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).create().get();
        Intent started = shadowOf(howTo).getNextStartedActivity();
        // The intent names this app's wallpaper service; its manifest entry is checked for the
        // service class, the bind permission and the wallpaper XML metadata.
        ComponentName wallpaper = started.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals("live.wallpapers.hd.themes.backgrounds", m_app.getPackageName());
        ServiceInfo service = m_app.getPackageManager().getServiceInfo(wallpaper, PackageManager.GET_META_DATA);
        assertEquals(WatchWallpaperService.class.getName(), service.name);
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, service.permission);
        assertEquals(R.xml.wallpaper, service.metaData.getInt("android.service.wallpaper"));
        // The activity finishes itself after starting the picker.
        assertTrue(howTo.isFinishing());
    }
}
