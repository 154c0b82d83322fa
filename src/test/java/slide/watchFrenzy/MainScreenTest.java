/*
 * Drives MobileActivity under Robolectric through its main features: watch import from links and
 * shared files, the keyboard overlay and input box, photo and palette picking, video, ads, line
 * numbers and first-start setup. Each test starts from Engine.Start and checks the engine calls
 * Engine records, along with views, files and Android shadows. Open clears the calls made during
 * startup. Tests that compare list positions rely on calls piling up after that.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        Engine.Start(m_app);
        // MobileActivity's own InitApp makes it the app's context, as on a first start.
        Globals.IsInitializedApp = false;
        Globals.LaunchIntent = null;
    }

    private MobileActivity Open(Intent intent) {
        // setup() runs create, start and resume. Idle then runs what those steps posted, and the
        // clear leaves only the test's own calls.
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        Engine.Idle();
        Engine.calls.clear();
        return activity;
    }

    /**
     * Writes a picture one pixel high from (color, count) pairs. For example, (RED, 20, BLUE, 10,
     * BLACK, 10) gives a 40-pixel row: red at x 0-19, blue at 20-29 and black at 30-39.
     */
    static File Picture(String path, Bitmap.CompressFormat format, int... colorsAndCounts) throws Exception {
        int total = 0;
        for (int i = 1; i < colorsAndCounts.length; i += 2)
            total += colorsAndCounts[i];
        Bitmap bmp = Bitmap.createBitmap(total, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0, x = 0; i < colorsAndCounts.length; i += 2)
            for (int n = 0; n < colorsAndCounts[i + 1]; n++)
                bmp.setPixel(x++, 0, colorsAndCounts[i]);
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100; JPEG still alters pixels, while PNG keeps them.
        bmp.compress(format, 100, out);
        out.close();
        return file;
    }

    @Test
    public void importsWatchesFromLinksAndFiles() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.pages.put("/faces/sunrise.watch", "SUNRISE".getBytes());
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(server.Url("/faces/sunrise.watch")))).setup().get();
        String temp = Globals.TempFolder + "/.temp.watch";
        // The download runs off the main thread, so WaitFor polls for it. The empty text after "|"
        // is the id argument.
        assertEquals("ImportWatch:" + temp + "|", Engine.WaitFor("ImportWatch"));
        assertEquals("SUNRISE", SlideUtil.ReadFile(temp).trim());

        // The server answers an unknown path with a 404, which the app reports in a toast.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.Url("/faces/gone.watch"))));
        // Polls up to 100 times, 50 ms apart, for that toast.
        for (int i = 0; i < 100 && !ShadowToast.getTextOfLatestToast().startsWith("This watch"); i++) {
            Thread.sleep(50);
            Engine.Idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This watch cannot be imported using 1-step import"));
        server.Stop();
        // A watch page link maps to a download link that keeps the last path part, abc12.
        assertEquals("http://downloads.example/watches/abc12.watch", MobileActivity.CheckWatchMakerURL("https://getwatchmaker.com/watch/abc12"));

        Uri shared = Uri.parse("content://downloads/shared.watch");
        // Robolectric serves these bytes for the content URI.
        shadowOf(activity.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream("SHARED".getBytes()));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, shared));
        Engine.calls.clear();
        // The shared file is imported on the focus change, followed by CheckImportAPK.
        activity.onWindowFocusChanged(true);
        assertEquals(List.of("ImportWatch:" + temp + "|", "CheckImportAPK:"), Engine.Idle());
        assertEquals("SHARED", SlideUtil.ReadFile(temp).trim());
        // calls is not cleared, so the second focus change adds only one more CheckImportAPK.
        activity.onWindowFocusChanged(true); // nothing to import
        assertEquals(List.of("ImportWatch:" + temp + "|", "CheckImportAPK:", "CheckImportAPK:"), Engine.Idle());
    }

    @Test
    public void keyboardOverlayShowsTypesSearchesAndCloses() {
        MobileActivity activity = Open(new Intent());
        MyEditText editText = activity.findViewById(R.id.m_editText);
        // Taken before line numbers are turned on, as the base for comparing the gutter.
        int padding = editText.getPaddingLeft();
        // The expected top margin and selection come from the second argument, 20, and the end of
        // "hello", 5.
        MobileActivity.ShowKeyboard(10, 20, 300, 80, "hello", false, true, true, false, false, true, false);
        Engine.Idle();
        assertEquals(View.VISIBLE, editText.getVisibility());
        assertEquals(20, ((ViewGroup.MarginLayoutParams) editText.getLayoutParams()).topMargin);
        assertEquals(5, editText.getSelectionStart());
        MobileActivity.AddKeyboardText(" world");
        Engine.Idle();
        assertEquals("hello world", MobileActivity.GetKeyboardText());
        // The search action, the back key and the clear each add one engine call; the last four
        // entries below check them in that order.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MobileActivity.ClearKeyboardText();
        Engine.Idle();
        List<String> calls = Engine.calls.subList(Engine.calls.size() - 4, Engine.calls.size());
        assertEquals(List.of("KeyboardTextChanged:hello world", "KeyboardSearch:hello world", "EditTextClosed:", "KeyboardTextChanged:"), calls);

        // These arguments turn line numbers on, so the left padding grows past the saved value,
        // and the input type becomes a password variation.
        MobileActivity.ShowKeyboard(0, 0, 300, 200, "a\nb", true, false, false, false, true, false, true);
        Engine.Idle();
        assertTrue(editText.getPaddingLeft() > padding);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, editText.getInputType() & InputType.TYPE_MASK_VARIATION);
        MobileActivity.HideKeyboard(true, true);
        Engine.Idle();
        assertEquals(View.GONE, editText.getVisibility());
    }

    @Test
    public void inputBoxHandsTheTextToTheEngine() {
        Open(new Intent());
        MobileActivity.ShowInputBox("Name", "Your name", "Bob", false, false);
        Engine.Idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is the text field, filled in with the default.
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("Bob", edit.getText().toString());
        edit.setText("Alice");
        // The positive button passes the edited text to DialogOK, not the default.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("DialogOK:Alice"), Engine.Idle());
    }

    private void PickResult(MobileActivity activity, File file) {
        // Takes the picker intent that GetPhoto or GetPalette started and answers it with a file
        // URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Results are handled on this focus change, as the checks after PickResult show.
        activity.onWindowFocusChanged(true);
    }

    @Test
    public void photosAreCopiedOrSplitIntoFramesForTheEngine() throws Exception {
        MobileActivity activity = Open(new Intent());
        File jpg = Picture(Globals.DownloadFolder + "/photo.jpg", Bitmap.CompressFormat.JPEG, Color.RED, 40);
        // "N" yields one copied image: a new name in ImagesFolder ending in .jpg, with the same
        // length as the source.
        SlideUtil.GetPhoto("N");
        PickResult(activity, jpg);
        String call = Engine.Idle().get(0);
        String path = call.substring("GrabbedPhotoCallback:".length());
        assertTrue(call, path.startsWith(Globals.ImagesFolder + "/") && path.endsWith(".jpg"));
        assertEquals(jpg.length(), new File(path).length());

        com.madgag.gif.fmsware.AnimatedGifEncoder gif = new com.madgag.gif.fmsware.AnimatedGifEncoder();
        File gifFile = new File(Globals.DownloadFolder + "/anim.gif");
        gif.start(gifFile.getPath());
        // A 70 ms frame delay, which comes back first in the callback.
        gif.setDelay(70);
        for (int i = 0; i < 3; i++)
            gif.addFrame(new BufferedImage(8, 8, BufferedImage.TYPE_3BYTE_BGR));
        gif.finish();
        SlideUtil.GetPhoto("G");
        PickResult(activity, gifFile);
        Engine.Idle();
        SlideUtil.GetPhoto("G");
        PickResult(activity, jpg);
        // calls still holds the earlier JPEG callback. The GIF's result is at index 1, as
        // "GrabbedPhotoCallback:70|a`b`c" with frame names relative to ImagesFolder, and the JPEG
        // picked under "G" gives "not_gif" at index 2.
        List<String> calls = Engine.Idle();
        String[] frames = calls.get(1).substring("GrabbedPhotoCallback:70|".length()).split("`");
        assertEquals(3, frames.length);
        assertTrue(new File(Globals.ImagesFolder + "/" + frames[2]).exists());
        assertEquals("GrabbedPhotoCallback:not_gif", calls.get(2));
    }

    @Test
    public void paletteComesFromGalleryOrCameraPicture() throws Exception {
        MobileActivity activity = Open(new Intent());
        // 40 pixels: 20 red, 10 blue, 10 black. The expected palette lists red, then blue, and
        // leaves black out.
        File png = Picture(Globals.DownloadFolder + "/palette.png", Bitmap.CompressFormat.PNG, Color.RED, 20, Color.BLUE, 10, Color.BLACK, 10);
        SlideUtil.GetPalette(1);
        PickResult(activity, png);
        assertEquals(List.of("GotPaletteCallback:ff0000,0000ff"), Engine.Idle());

        // A fake camera app with an image-capture filter, so the capture intent resolves.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(dcim, "Camera").mkdirs();
        // Places the public DCIM folder inside the storage root the app sees.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        SlideUtil.GetPalette(2);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's file provider authority.
        assertEquals("live.wallpapers.hd.themes.backgrounds.provider", output.getAuthority());
        // Plays the camera: the photo is written to Globals.CameraFilePath before the result
        // arrives.
        Picture(Globals.CameraFilePath, Bitmap.CompressFormat.PNG, Color.GREEN, 5, Color.WHITE, 3);
        // The data is null because the photo is already at the output path.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        activity.onWindowFocusChanged(true);
        // Index 1, because the gallery palette from above is still in calls.
        assertEquals("GotPaletteCallback:00ff00,ffffff", Engine.Idle().get(1));
    }

    @Test
    public void videoPlaysRestartsAndHides() throws Exception {
        MobileActivity activity = Open(new Intent());
        // A missing file leaves the video view without a URI.
        MobileActivity.VideoPlay(Globals.MoviesFolder + "/none.mp4", 0, 0, 100, 100);
        Engine.Idle();
        RelativeLayout main = activity.findViewById(R.id.m_rlMain);
        // The VideoView is the child just before the progress bar in the main layout.
        VideoView video = (VideoView) main.getChildAt(main.indexOfChild(activity.findViewById(R.id.m_progressBar)) - 1);
        assertEquals(null, shadowOf(video).getVideoURIString());
        File mp4 = new File(Globals.MoviesFolder + "/v1.mp4");
        // An empty file is enough for the view to take its path and start.
        new FileOutputStream(mp4).close();
        MobileActivity.VideoPlay(mp4.getPath(), 0, 0, 100, 100);
        Engine.Idle();
        assertEquals(mp4.getPath(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        MobileActivity.VideoRestart();
        Engine.Idle();
        assertEquals(0, video.getCurrentPosition());
        MobileActivity.VideoHide();
        Engine.Idle();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void adsShowMoveHideAndTheInterstitialCloses() {
        MobileActivity activity = Open(new Intent());
        View clip = activity.findViewById(R.id.m_adClip);
        View small = activity.findViewById(R.id.m_adView1);
        // The second argument, 500, becomes the clip's top margin. The shown small ad is
        // m_adView1, while m_adView2 stays invisible.
        MobileActivity.ShowAd(0, 500, 320, 50, 4, true);
        Engine.Idle();
        assertEquals(View.VISIBLE, clip.getVisibility());
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.m_adView2).getVisibility());
        assertEquals(500, ((ViewGroup.MarginLayoutParams) clip.getLayoutParams()).topMargin);
        MobileActivity.PositionAd(9);
        MobileActivity.HideAd();
        MobileActivity.ShowInterstitial();
        // The three calls take effect when Idle drains the looper. The interstitial's only engine
        // call is OnInterstitialClosed.
        assertEquals(List.of("OnInterstitialClosed:"), Engine.Idle());
        // PositionAd's value becomes the small ad's margin, and HideAd leaves the clip invisible
        // rather than gone.
        assertEquals(9, ((ViewGroup.MarginLayoutParams) small.getLayoutParams()).topMargin);
        assertEquals(View.INVISIBLE, clip.getVisibility());
    }

    @Test
    public void lineNumbersSitOnTheirLines() {
        MobileActivity activity = Open(new Intent());
        MyEditText editText = activity.findViewById(R.id.m_editText);
        MobileActivity.ShowKeyboard(0, 0, 300, 200, "a\nb\nc", false, false, true, false, false, false, true);
        Engine.Idle();
        // A hidden cursor adds no ink to the picture.
        editText.setCursorVisible(false);
        // Measured and laid out by hand at 300×200, so the layout exists before drawing.
        editText.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        editText.layout(0, 0, 300, 200);
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        editText.draw(new android.graphics.Canvas(picture));
        // The bottom row of each number and of each letter: the baselines of the three lines
        // (the smaller numbers may round a row apart).
        List<Integer> numbers = new java.util.ArrayList<Integer>(), letters = new java.util.ArrayList<Integer>();
        // Columns left of the total left padding are the number gutter; the rest is the text.
        int gutter = editText.getTotalPaddingLeft();
        // Stops at row 198 because each row is compared with the one below it.
        for (int y = 0; y < 199; y++) {
            // A bottom row has ink with an empty row under it. For example, a digit spanning rows
            // 20-30 adds 30.
            if (Ink(picture, y, 0, gutter) && !Ink(picture, y + 1, 0, gutter))
                numbers.add(y);
            if (Ink(picture, y, gutter, 300) && !Ink(picture, y + 1, gutter, 300))
                letters.add(y);
        }
        assertEquals(3, letters.size());
        // For example, letters at 30, 60 and 90 pass with numbers at 31, 60 and 89.
        for (int i = 0; i < 3; i++)
            assertTrue(numbers + " " + letters, Math.abs(numbers.get(i) - letters.get(i)) <= 1);
    }

    /**
     * Any pixel other than 0xFFF6F6F6 counts as ink.
     */
    private static boolean Ink(Bitmap picture, int y, int from, int to) {
        for (int x = from; x < to; x++)
            if (picture.getPixel(x, y) != 0xFFF6F6F6)
                return true;
        return false;
    }

    @Test
    public void firstStartRestoresSettingsSchedulesOnceAndServesTheRest() {
        // Five entries: two "pref_" settings, two other keys and one with no separator.
        SlideUtil.WriteFile(SlideUtil.GetPath("/.temp/settings"), "pref_double_tap_action`none~app_premium`Y~pref_loc_update_interval`60~HasMadePurchase`Y~broken");
        MobileActivity activity = Open(new Intent());
        // Only the two "pref_" settings come back, in key order.
        assertEquals("pref_double_tap_action`none~pref_loc_update_interval`60", WatchManager.GetSettings());
        // The other keys were not stored, so both read their default.
        assertEquals("N N", SlideUtil.GetPrefString("app_premium", "N") + " " + SlideUtil.GetPrefString("HasMadePurchase", "N"));
        // The restore consumes the file.
        assertFalse(new File(SlideUtil.GetPath("/.temp/settings")).exists());
        assertFalse(SlideUtil.GetPrefString("install_time", "").isEmpty());
        assertTrue(MyLocationManager.m_lastRequestLocation > 0);
        AlarmManager alarms = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
        // Three alarms after the first start; a second start below keeps the count at three.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        // Makes the next Open initialize the app again.
        Globals.IsInitializedApp = false;
        activity = Open(new Intent());
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        MobileActivity.ShowProgressBar(true);
        // The wallpaper picker intent names WatchWallpaperService as the live wallpaper component,
        // as checked below.
        MobileActivity.LaunchWallpaperSelector();
        Intent picker = shadowOf(m_app).getNextStartedActivity();
        SlideUtil.GoToWebView();
        Engine.Idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.m_progressBar).getVisibility());
        assertEquals(new ComponentName(m_app, WatchWallpaperService.class), picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
        // Request code 4 with location granted makes the activity call GotGpsPermissions.
        activity.onRequestPermissionsResult(4, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(List.of("GotGpsPermissions:"), Engine.Idle());
    }
}
