/*
 * Robolectric tests for the static helpers in SlideUtil: app start-up, file and zip handling,
 * bundled assets, network requests and downloads, animated GIF building, intent launching,
 * preferences, text and drawing helpers, permissions, toasts and logging. setUp passes the
 * Robolectric application to Engine.Start before any SlideUtil call. Checks read the Globals
 * folders on disk, use Robolectric shadows, or read Engine.calls, which holds strings shaped
 * name:args for what SlideUtil sent back. Engine.WaitFor returns such a string by its name. Tests
 * clear Engine.calls between steps so each check reads only what the next call added.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.view.Gravity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SlideUtilTest {
    /**
     * The Robolectric application for the current test, set again in each setUp.
     */
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        // Started before every test so the calls SlideUtil makes back into the engine are recorded
        // in Engine.calls for the assertions.
        Engine.Start(m_app);
    }

    /**
     * Writes text to path in the platform default charset and returns the file; missing parent
     * folders are created first, and an existing file is replaced.
     */
    private static File Write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void initAppMakesFoldersIndexesAssetsAndReportsALoadError() throws Exception {
        // A pending load.txt holds an earlier load error; InitApp is expected to delete it and
        // report its text.
        Write(Globals.TempFolder + "/load.txt", "font missing\n");
        // Reset before InitApp so the checks below see a fresh start-up rather than an app already
        // marked as initialised.
        Globals.IsInitializedApp = false;
        SlideUtil.InitApp(m_app);
        assertTrue(new File(Globals.PreviewSmallFolder + "/.nomedia").exists());
        assertTrue(new File(Globals.TempFolder + "/.temp_export/fonts").isDirectory());
        assertFalse(new File(Globals.TempFolder + "/load.txt").exists());
        assertTrue(SlideUtil.AssetExists("watches/demo.watch"));
        assertEquals("1.0", Globals.VersionName);
        // The first recorded call is the native init; its arguments are joined by |, names inside
        // a list by backquotes, and the day and month name lists by tildes.
        String jni = Engine.calls.get(0);
        assertTrue(jni, jni.startsWith("jniInit:1|N|" + Globals.MainFolder + "|Sun`Mon`Tue`Wed`Thu`Fri`Sat~Sunday`"));
        assertTrue(jni.endsWith("~January`February`March`April`May`June`July`August`September`October`November`December"));
        // The topic subscription is seen as the first log line under that tag.
        assertEquals("topics [all_wp]", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        String report = "font missing|" + android.os.Build.MODEL;
        String sent = Engine.WaitFor("ExecuteUrlResult");
        // The report is base64 in the URL path, between /submit_error/ (14 characters, hence the
        // +14) and the last |, which starts the result text.
        String b64 = sent.substring(sent.indexOf("/submit_error/") + 14, sent.lastIndexOf('|'));
        // Decoded, it begins with the load error text, a | and the device model, then a backquote
        // before further fields.
        assertTrue(new String(Base64.getDecoder().decode(b64)).startsWith(report + "`"));
        assertTrue(sent, sent.startsWith("ExecuteUrlResult:load_error|http://www.clockapp.example/submit_error/") && sent.endsWith("|error"));
    }

    @Test
    public void filesAreCopiedListedMeasuredAndTrimmed() throws Exception {
        String dir = Globals.UsersFolder;
        Write(dir + "/a.png", "AAAA");
        Write(dir + "/b.TTF", "BB");
        Write(dir + "/c.txt", "C");
        SlideUtil.CopyFile(dir + "/a.png", Globals.ShareFolder + "/a2.png");
        assertEquals("AAAA", SlideUtil.ReadFile(Globals.ShareFolder + "/a2.png").trim());
        Write(Globals.ScriptsFolder + "/a.png", "A");
        Write(Globals.ScriptsFolder + "/c.txt", "C");
        new File(Globals.ScriptsFolder + "/lib").mkdir();
        // Only files whose extension is in the backquote-separated filter are kept (a.png but not
        // c.txt), along with subfolders such as lib, each after the leading ... entry.
        assertEquals("...`a.png`lib", SlideUtil.GetFileList(Globals.ScriptsFolder, ".png`.ttf"));
        // A missing folder still yields the ... entry on its own.
        assertEquals("...", SlideUtil.GetFileList("/no/such/x", ".png"));
        // Paths here are relative: users/a.png gives the 4 bytes written above, and
        // watches/demo.watch gives the 10-byte bundled asset; both come back as strings.
        assertEquals("4", SlideUtil.GetFileLength("users/a.png"));
        assertEquals("10", SlideUtil.GetFileLength("watches/demo.watch"));
        // The Raw variant takes a full path and gives 0 for a missing file.
        assertEquals("0", SlideUtil.GetFileLengthRaw(dir + "/none"));
        String listed = SlideUtil.ListFolder(dir);
        // The listing of the three files splits on | into four pieces.
        assertEquals(4, listed.split("\\|").length);

        // Ages run from a.png (oldest, 1000 ms) to c.txt (newest, 3000 ms), so the trimming order
        // is fixed.
        new File(dir + "/a.png").setLastModified(1000);
        new File(dir + "/b.TTF").setLastModified(2000);
        new File(dir + "/c.txt").setLastModified(3000);
        // The result fits a byte limit of 2, trimmed oldest first: the files total 7 bytes;
        // dropping a.png (4) leaves 3, still over; dropping b.TTF (2) leaves c.txt alone at 1
        // byte.
        SlideUtil.SetMaxFolderSize(dir, 2);
        assertEquals(List.of(false, false, true), List.of(SlideUtil.CheckFileExists(dir + "/a.png"), SlideUtil.CheckFileExists(dir + "/b.TTF"), SlideUtil.CheckFileExists(dir + "/c.txt")));
        // TouchFile moves the modified time to now, past the 3000 set above.
        SlideUtil.TouchFile(dir + "/c.txt");
        assertTrue(new File(dir + "/c.txt").lastModified() > 3000);
        // The folder is emptied, so ListFolder then gives an empty string.
        SlideUtil.DeleteFilesInFolder(dir);
        assertEquals("", SlideUtil.ListFolder(dir));
        SlideUtil.DeleteFile(Globals.ShareFolder + "/a2.png");
        assertFalse(SlideUtil.CheckFileExists(Globals.ShareFolder + "/a2.png"));

        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Decoding the saved PNG back gives the original 3-pixel width.
        SlideUtil.SavePicture(bmp, dir + "/p.png", Bitmap.CompressFormat.PNG);
        assertEquals(3, android.graphics.BitmapFactory.decodeFile(dir + "/p.png").getWidth());
    }

    @Test
    public void zipsAndUnzipsDroppingTheWrapperAndEscapingEntries() throws Exception {
        // The export staging folder gets one file at its top and one in a subfolder.
        String src = Globals.TempFolder + "/.temp_export";
        Write(src + "/watch.xml", "<watch/>");
        Write(src + "/images/bg.png", "PNG");
        String zip = Globals.ExportFolder + "/out.watch";
        SlideUtil.ZipFolder(src, zip);
        List<String> names = new ArrayList<String>();
        // Entry names are relative to the zipped folder, with / between folder and file.
        for (java.util.Enumeration<? extends ZipEntry> e = new java.util.zip.ZipFile(zip).entries(); e.hasMoreElements(); )
            names.add(e.nextElement().getName());
        assertTrue(names.toString(), names.contains("watch.xml") && names.contains("images/bg.png"));

        // A hand-built archive whose entries share one top folder, plus one entry that climbs out
        // with ../.
        String wrapped = Globals.TempFolder + "/wrapped.zip";
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(wrapped));
        for (String name : new String[] { "MyFace/watch.xml", "MyFace/images/a.png", "../evil.txt" }) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
            out.closeEntry();
        }
        out.close();
        String dest = Globals.TempFolder + "/.temp_import";
        // UnzipFile drops the shared MyFace folder, so its files land directly in dest, and the
        // ../ entry is not written beside dest.
        SlideUtil.UnzipFile(wrapped, dest);
        // Each entry's content is its own name, which shows which entry ended up at this path.
        assertEquals("MyFace/watch.xml", SlideUtil.ReadFile(dest + "/watch.xml").trim());
        assertTrue(new File(dest + "/images/a.png").exists());
        assertFalse(new File(Globals.TempFolder + "/evil.txt").exists());
    }

    @Test
    public void assetsAreIndexedExtractedAndMeasured() throws Exception {
        // The asset index is built first; the lookups below answer false or 0 for names that are
        // not bundled.
        SlideUtil.CheckAssetList();
        assertTrue(SlideUtil.AssetExists("watches/demo.watch"));
        assertFalse(SlideUtil.AssetExists("watches/none.watch"));
        assertEquals(10, SlideUtil.GetAssetLength("watches/demo.watch"));
        assertEquals(0, SlideUtil.GetAssetLength("fonts/none.ttf"));
        // The storage check is false before the asset has been extracted.
        assertFalse(SlideUtil.AssetExistsStorage("watches/demo.watch"));
        SlideUtil.ExtractAsset("watches/demo.watch", Globals.WatchesFolder + "/demo.watch");
        assertTrue(SlideUtil.AssetExistsStorage("wallpapers/demo.watch"));
        assertEquals("DEMO-WATCH", SlideUtil.ReadFile(Globals.WatchesFolder + "/demo.watch").trim());
    }

    @Test
    public void urlsAndDownloadsReachTheEngineAndWatch() throws Exception {
        // The loopback server answers the paths in its pages table at local URLs; the other paths
        // requested below come back as failures.
        LoopbackServer server = new LoopbackServer();
        server.pages.put("/api/news", "{\"new\":3}".getBytes());
        server.pages.put("/files/f.png", "PNGDATA".getBytes());
        WatchManager.MyGoogleApiClient();
        // The result is sent back as ExecuteUrlResult with the name, the URL and the body, joined
        // by |.
        SlideUtil.ExecuteUrl("news", server.Url("/api/news"), true);
        assertEquals("ExecuteUrlResult:news|" + server.Url("/api/news") + "|{\"new\":3}", Engine.WaitFor("ExecuteUrlResult"));
        Engine.calls.clear();
        // A path the server does not serve gives error in place of the body.
        SlideUtil.ExecuteUrl("gone", server.Url("/api/gone"), false);
        assertEquals("ExecuteUrlResult:gone|" + server.Url("/api/gone") + "|error", Engine.WaitFor("ExecuteUrlResult"));

        String save = Globals.ImagesFolder + "/f.png";
        Engine.calls.clear();
        // A download reports url|target|success|text; when saved to a file, the text part is
        // empty.
        SlideUtil.DownloadFile(server.Url("/files/f.png"), save, true);
        assertEquals("DownloadFileResult:" + server.Url("/files/f.png") + "|" + save + "|true|", Engine.WaitFor("DownloadFileResult"));
        assertEquals("PNGDATA", SlideUtil.ReadFile(save).trim());
        Engine.calls.clear();
        // With a target prefixed S:, the body comes back as the text part.
        SlideUtil.DownloadFile(server.Url("/api/news"), "S:news", false);
        assertEquals("DownloadFileResult:" + server.Url("/api/news") + "|S:news|true|{\"new\":3}", Engine.WaitFor("DownloadFileResult"));
        Engine.calls.clear();
        // A failed download reports false with empty text.
        SlideUtil.DownloadFile(server.Url("/files/none.png"), save, false);
        assertEquals("DownloadFileResult:" + server.Url("/files/none.png") + "|" + save + "|false|", Engine.WaitFor("DownloadFileResult"));
        server.Stop();
        // Of these downloads, only the file saved under the images folder shows in the watch log,
        // with the 7 bytes of PNGDATA.
        assertEquals(List.of("aw standin-watch data>download`images/f.png` (7 bytes)"), WatchLinkTest.WatchLog());

        Address one = new Address(Locale.US);
        one.setAddressLine(0, "10 Downing St");
        Address two = new Address(Locale.US);
        two.setAddressLine(0, "1 Main St");
        two.setAddressLine(1, "Springfield");
        // A reverse_geocode url with backquoted latitude and longitude is answered from the
        // geocoder, whose address list each round replaces.
        for (Address address : new Address[] { one, two }) {
            Engine.ShadowAddressGeocoder.addresses = List.of(address);
            Engine.calls.clear();
            SlideUtil.DownloadFile("reverse_geocode`51.5`-0.12", "", false);
            Engine.WaitFor("DownloadFileResult");
        }
        // calls.get(0) holds the second round's result, since calls were cleared each round; its
        // two address lines are joined by a space.
        assertEquals("DownloadFileResult:reverse_geocode`51.5`-0.12||true|reverse_geocoded`1 Main St Springfield", Engine.calls.get(0));
        // Run again with the one-line address, which comes back as that line alone.
        Engine.ShadowAddressGeocoder.addresses = List.of(one);
        Engine.calls.clear();
        SlideUtil.DownloadFile("reverse_geocode`51.5`-0.12", "", false);
        assertEquals("DownloadFileResult:reverse_geocode`51.5`-0.12||true|reverse_geocoded`10 Downing St", Engine.WaitFor("DownloadFileResult"));
    }

    @Test
    public void animatedGifIsBuiltFromTheTempFrames() throws Exception {
        // Two 6x4 frames, red then blue, are saved as frame1.png and frame2.png in the GIF temp
        // folder.
        for (int i = 1; i <= 2; i++) {
            Bitmap frame = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i == 1 ? Color.RED : Color.BLUE);
            FileOutputStream out = new FileOutputStream(Globals.TempGifFolder + "/frame" + i + ".png");
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        String gif = Globals.AnimatedGifFolder + "/anim.gif";
        // The comma list gives one delay per frame: 50 for frame1 and 80 for frame2, read back
        // below for frame index 1.
        SlideUtil.CreateAnimatedGif("50,80", gif);
        com.madgag.gif.fmsware.GifDecoder decoder = new com.madgag.gif.fmsware.GifDecoder();
        decoder.read(new FileInputStream(gif));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(80, decoder.getDelay(1));
        assertEquals(6, decoder.getFrame(0).getWidth());
        SlideUtil.CreateAnimatedGif("50,80,90", Globals.AnimatedGifFolder + "/short.gif"); // frame3 is missing
        // Three delays with only two frames on disk leave no GIF data; File.length is 0 whether
        // the file is empty or absent.
        assertEquals(0, new File(Globals.AnimatedGifFolder + "/short.gif").length());
    }

    @Test
    public void launchingAndSharingStartTheIntentsTheyBuild() throws Exception {
        // SlideUtil starts its intents from m_context, so an activity is put there for
        // shadowOf(activity) to list what was started.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideUtil.m_context = activity;
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.clock";
        shadowOf(m_app.getPackageManager()).installPackage(app);
        // A launcher activity is registered for the clock package so a launch by package name can
        // resolve it.
        ComponentName main = new ComponentName("com.example.clock", "com.example.clock.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // Packages are comma-separated; the missing first one is passed over and the installed one
        // is launched through its launcher activity.
        SlideUtil.LaunchActivity("Clock", "com.missing,com.example.clock");
        SlideUtil.LaunchActivity2("Camera", "android.media.action.STILL_IMAGE_CAMERA");
        SlideUtil.LaunchActivity("Clock", "com.example.clock", "com.example.clock.Main");
        SlideUtil.LaunchShortcut("Dial", "com.example.clock", "com.example.clock.Shortcut");
        SlideUtil.LaunchCalendarEvent(42);
        SlideUtil.OpenURL("https://example.com/help");
        // An empty link opens this app's own store page.
        SlideUtil.GoToGooglePlayLink("");
        SlideUtil.ShareContent("Face", "Look", "");
        SlideUtil.SendMail("friend@example.com", "Hi", "Body");
        SlideUtil.GiveFeedback();
        SlideUtil.UninstallDuplicate();
        SlideUtil.SetWallpaper("w3");
        List<String> started = new ArrayList<String>();
        // getNextStartedActivity returns the most recent intent first, so each is put at the front
        // to restore call order; each is recorded as its action plus the component class or,
        // lacking one, the data string.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            started.add(0, i.getAction() + " " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString()));
        // One intent for each of the twelve calls, in call order.
        assertEquals(List.of("android.intent.action.MAIN com.example.clock.Main", "android.media.action.STILL_IMAGE_CAMERA null",
                "android.intent.action.MAIN com.example.clock.Main", "android.intent.action.CREATE_SHORTCUT com.example.clock.Shortcut",
                "android.intent.action.VIEW content://com.android.calendar/events/42", "android.intent.action.VIEW https://example.com/help",
                "android.intent.action.VIEW market://details?id=" + m_app.getPackageName(), "android.intent.action.CHOOSER null",
                "android.intent.action.SEND null", "android.intent.action.SEND null", "android.intent.action.UNINSTALL_PACKAGE package:slide.watchFrenzy",
                "android.intent.action.VIEW market://details?id=slide.watchFrenzy.lwp"), started);
    }

    @Test
    public void mailGoesToTheAddressGiven() {
        // Feedback is started first, so with the most-recent-first order the mail to the given
        // address comes out before the support mail.
        SlideUtil.GiveFeedback();
        SlideUtil.SendMail("friend@example.com", "Hi", "Body");
        Intent mail = shadowOf(m_app).getNextStartedActivity();
        assertArrayEquals(new String[] { "friend@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { "support@clockapp.example" }, shadowOf(m_app).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void installedAppsAndActivitiesAreFound() {
        PackageInfo app = new PackageInfo();
        app.packageName = "slide.carFrenzy.free";
        shadowOf(m_app.getPackageManager()).installPackage(app);
        // An installed package whose name starts with the given one counts as installed, as
        // slide.carFrenzy.free does for slide.carFrenzy.
        assertTrue(SlideUtil.CheckAppInstalled("slide.carFrenzy"));
        assertFalse(SlideUtil.CheckAppInstalled("slide.watchFrenzy.premium"));
        assertFalse(SlideUtil.CheckAppInstalled("com.none"));
        ComponentName b = new ComponentName("com.b", "com.b.Main"), a = new ComponentName("com.a", "com.a.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registered b before a, so the order check below shows GetActivities sorts its result
        // rather than keeping registration order.
        for (ComponentName c : new ComponentName[] { b, a }) {
            shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(c, launcher);
        }
        String activities = SlideUtil.GetActivities(true);
        // Each entry appears as backquote, package, backquote, class.
        assertTrue(activities, activities.indexOf("`com.a`com.a.Main") < activities.indexOf("`com.b`com.b.Main"));
    }

    @Test
    public void preferencesTextAndDrawingHelpers() {
        // A null string is stored and later read back as empty, not as the default.
        SlideUtil.SetPrefString("s", null);
        SlideUtil.SetPrefLong("l", 5L);
        SlideUtil.SetPrefFloat("f", 1.5f);
        SlideUtil.SetPrefInt("i", 7);
        SlideUtil.SetPrefBool("b", true);
        assertEquals("", SlideUtil.GetPrefString("s", "x"));
        assertEquals(5L, SlideUtil.GetPrefLong("l", 0));
        assertEquals(1.5f, SlideUtil.GetPrefFloat("f", 0), 0);
        assertEquals(7, SlideUtil.GetPrefInt("i", 0));
        assertTrue(SlideUtil.GetPrefBool("b", false));
        // Reading a string key as an int gives the default instead of failing.
        assertEquals(9, SlideUtil.GetPrefInt("s", 9));

        // One character is dropped from the end of "a|b|", while the one-character "x" with count
        // 1 is returned unchanged rather than emptied.
        assertEquals("a|b", SlideUtil.TextRemoveChars("a|b|", 1));
        assertEquals("x", SlideUtil.TextRemoveChars("x", 1));
        // The arguments are start and length: 7 characters from index 2; at index 18 of a
        // 20-character string only the 2 left are returned.
        assertEquals("cdefghi", SlideUtil.StrSafeSubstring("abcdefghijklmnopqrst", 2, 7));
        assertEquals("samsung", SlideUtil.StrSafeSubstring("samsung electronics", 0, 7));
        assertEquals("st", SlideUtil.StrSafeSubstring("abcdefghijklmnopqrst", 18, 7));
        Globals.AppName = "Frenzy";
        // The watch wording becomes wallpaper wording and WatchMaker becomes Globals.AppName, in
        // the forms shown.
        assertEquals("Frenzy: Wallpapers, a wallpaper", SlideUtil.ReplaceText(m_app, "WatchMaker: Watches, a watchface"));
        // Named entities and decimal and hex character references are all decoded; &#65; and
        // &#x41; both give A.
        assertEquals("<a & 'b'> A A", SlideUtil.unescapeXML("&lt;a &amp; &apos;b&apos;&gt; &#65; &#x41;"));
        // The backquote and tilde, which serve as separators in engine strings, are removed.
        assertEquals("ab", SlideUtil.EscapeSimple("a`b~"));
        // The alpha byte is dropped, leaving six hex digits.
        assertEquals("336699", SlideUtil.ColorToHex(0xFF336699));
        // The result is a string with two decimals.
        assertEquals("3.14", SlideUtil.Round2DP(3.14159));
        // A 200x100 source in a 100x100 box is scaled by 0.5 to 100x50 and centred, leaving 25
        // above and below.
        RectF fit = SlideUtil.CenterRect(200, 100, new RectF(0, 0, 100, 100));
        assertEquals(new RectF(0, 25, 100, 75), fit);

        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // Text drawn left and top inside a rect starting at x=50 must leave every pixel left of 50
        // empty while inking some to the right.
        SlideUtil.DrawText(new Canvas(bmp), paint, "Hi", new Rect(50, 0, 100, 40), Gravity.LEFT, Gravity.TOP);
        boolean leftEmpty = true, rightInked = false;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 100; x++)
                if (bmp.getPixel(x, y) != 0) {
                    leftEmpty &= x >= 50;
                    rightInked = true;
                }
        assertTrue(leftEmpty && rightInked);
    }

    @Test
    public void windowPermissionsToastsAndLogs() {
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // The size comes back as width,height; the helper checks a positive width no larger than
        // the height.
        DisplayAssert(SlideUtil.GetWindowSize());
        SlideUtil.m_context = activity;
        // Without the permission, false is returned and a dialog is shown whose message turns the
        // | into a blank line.
        assertFalse(SlideUtil.CheckPermissions(Manifest.permission.READ_CALENDAR, "Calendar|please"));
        // Pending work is run before the dialog is looked up.
        Engine.Idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Calendar\n\nplease", shadowOf(dialog).getMessage().toString());
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Once granted, the call returns true.
        assertTrue(SlideUtil.CheckPermissions(Manifest.permission.READ_CALENDAR, "Calendar"));

        SlideUtil.ShowToast(R.string.gallery_match);
        Engine.Idle();
        assertEquals(m_app.getString(R.string.gallery_match), ShadowToast.getTextOfLatestToast());
        SlideUtil.AnalyticsRecordEvent("open", "w1");
        SlideUtil.CrashlyticsLog("step 1");
        SlideUtil.CrashlyticsSetString("watch", "w1");
        // The event is logged with its value under the eventId key.
        assertEquals("open {eventId=w1}", ShadowLog.getLogsForTag("Flurry").get(0).msg);
        // Log lines starting with on are filtered out, leaving the two entries these calls wrote,
        // the string pair as key=value.
        assertEquals(List.of("step 1", "watch=w1"), List.of(ShadowLog.getLogsForTag("Crashlytics").stream()
                .filter(l -> !l.msg.startsWith("on")).map(l -> l.msg).toArray()));
    }

    /**
     * Parses width,height from the string and checks 0 < width <= height.
     */
    private static void DisplayAssert(String size) {
        String[] wh = size.split(",");
        assertTrue(size, Float.parseFloat(wh[0]) > 0 && Float.parseFloat(wh[0]) <= Float.parseFloat(wh[1]));
    }
}
