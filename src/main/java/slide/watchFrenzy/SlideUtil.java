/*
 * Gathers the app's shared static helpers for the activities and the native engine. It sets up
 * folders, preferences and the native library, draws wrapped text, and copies, zips, lists and
 * decodes files. It also launches other apps and intents and posts notifications. Most methods
 * depend on the static m_context, so InitApp or QuickInitIfMissing must run before any preference,
 * asset or launch call. Background work such as URL fetches and downloads passes its results to
 * native callbacks through mGLView.queueEvent, so the native code runs on the GL thread. Lists
 * handed to native code are flat strings joined with backtick, tilde or pipe separators.
 */
package slide.watchFrenzy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import slide.watchFrenzy.util.Base64;

public class SlideUtil
{
    /**
     * Shared context for every static helper. It is set by InitApp or QuickInitIfMissing and never
     * cleared. Several methods cast it to Activity, so those work only when the stored context is
     * an Activity.
     */
    public static Context m_context;
    /**
     * GL view whose queueEvent runs callbacks on the render thread. When it is null,
     * PostNotificationSafe and ExecuteUrlResultSafe drop their results, while
     * DownloadFileResultSafe calls the native method directly.
     */
    public static Cocos2dxGLSurfaceView mGLView;
    /**
     * Scratch state reused by DrawText on every call. Because these fields are static, two threads
     * drawing at once would overwrite each other's alignment and offsets.
     */
    private static Layout.Alignment m_alignment;
    private static float m_offsetX;
    private static float m_offsetY;
    /**
     * Buffer size, 4096 bytes, for the notification preview download.
     */
    private final static int BUFFER_SIZE = 1024 * 4;
    /**
     * Read buffer size, 1024 bytes, used while zipping folders.
     */
    private static final int BUFFER = 1024;
    /**
     * Bundled asset paths of the form folder/name, filled by CheckAssetList. Only the keys are
     * read; the values are always empty strings.
     */
    private static Hashtable<String, String> m_assetList = new Hashtable<String, String>();

    /**
     * Light start-up for entry points that may run without InitApp. It stores the context only
     * when none is set yet, so a later call with a different context changes nothing.
     */
    public static void QuickInitIfMissing(Context context_)
    {
        if (m_context == null)
        {
            // This must be set before GetPrefString, which reads preferences through m_context.
            m_context = context_;

            if (MobileActivity.m_activity != null)
            {
            }

            // Reads the saved WearOS choice, defaulting to aw, before the watch manager is
            // initialised with it.
            Globals.WearOS = GetPrefString("WearOS", "aw");

            WatchManager.InitWearOS();
            MyLocationManager.OnCreate();
            WatchManager.RefreshSettingsQuick();
        }
    }
    
    /**
     * Native entry that hands device facts, folder paths and the i18n name lists to the engine.
     * InitApp calls it once, after folders, the asset index and version info are ready.
     */
    public static native void jniInit(int sdkVersion_, int storeNo_, String locale_,
                                      String versionName_, int versionCode_, float density_,
                                      float deviceSizeInches_, String IsFullVersion_, String pathMain_,
                                      String pathDownload_, String i18nData_, String androidId_,
                                      int adHeightInDP_);

    public static native boolean HasInitialized();

    /**
     * Formats with Locale.ENGLISH so the decimal separator is always a dot whatever the device
     * locale. For example, 3.14159 gives 3.14 and 2 gives 2.00.
     */
    public static String Round2DP(double number_)
    {
        return String.format(Locale.ENGLISH, "%.2f", number_);
    }

    /**
     * Converts density-independent pixels to pixels with Globals.DisplayMetrics, which InitApp
     * sets, so call it only after that. For example, 50 dp at density 2.0 gives 100 px.
     */
    public static int DPtoPX(int dp_)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_, Globals.DisplayMetrics));
    }

    /**
     * These overloads forward with zero extra offsets; the RectF form truncates each edge to int
     * before drawing.
     */
    public static void DrawText(Canvas canvas_, Paint paint_, String text_, RectF rectDraw_,
                                int alignH_, int alignV_)
    {
        DrawText(canvas_, paint_, text_, rectDraw_, alignH_, alignV_, 0, 0);
    }

    public static void DrawText(Canvas canvas_, Paint paint_, String text_, RectF rectDraw_,
                                        int alignH_, int alignV_, float offsetX_, float offsetY_)
    {
        DrawText(canvas_, paint_, text_, new Rect((int) rectDraw_.left, (int) rectDraw_.top,
                            (int) rectDraw_.right, (int) rectDraw_.bottom),
                            alignH_, alignV_, offsetX_, offsetY_);
    }

    public static void DrawText(Canvas canvas_, Paint paint_, String text_, Rect rectDraw_,
                                int alignH_, int alignV_)
    {
        DrawText(canvas_, paint_, text_, rectDraw_, alignH_, alignV_, 0, 0);
    }

    public static void DrawText(Canvas canvas_, Paint paint_, String text_, Rect rectDraw_,
                                int alignH_, int alignV_, float offsetX_, float offsetY_)
    {
        // Wraps text_ to the rectangle width with a StaticLayout, then translates the canvas so
        // the layout lands at the requested horizontal and vertical gravity. Rectangles 4 px wide
        // or narrower, and null text, draw nothing.
        if (rectDraw_.width() > 4 && text_ != null)
        {
            m_alignment = Layout.Alignment.ALIGN_NORMAL;

            // Horizontal gravity also sets the alignment inside the layout, because each wrapped
            // line must be centred or right-aligned within the box, not only the block as a whole.
            if (alignH_ == Gravity.CENTER)
                m_alignment = Layout.Alignment.ALIGN_CENTER;
            else if (alignH_ == Gravity.RIGHT)
                m_alignment = Layout.Alignment.ALIGN_OPPOSITE;

            // A spacing multiplier of 1 and extra spacing of 0 keep normal line height. The layout
            // width equals the rectangle width, so StaticLayout.getWidth returns that same width.
            StaticLayout staticLayout = new StaticLayout(text_, new TextPaint(paint_), rectDraw_.width(), m_alignment, 1, 0, false);

            m_offsetX = offsetX_;

            // Because the layout is as wide as the rectangle, the CENTER and RIGHT cases both come
            // out at about rect.left. For example, left 10 and width 100 give centerX 60 minus 50,
            // which is 10. Any other gravity value keeps only offsetX_.
            if (alignH_ == Gravity.LEFT)
                m_offsetX += rectDraw_.left;
            else if (alignH_ == Gravity.CENTER)
                m_offsetX += rectDraw_.centerX() - staticLayout.getWidth() / 2;
            else if (alignH_ == Gravity.RIGHT)
                m_offsetX += rectDraw_.right - staticLayout.getWidth();

            m_offsetY = offsetY_;

            // Vertical placement uses the wrapped text height. For example, a rectangle from 0 to
            // 200 with 60 px of centred text gives a top of 100 minus 30, which is 70.
            if (alignV_ == Gravity.TOP)
                m_offsetY += rectDraw_.top;
            else if (alignV_ == Gravity.CENTER)
                m_offsetY += rectDraw_.centerY() - staticLayout.getHeight() / 2;
            else if (alignV_ == Gravity.BOTTOM)
                m_offsetY += rectDraw_.bottom - staticLayout.getHeight();

            // save and restore undo the translate, so the caller's canvas matrix is unchanged
            // after drawing.
            canvas_.save();
            canvas_.translate(m_offsetX, m_offsetY);
            staticLayout.draw(canvas_);
            canvas_.restore();
        }
    }

    public static RectF CenterRect(int width_, int height_, RectF rect2_)
    {
        // Fits a width_ by height_ box inside rect2_, keeping its aspect ratio, and centres it in
        // the spare space.
        float offsetX = 0;
        float offsetY = 0;

        float width1 = (float)width_;
        float height1 = (float)height_;
        float width2 = rect2_.width();
        float height2 = rect2_.height();
        float width;
        float height;

        // When the source is wider than the target, widths are matched and the height shrinks. For
        // example, 200x100 into a 100x100 rect: 2 > 1, so width is 100, height 50, offsetY 25,
        // giving top 25 and bottom 75.
        if (width1 / height1 > width2 / height2)
        {
            width = width2;
            height = width2 * (height1 / width1);
        }
        else
        {
            height = height2;
            width = height2 * (width1 / height1);
        }

        offsetX = (rect2_.width() - width) / 2.0f;
        offsetY = (rect2_.height() - height) / 2.0f;

        return new RectF(rect2_.left + offsetX, rect2_.top + offsetY, rect2_.left + offsetX + width,
                                                                    rect2_.top + offsetY + height);
    }

    public static float SafeDivide(float top_, float bottom_)
    {
        // Guards only against a zero denominator, and then returns the numerator unchanged instead
        // of zero or infinity. For example, (5, 0) gives 5.
        return bottom_ != 0 ? top_ / bottom_ : top_;
    }

    public static void Sleep(int count_)
    {
        // An interrupt ends the sleep early and is swallowed, so the thread's interrupt flag is
        // not restored.
        try
        {
            Thread.sleep(count_);
        }
        catch (InterruptedException e)
        {
        }
    }

    // -------------
    // Data for i18n
    // -------------
    public static String GetI18NData()
    {
        // Builds four tilde-separated sections in the device default locale: short weekday names,
        // full weekday names, short month names and full month names. Within each section the
        // names are separated by backticks.
        String result = "";

        // The start date is a Sunday, so both weekday lists begin with Sunday.
        GregorianCalendar date = new GregorianCalendar(2014, Calendar.NOVEMBER, 9); // 9th November 2014 is Sunday
        SimpleDateFormat dateFormat;

        dateFormat = new SimpleDateFormat("EEE");

        for (int i = 0; i <= 6; i++)
        {
            result += dateFormat.format(date.getTime()) + "`";
            // The date keeps advancing after the first loop, so the second loop starts seven days
            // later, again on a Sunday.
            date.add(Calendar.DATE, 1);
        }

        // Drops the trailing backtick after the last name before adding the section separator.
        result = TextRemoveChars(result, 1) + "~";

        dateFormat = new SimpleDateFormat("EEEE");

        for (int i = 0; i <= 6; i++)
        {
            result += dateFormat.format(date.getTime()) + "`";
            date.add(Calendar.DATE, 1);
        }

        result = TextRemoveChars(result, 1) + "~";

        dateFormat = new SimpleDateFormat("MMM");

        // Uses day 1 of each month in a fixed year; the year only has to give a valid date.
        for (int i = 0; i <= 11; i++)
            result += dateFormat.format(new GregorianCalendar(2014, i, 1).getTime()) + "`";

        result = TextRemoveChars(result, 1) + "~";

        dateFormat = new SimpleDateFormat("MMMM");

        for (int i = 0; i <= 11; i++)
            result += dateFormat.format(new GregorianCalendar(2014, i, 1).getTime()) + "`";

        result = TextRemoveChars(result, 1);

        return result;
    }

    public static void InitApp(Context context_)
    {
        // Full start-up, run once per process and guarded by Globals.IsInitializedApp. The flag is
        // set only at the very end, so an exception part way through leaves it false and a later
        // call tries again.
        if (!Globals.IsInitializedApp)
        {
            m_context = context_;

            // Display metrics are cached globally for DPtoPX and GetDeviceSizeInches, and both are
            // called further down in this method.
            Globals.DisplayMetrics = context_.getResources().getDisplayMetrics();
            Globals.PkgName = context_.getApplicationContext().getPackageName();
            // Only the three listed package names count as full versions; every other package is
            // treated as the free build.
            Globals.IsFullVersion =  (Globals.PkgName.equals("slide.watchFrenzy.premium") || Globals.PkgName.equals("slide.watchFrenzy.amz") || Globals.PkgName.equals("slide.watchFrenzy.lwp"));

            if (!CheckFileExists(Globals.MainFolder))
            {
            }

            // EnsureDirectory uses mkdir, which creates one level only, so parents must come
            // before children. The main folder goes first, and TempFolder before its .temp_export
            // and .temp_import subfolders. Those in turn come before their fonts, sfx, images and
            // scripts folders.
            EnsureDirectory(Globals.MainFolder);
            EnsureDirectory(Globals.WatchesFolder);
            EnsureDirectory(Globals.ImagesFolder);

            if (!Globals.IsWP)
                EnsureDirectory(Globals.ImagesWFolder);

            EnsureDirectory(Globals.FontsFolder);
            EnsureDirectory(Globals.FontsBMFolder);
            EnsureDirectory(Globals.SfxFolder);
            EnsureDirectory(Globals.ScriptsFolder);
            EnsureDirectory(Globals.ExportFolder);
            EnsureDirectory(Globals.AnimatedGifFolder);
            EnsureDirectory(Globals.ShareFolder);
            EnsureDirectory(Globals.PreviewFolder);

            if (!Globals.IsWP)
            {
                EnsureDirectory(Globals.PreviewMiniFolder);
            }

            EnsureDirectory(Globals.PreviewSmallFolder);

            if (!Globals.IsWP)
            {
                EnsureDirectory(Globals.PreviewDimFolder);
            }

            EnsureDirectory(Globals.MapsFolder);
            EnsureDirectory(Globals.PacksFolder);
            EnsureDirectory(Globals.UsersFolder);
            EnsureDirectory(Globals.FeaturedFolder);

            if (Globals.IsWP)
                EnsureDirectory(Globals.MoviesFolder);

            if (!Globals.IsWP)
                EnsureDirectory(Globals.WallpaperBGFolder);

            EnsureDirectory(Globals.TempFolder);
            EnsureDirectory(Globals.TempGifFolder);
            EnsureDirectory(Globals.TempFolder + "/.temp_export");
            EnsureDirectory(Globals.TempFolder + "/.temp_export/fonts");
            EnsureDirectory(Globals.TempFolder + "/.temp_export/fonts_bm");
            EnsureDirectory(Globals.TempFolder + "/.temp_export/sfx");
            EnsureDirectory(Globals.TempFolder + "/.temp_export/images");
            EnsureDirectory(Globals.TempFolder + "/.temp_export/scripts");
            EnsureDirectory(Globals.TempFolder + "/.temp_import");
            EnsureDirectory(Globals.TempFolder + "/.temp_import/fonts");
            EnsureDirectory(Globals.TempFolder + "/.temp_import/fonts_bm");
            EnsureDirectory(Globals.TempFolder + "/.temp_import/sfx");
            EnsureDirectory(Globals.TempFolder + "/.temp_import/images");
            EnsureDirectory(Globals.TempFolder + "/.temp_import/scripts");

            // Empty .nomedia markers keep the media scanner from listing these image and preview
            // folders in galleries.
            EnsureNoMedia(Globals.ImagesFolder);

            if (!Globals.IsWP)
                EnsureNoMedia(Globals.ImagesWFolder);

            EnsureNoMedia(Globals.PreviewFolder);
            EnsureNoMedia(Globals.PreviewSmallFolder);

            if (!Globals.IsWP)
            {
                EnsureNoMedia(Globals.PreviewMiniFolder);
            }

            if (!Globals.IsWP)
            {
                EnsureNoMedia(Globals.PreviewDimFolder);
            }

            EnsureNoMedia(Globals.MapsFolder);
            EnsureNoMedia(Globals.FontsBMFolder);

            if (!Globals.IsWP)
                EnsureNoMedia(Globals.WallpaperBGFolder);

            EnsureNoMedia(Globals.UsersFolder);
            EnsureNoMedia(Globals.PacksFolder);

            // The asset index must be built before jniInit, so AssetExists answers correctly once
            // the engine starts asking for files.
            CheckAssetList();

            // Fills Globals.VersionName and Globals.VersionCode, which jniInit passes on next.
            GetVersionName(context_);

            // The locale is passed as language_country, for example en_US. The full-version flag
            // goes as Y or N, and the ad height is already converted from dp to px.
            jniInit(Build.VERSION.SDK_INT, Globals.StoreNo,
                    Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
                    Globals.VersionName, Globals.VersionCode, Globals.DisplayMetrics.density,
                    SlideUtil.GetDeviceSizeInches(),
                    Globals.IsFullVersion ? "Y" : "N",
                    Globals.MainFolder, Globals.DownloadFolder, GetI18NData(), Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID),
                    DPtoPX(getAdViewHeightInDP(m_context)));

            // subscribe to topics
            if (!Globals.PkgName.equals("slide.watchFrenzy.amz"))
            {
                // This variant initialises FirebaseApp explicitly before the topic subscription
                // below.
                if (Globals.IsLWPS)
                    FirebaseApp.initializeApp(m_context);

                // Wallpaper builds subscribe to all_wp; other builds use all for store 1 and
                // all_other for any other store.
                SubscribeTopic(Globals.IsWP ? "all_wp" : (Globals.StoreNo == 1 ? "all" : "all_other"));
            }

            // The saved WearOS choice picks the watch transport, as in QuickInitIfMissing.
            Globals.WearOS = GetPrefString("WearOS", "aw");
            WatchManager.InitWearOS();

            // A load.txt left in the temp folder marks a load failure from an earlier run.
            String tempLoadReport = Globals.MainFolder + "/.temp/load.txt";
            if (SlideUtil.CheckFileExists(tempLoadReport))
            {
                // send loading error report
                String report = ReadFile(tempLoadReport).trim() + "|" + Build.MODEL
                        + "`" + Build.DEVICE + "`" + Build.VERSION.SDK_INT + "`" + Globals.VersionName + "`" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                String url = "http://www.clockapp.example/submit_error/" + Base64.encode(report.getBytes());
                Log.d("dd", "cp1 send error report: " + url);
                ExecuteUrl("load_error", url, false);
                // Deleting the file right after queueing means each failure is reported once.
                // ExecuteUrl runs on its own thread, so the delete does not wait for the request.
                DeleteFile(tempLoadReport);
            }

            Globals.IsInitializedApp = true;
        }
    }

    public static void SubscribeTopic(String topic_)
    {
        // Subscription failures are swallowed so that a missing messaging setup never stops
        // start-up.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic_);
        } catch (Exception ex) {
        }
    }

    public static void UnsubscribeTopic(String topic_)
    {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic_);
        } catch (Exception ex) {
        }
    }

    public static int getAdViewHeightInDP(Context context_) {
        // Picks an ad height from the screen height in dp: under 400 gives 32, 400 to 720
        // inclusive gives 50, and anything larger gives 90. For example, 640 dp gives 50.
        int screenHeight = getScreenHeightInDP(context_);

        int adHeight = 0;

        if (screenHeight < 400) {
            adHeight = 32;
        } else if (screenHeight >= 400 && screenHeight <= 720) {
            adHeight = 50;
        } else {
            adHeight = 90;
        }

        return adHeight;
    }

    public static int getScreenHeightInDP(Context context_) {
        DisplayMetrics displayMetrics = context_.getResources().getDisplayMetrics();

        // Divides raw pixels by density; for example, 1920 px at density 3.0 is 640 dp.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        return Math.round(dpHeight);
    }

    // --------------------------
    // Launch wallpaper selector
    // --------------------------
    public static void LaunchWallpaperSelector(Context context_, String packageName_)
    {
        // On API 16 and above, opens the live-wallpaper preview for one service in the companion
        // package. Older versions open the generic chooser and then show a how-to toast.
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                // The component's package depends on IsWP; packageName_ is passed as the
                // component's class name.
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                        new ComponentName(Globals.IsWP ? "live.wallpapers.hd.themes.backgrounds" : "slide.watchFrenzy.lwp",
                                packageName_));
                context_.startActivity(intent);
            }
            else
            {
                context_.startActivity(new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));

                // The hint toast is posted through runOnUiThread, which needs an Activity, so a
                // plain context gets no hint.
                if ((context_ != null) && (context_ instanceof Activity))
                {
                    final Context context = context_;
                    ((Activity) context_).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            ToastSafe(context, R.string.wallpaper_how_to);
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as no activity handling the intent, falls back to an error toast.
            Log.d("dd", "cp1 a4 " + ex);

            ToastSafe(context_, R.string.wallpaper_how_to_error);
        }
    }

    // -----------
    // Show toast
    // -----------
    public static void ShowToast(final int textId_)
    {
        // Shows a long toast on the UI thread of MobileActivity.m_activity, so callers on
        // background or GL threads can use it. When no activity is stored, the call does nothing.
        try
        {
            if (MobileActivity.m_activity != null)
            {
                MobileActivity.m_activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastSafe(MobileActivity.m_activity, textId_);
                    }
                });
            }
        }
        catch (Exception ex)
        {
        }
        ;
    }

    public static void ShowToast(final String text_)
    {
        // Same as the resource-id form, but shows literal text.
        try
        {
            if (MobileActivity.m_activity != null)
            {
                MobileActivity.m_activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastSafe(MobileActivity.m_activity, text_);
                    }
                });
            }
        }
        catch (Exception ex)
        {
        }
        ;
    }

    public static void ToastSafe(Context context_, int textId_)
    {
        try
        {
            // Toast failures are swallowed so that showing a message never throws back into the
            // caller.
            Toast.makeText(context_, textId_, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex)
        {
        }
    }

    public static void ToastSafe(Context context_, String msg_)
    {
        try
        {
            Toast.makeText(context_, msg_, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex)
        {
        }
    }

    // Initialize
    public static void InAppBillingInit()
    {
        // Billing starts only outside the live-wallpaper build. Store 1 and store 3 each have
        // their own manager; any other store number does nothing. m_context is cast to Activity,
        // so it must be one.
        if (!Globals.IsLWP)
        {
            if (Globals.StoreNo == 1) {
                InAppBillingManager.Init((Activity)m_context);
            } else if (Globals.StoreNo == 3) {
                // Samsung In-App Billing
                InAppBillingSamsung.Init((Activity)m_context);
            }
        }
    }

    // --------------------------------
    // Get version name / etc
    // --------------------------------
    public static void GetVersionName(Context context_)
    {
        try
        {
            // Reads the package info twice. If the lookup fails, both globals keep their previous
            // values.
            Globals.VersionName = context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0).versionName;
            Globals.VersionCode = context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0).versionCode;
        }
        catch (Exception ex) {}
    }

    // -----------------
    // Ensure Directory
    // -----------------
    public static File EnsureDirectory(String path_)
    {
        // Creates only the last path level with mkdir and ignores its result. The File is returned
        // whether or not the directory now exists.
        File dir = new File(path_);

        // If doesn't exist create, do nothing if already exists   
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        return dir;
    }

    public static void EnsureNoMedia(String path_)
    {
        // Writes the marker only when it is absent, so an existing marker is never rewritten.
        String noMediaPath = path_ + "/.nomedia";

        if (!new File(noMediaPath).exists())
        {
            WriteFile(noMediaPath, "");
        }
    }

    // --------------------------------
    // Get device size in inches
    // --------------------------------
    public static float GetDeviceSizeInches()
    {
        // Works out the physical diagonal from pixel counts and the per-axis dpi. For example,
        // 1080x1920 at 420 dpi is about 2.57 by 4.57 inches, a 5.24-inch diagonal.
        float width = Globals.DisplayMetrics.widthPixels / Globals.DisplayMetrics.xdpi;
        float height = Globals.DisplayMetrics.heightPixels / Globals.DisplayMetrics.ydpi;

        return (float)Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
    }

    // -----------------
    // Set wallpaper mode
    // -----------------
    public static void SetWallpaper(String watchId_)
    {
        // Hands the watch id to the companion wallpaper package's MobileActivity in a new task. If
        // that package is missing, the user is sent to its store page instead.
        if (SlideUtil.CheckAppInstalled(m_context, "slide.watchFrenzy.lwp"))
        {
            Intent intent = new Intent();
            intent.setClassName("slide.watchFrenzy.lwp", "slide.watchFrenzy.MobileActivity");
            intent.putExtra("watchId", watchId_);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(intent);
        }
        else
        {
            SlideUtil.GoToGooglePlayLink("slide.watchFrenzy.lwp");
        }
    }

    // --------------------------------
    // Go to google page
    // --------------------------------
    public static void GoToGooglePlayLink(String packageName_)
    {

        // An empty name means this app's own listing.
        if (packageName_.equals(""))
        {
            packageName_ = Globals.PkgName;
        }

        // When a non-premium build points at the premium package, the web listing opens with
        // referrer parameters. Every other case uses a market URI, which needs an installed store
        // app to resolve.
        if (!Globals.PkgName.equals("slide.watchFrenzy.premium") && packageName_.equals("slide.watchFrenzy.premium"))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=slide.watchFrenzy.premium&referrer=utm_source%3DwatchFrenzy%26utm_medium%3Dupgrade"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            m_context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName_));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            m_context.startActivity(intent);
        }
    }

    // --------------------------------
    // Open URL
    // --------------------------------
    public static void OpenURL(String url_)
    {
        // Handles three cases. A fixed pseudo URL opens the companion watch manager app. The app's
        // social profile opens in the matching social app when it is installed, else in a browser.
        // Any other URL is opened with ACTION_VIEW.
        if (url_.equals("http://getgearapp"))
        {
            final String gearAppPkg = "com.samsung.android.app.watchmanager";

            if (SlideUtil.CheckAppInstalled(m_context, gearAppPkg))
            {
                // Compares the lowercased first seven characters of the manufacturer name against
                // a fixed value; shorter names are compared whole.
                String manu = SlideUtil.StrSafeSubstring(Build.MANUFACTURER, 0, 7).toLowerCase();

                // open samsung app store
                if (manu.equals("samsung"))
                {
                    SlideUtil.OpenURL("http://apps.samsung.com/gear/appDetail.as?appId=slide.watchFrenzy");
                }
                else
                {
                    // ask to locate
                    try {
                        // getLaunchIntentForPackage can return null. Then setFlags throws, and the
                        // catch falls back to the store page.
                        Intent intent = m_context.getPackageManager().getLaunchIntentForPackage(gearAppPkg);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        m_context.startActivity(intent);
                        ShowToast("Please search for WatchMaker");
                    } catch (Exception ex) {
                        SlideUtil.GoToGooglePlayLink(gearAppPkg);
                    }
                }
            }
            else
            {
                SlideUtil.GoToGooglePlayLink(gearAppPkg);
            }
        }
        else if (url_.contains("instagram.com/clockapp"))
        {
            Uri uri = Uri.parse("http://instagram.com/_u/clockapp");
            Intent insta = new Intent(Intent.ACTION_VIEW, uri);
            insta.setPackage("com.instagram.android");

            // Checks that some activity handles the package-bound intent before starting it;
            // otherwise the plain web address is opened.
            if (isIntentAvailable(m_context, insta))
            {
                m_context.startActivity(insta);
            }
            else
            {
                m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/clockapp")));
            }
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            m_context.startActivity(intent);
        }
    }

    public static String StrSafeSubstring(String text_, int start_, int length_)
    {
        // The result is length_ characters from start_; for example, a 20-character name with
        // (2, 7) gives characters 2 to 8. A text shorter than start_ + 1 comes back unchanged.
        if (text_.length() >= start_ + 1 + length_)
        {
            text_ = text_.substring(start_, start_ + length_);
        }
        else if (text_.length() >= start_ + 1)
        {
            text_ = text_.substring(start_);
        }

        return text_;
    }

    private static boolean isIntentAvailable(Context ctx, Intent intent)
    {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity would resolve to.
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    // ---
    // Go to
    // ---
    public static void GoToWebView()
    {
        // Starts WebViewActivity from m_context without FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when the context is not an Activity.
        Intent i = new Intent();
        i.setClass(m_context, WebViewActivity.class);
        m_context.startActivity(i);
    }

    // --------------------------------
    // Get prop string
    // --------------------------------
    public static String GetProp(String prop_)
    {
        String res = "";

        // Maps the placeholder tokens {aname} and {aman} to the device model and manufacturer; any
        // other token gives an empty string.
        if (prop_.equals("{aname}"))
            res = Build.MODEL;
        else if (prop_.equals("{aman}"))
            res = Build.MANUFACTURER;

        return res;
    }

    // --------------------------------
    // Preferences
    // --------------------------------
    public static String GetPrefString(String name_, String default_)
    {
        // All preference helpers use the same WatchFrenzy file in MODE_MULTI_PROCESS, so values
        // written by another process of the app are re-read. Any failure, such as m_context still
        // being null, returns default_.
        String result = default_;

        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            result = prefs.getString(name_, default_);
        }
        catch (Exception e)
        {
            Log.d("dd", "cp1 ex " + Stack2String(e));
        }

        return result;
    }

    public static long GetPrefLong(String name_, long default_)
    {
        // Works like the string getter, but failures are silent. A stored value of another type
        // makes getLong throw, and default_ is returned.
        long result = default_;

        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            result = prefs.getLong(name_, default_);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public static float GetPrefFloat(String name_, float default_)
    {
        float result = default_;

        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            result = prefs.getFloat(name_, default_);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public static int GetPrefInt(String name_, int default_)
    {
        int result = default_;

        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            result = prefs.getInt(name_, default_);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public static boolean GetPrefBool(String name_, boolean default_)
    {
        boolean result = default_;

        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            result = prefs.getBoolean(name_, default_);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public static void SetPrefString(String name_, String value_)
    {
        // Forwards with the shared m_context. The Context overload serves callers such as the
        // notification task, which may run while m_context is unset.
        SlideUtil.SetPrefString(m_context, name_, value_);
    }

    public static void SetPrefString(Context context_, String name_, String value_)
    {
        try
        {
            SharedPreferences prefs = context_.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            // A null value is stored as an empty string, so GetPrefString never returns null for a
            // key that was written.
            editor.putString(name_, value_ != null ? value_ : "");
            // commit writes synchronously before returning, so another process that reads right
            // afterwards sees the new value.
            editor.commit();
        }
        catch (Exception e)
        {
            Log.d("dd", "cp1 SetPrefString ex " + Stack2String(e));
        }
    }

    public static void SetPrefLong(String name_, long value_)
    {
        try
        {
            // Same write pattern as SetPrefString, but errors are swallowed without a log.
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(name_, value_);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    public static void SetPrefFloat(String name_, float value_)
    {
        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(name_, value_);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    public static void SetPrefInt(String name_, int value_)
    {
        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(name_, value_);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    public static void SetPrefBool(String name_, boolean value_)
    {
        try
        {
            SharedPreferences prefs = m_context.getSharedPreferences("WatchFrenzy", android.content.Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name_, value_);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    // ----------------------------
    // Remove chars from the end
    // ----------------------------
    public static String TextRemoveChars(String text_, int noCharsEnd_)
    {
        // Strips only when the text is strictly longer than the count. For example, (a|b|, 1)
        // gives a|b, but (x, 1) stays x. Callers use it to drop a trailing separator.
        String result = text_;

        if (result.length() > noCharsEnd_)
            result = result.substring(0, result.length() - noCharsEnd_);

        return result;
    }

    // --------------------------------
    // Log Exception
    // --------------------------------
    public static void LogException(String tag_, String extraInfo_, Throwable e_)
    {
        // Logs at debug level; without a throwable, only a fixed marker follows extraInfo_.
        if (e_ != null)
            Log.d(tag_, extraInfo_ + "\n" + Stack2String(e_));
        else
            Log.d(tag_, extraInfo_ + "\nException occurred");
    }


    // --------------------------------
    // Replace html entities
    // --------------------------------
    public static String unescapeXML(final String xml) {
        // Replaces every &name;, &#digits; or &#xhex; sequence. Numeric forms are parsed as code
        // units, so &#65; and &#x41; become A. Named forms come from the five built-in XML
        // entities, and unknown names such as &foo; are put back unchanged.
        Pattern xmlEntityRegex = Pattern.compile("&(#?)([^;]+);");
        // Unfortunately, Matcher requires a StringBuffer instead of a StringBuilder
        StringBuffer unescapedOutput = new StringBuffer(xml.length());

        Matcher m = xmlEntityRegex.matcher(xml);
        Map<String,String> builtinEntities = null;
        String entity;
        String hashmark;
        String ent;
        int code;
        while (m.find()) {
            ent = m.group(2);
            hashmark = m.group(1);
            if (hashmark != null && hashmark.length() > 0) {
                code = ent.startsWith("x") ? Integer.parseInt(ent.substring(1), 16) : Integer.parseInt(ent);
                entity = Character.toString ((char) code);
            } else {
                // The entity map is built lazily, only when a named entity is first met.
                if (builtinEntities == null) {
                    builtinEntities = buildBuiltinXMLEntityMap();
                }
                entity = builtinEntities.get(ent);
                if  (entity == null) {
                    // not a known entity - ignore it
                    entity = "&" + ent + ';';
                }
            }
            // quoteReplacement stops a dollar sign or backslash in the replacement from being read
            // as a group reference.
            m.appendReplacement(unescapedOutput, Matcher.quoteReplacement(entity));
        }
        // Copies the text after the last match; with no matches, the whole input is returned as
        // is.
        m.appendTail(unescapedOutput);
        return unescapedOutput.toString();
    }

    private static Map<String,String> buildBuiltinXMLEntityMap() {
        Map<String,String> entities = new HashMap<String,String>(10);
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("apos", "'");
        entities.put("quot", "\"");
        return entities;
    }

    // ----------------------
    // Text i18n replacement
    // ----------------------
    public static String ReplaceText(Context context_, String text_)
    {
        // Only wallpaper builds rewrite the text; otherwise the input is returned untouched, and
        // context_ is never read.
        String result = text_;

        if (Globals.IsWP)
        {
            // Longer words are replaced before their prefix Watch. Doing Watch first would turn
            // Watches into Wallpaperes and Watchface into Wallpaperface.
            result = result.replace("WatchMaker", Globals.AppName)
                           .replace("Watchface", "Wallpaper")
                           .replace("watchface", "wallpaper")
                           .replace("Watches", "Wallpapers")
                           .replace("watches", "wallpapers")
                           .replace("Watch", "Wallpaper")
                           .replace("watch", "wallpaper");
        }

        return result;
    }

    // ------------------
    // Get the stack dump
    // ------------------
    public static String Stack2String(Throwable e)
    {
        // Keeps the exception's first line plus only stack frames containing at slide., giving a
        // short trace of this app's own frames. Any failure returns a fixed marker string.
        String result = "";

        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String lines = sw.toString();
            int lineNo = 0;

            for (String line : lines.split("\n"))
            {
                if (lineNo == 0 || line.contains("at slide."))
                {
                    result = result + line + "\n";
                }

                lineNo++;
            }
        }
        catch (Exception ex2)
        {
            result = "bad stack2string";
        }

        return result;
    }

    // --------------------------------
    // Get path
    // --------------------------------
    public static String GetPath(String path_)
    {
        // Resolves path_ under the external storage root, inside a folder whose name depends on
        // IsWP; path_ should start with a slash.
        return Environment.getExternalStorageDirectory() + (Globals.IsWP ? "/BeautifulWallpapers" : "/BeautifulWatches") + path_;
    }

    public static String GetPathFromUri(Context context_, Uri uri_)
    {
        String result = null;

        try
        {
            // File URIs already carry a path. Other URIs are queried for the media DATA column,
            // giving null when the provider has no such row. Any exception also leaves null.
            if (uri_.toString().startsWith("file:"))
            {
                result = uri_.getPath();
            }
            else
            {
                String filePath = null;
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context_.getContentResolver().query(uri_, filePathColumn, null, null, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    
                    // The count test skips reading when the query returned no rows. A missing
                    // column gives index -1, the read then throws into the outer catch, and the
                    // result stays null.
                    if (cursor.getCount() >= 1 && cursor.getColumnCount() >= columnIndex + 1)
                    {
                        filePath = cursor.getString(columnIndex);
                    }

                    cursor.close();
                }

                result = filePath;
            }
        }
        catch (Exception ex) {}

        return result;
    }

    // -----------
    // Get photo
    // -----------
    public static void GetPhoto(String imageType_)
    {
        // Records the image type for the activity result handler, then opens the gallery picker
        // with REQUEST_PHOTO. If no activity accepts ACTION_PICK, the generic GET_CONTENT chooser
        // opens with the same code.
        Globals.ImageType = imageType_;

        try
        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            ((Activity)m_context).startActivityForResult(intent, Globals.REQUEST_PHOTO);
        }
        catch (Exception ex)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            ((Activity)m_context).startActivityForResult(intent, Globals.REQUEST_PHOTO);
        }
    }

    // ------------------------------------------------------
    // Get color according to palette
    // ------------------------------------------------------
    public static void GetPalette(int type_)
    {
        // Type 1 picks a gallery image with REQUEST_PALETTE_PHOTO. Type 2 takes a camera photo
        // with REQUEST_PALETTE_CAMERA into a new file shared through the FileProvider. Other types
        // do nothing.
        if (type_ == 1)
        {
            ShowToast(R.string.gallery_match);

            // Photos
            try
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((Activity)m_context).startActivityForResult(intent, Globals.REQUEST_PALETTE_PHOTO);
            }
            catch (Exception ex)
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity)m_context).startActivityForResult(intent, Globals.REQUEST_PALETTE_PHOTO);
            }
        }
        else if (type_ == 2)
        {
            ShowToast(R.string.camera_match);

            // --- take photo
            try
            {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // resolveActivity is null when no camera app exists; then nothing is launched and
                // no file is created.
                if (takePictureIntent.resolveActivity(m_context.getPackageManager()) != null)
                {
                    // createImageFile also stores the new file's path in Globals.CameraFilePath,
                    // so the result handler can find the photo.
                    Uri photoURI = FileProvider.getUriForFile(m_context,
                            "live.wallpapers.hd.themes.backgrounds.provider",
                            createImageFile());

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    ((Activity)m_context).startActivityForResult(takePictureIntent, Globals.REQUEST_PALETTE_CAMERA);
                }
            }
            catch (Exception ex)
            {
                Log.d("dd", "cp1 ex " + Stack2String(ex));
            }
        }
    }

    private static File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // A timestamped prefix plus the random part added by createTempFile gives a unique .jpg in
        // the DCIM Camera folder. createTempFile throws if that folder does not exist.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the camera photo
        Globals.CameraFilePath = image.getAbsolutePath();

        return image;
    }

    // ---------------------
    // Get image orientation
    // ---------------------
    public static int getOrientation(Context context_, Uri photoUri)
    {
        try {
            // Returns the stored rotation for a single matching row, and -1 when the query matches
            // any other number of rows. Any exception, including a null cursor, returns 0.
            Cursor cursor = context_.getContentResolver().query(photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

            if (cursor.getCount() != 1) {
                cursor.close();
                return -1;
            }

            cursor.moveToFirst();
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;

        } catch (Exception e) {
            return 0;
        }
    }

    // --------------------------------
    // Touch file - change last updated
    // --------------------------------
    public static void TouchFile(String filePath_)
    {
        try
        {
            // Updates the modification time by copying the file to a scratch file and back, so its
            // content stays the same. Every call uses the same TempFolder/temp.xml, so concurrent
            // calls would clash.
            File file = new File(filePath_);

            if (file.exists())
            {
                String tempPath = Globals.TempFolder + "/temp.xml";

                SlideUtil.CopyFile(filePath_, tempPath);
                SlideUtil.CopyFile(tempPath, filePath_);
            }
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 ex " + ex);
        }
    }

    // ---------------
    // Copy from URI
    // ---------------
    public static boolean CopyFile(Context context_, Uri uri_, String dst_)
    {
        // Reads through the content resolver, so any readable URI works. Returns true only after
        // every byte is copied and both streams are closed; any failure returns false.
        boolean copied = false;

        try
        {
            InputStream in = context_.getContentResolver().openInputStream(uri_);
            OutputStream out = new FileOutputStream(new File(dst_));

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream and, with a non-empty buffer, never returns 0, so
            // the > 0 test ends the loop only at the end.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();

            copied = true;
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 error " + ex);
        }

        return copied;
    }

    // ---------------
    // Copy a file
    // ---------------
    public static void CopyFile(String src_, String dst_)
    {
        // Overwrites dst_. Errors are only logged, so callers cannot tell a failed copy from a
        // good one.
        try
        {
            InputStream in = new FileInputStream(new File(src_));
            OutputStream out = new FileOutputStream(new File(dst_));

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 error " + ex);
        }
    }

    // --------------
    // Save picture
    // --------------
    public static void SavePicture(Bitmap bitmap, String filePath_, Bitmap.CompressFormat format_)
    {
        // JPEG is written at quality 85. Other formats get 100, which has no effect for lossless
        // PNG.
        SavePicture(bitmap, filePath_, format_, format_ == Bitmap.CompressFormat.JPEG ? 85 : 100);
    }

    public static void SavePicture(Bitmap bitmap, String filePath_, Bitmap.CompressFormat format_, int quality_)
    {
        try
        {
            // Errors are swallowed, so a failed write may leave a partial or empty file at
            // filePath_.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath_);
            bitmap.compress(format_, quality_, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception ex)
        {
        }
    }

    // --------------
    // Read file
    // --------------
    public static String ReadFile(String filePath_)
    {
        // Returns the text with the platform line separator after every line, including the last,
        // so callers often trim. A missing or unreadable file gives an empty string.
        StringBuilder contents = new StringBuilder();
        
        try
        {
            BufferedReader input = new BufferedReader(new FileReader(new File(filePath_)));
            try
            {
                String line = null; //not declared within while loop
                while (( line = input.readLine()) != null)
                {
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                }
            }
            finally
            {
                input.close();
            }
        }
        catch (Exception ex)
        {
        }

        return contents.toString();
    }

    // --------------
    // Write file
    // --------------
    public static void WriteFile(String filePath_, String text_)
    {
        try
        {
            // FileWriter truncates an existing file. Writing an empty string leaves a zero-length
            // file, which is how EnsureNoMedia makes its markers.
            FileWriter fstream = new FileWriter(filePath_);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(text_);
            out.close();
        }
        catch (Exception e)
        {
            Log.d("dd", "cp1 error " + e);
        }
    }

    // --------------
    // Delete file
    // --------------
    public static void DeleteFile(String filePath_)
    {
        try
        {
            // Directories are left alone, and deleting a missing path does nothing.
            if (new File(filePath_).isDirectory() == false)
                new File(filePath_).delete();
        }
        catch (Exception ex)
        {
        }
    }

    // ---
    // Del folder
    // ---
    public static void DeleteFilesInFolder(String folder_)
    {
        // Removes plain files at the top level only; subfolders and their contents stay. listFiles
        // is null for a missing folder, so nothing happens then.
        File[] files = (new File(folder_)).listFiles();

        if (files != null)
        {
            for (File file : files)
            {
                if (!file.isDirectory())
                    file.delete();
            }
        }
    }

    // -------------
    // List folder
    // -------------
    public static String ListFolder(String folder_)
    {
        // Returns top-level file names joined by pipes, in unspecified listFiles order. For
        // example, a.png and b.png give a.png|b.png; an empty or missing folder gives an empty
        // string.
        String results = "";

        File[] files = (new File(folder_)).listFiles();

        if (files != null)
        {
            for (File file : files)
            {
                if (!file.isDirectory())
                    results += file.getName() + "|";
            }
        }
        
        return TextRemoveChars(results, 1);
    }

    // --------------------------------
    // Set graphics quality watch
    // --------------------------------
    public static void SetGraphicsQualityWatch(String quality_)
    {
        // Stores the quality string that later reads of Globals.GraphicsQualityWatch see.
        Globals.GraphicsQualityWatch = quality_;
        Log.d("dd", "cp1 GraphicsQualityWatch = " + Globals.GraphicsQualityWatch);
    }

    // --------------
    // Check exists
    // --------------
    public static boolean CheckFileExists(String filePath_)
    {
        // True for both files and directories. Any exception, such as a null path, reports false.
        boolean result = false;

        try
        {
            result = new File(filePath_).exists();
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    // --------------------------------
    // Get the file size (can be asset)
    // --------------------------------
    public static String GetFileLength(String filePath_)
    {
        // Checks the bundled asset index first, then the same relative path under MainFolder. The
        // size is returned as a decimal string, and a missing file gives 0.
        String result = "0";

        try
        {
            if (AssetExists(filePath_))
            {
                result = GetAssetLength(filePath_) + "";
            }
            else
            {
                // Use absolute path
                final File file = new File(Globals.MainFolder + "/" + filePath_);
                result = file.exists() ? file.length() + "" : "0";
            }
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    // --------------------------------
    // Get the file length
    // --------------------------------
    public static String GetFileLengthRaw(String filePath_)
    {
        // Takes an absolute path, unlike GetFileLength, and never looks at assets.
        try
        {
            final File file = new File(filePath_);

            if (file.exists())
            {
                return file.length() + "";
            }
        }
        catch (Exception ex)
        {
        }

        return "0";
    }

    // ----------------------------------
    // Set maximum folder size in bytes
    // ----------------------------------
    public static void SetMaxFolderSize(String folder_, int maxSize_)
    {
        // Trims a folder to maxSize_ bytes by deleting its oldest files first. For example, three
        // 400-byte files with a 1000-byte limit total 1200. The oldest is deleted, leaving 800,
        // which is within the limit, so it stops.
        File[] files = (new File(folder_)).listFiles();

        if (files != null)
        {
            long sizeCurrent = 0;

            // The sum counts top-level entries only; a subfolder's length is not the size of its
            // contents.
            for (File file : files)
                sizeCurrent += file.length();

            if (sizeCurrent > maxSize_)
            {
                // use the date ordering
                ArrayList<MyFile> myFiles = new ArrayList<MyFile>();
                
                for (final File file : files)
                {
                    myFiles.add(new MyFile(file.getName(), file.lastModified()));
                }

                // Sorts by ascending last-modified time, so the loop below meets the oldest file
                // first.
                Collections.sort(myFiles, new Comparator<MyFile>() {
                    public int compare(MyFile o1, MyFile o2) {
                        return o1.LastModified.compareTo(o2.LastModified);
                    }});

                for (MyFile file : myFiles)
                {
                    String path = folder_ + "/" + file.FileName;
                    sizeCurrent -= new File(path).length();
                    // DeleteFile skips directories, yet their length is still subtracted, so a
                    // subfolder can end the loop early.
                    DeleteFile(path);
                    
                    if (sizeCurrent <= maxSize_)
                        return;
                }
            }
        }
    }

    // -------------------------------
    // Handle permissions for Android 6+
    // -------------------------------
    public static boolean CheckPermissions(String permissions_, final String rationale_)
    {
        // Takes a comma-separated list of permission names. Live-wallpaper builds and API levels
        // below 23 always report true. When a permission is missing, it returns false at once and
        // shows rationale_ on the main thread, with each pipe turned into a paragraph break. OK
        // then requests the missing ones with request code 1, the code GetPhoto and LaunchShortcut
        // also use.
        boolean IsAllowed = true;

        if (!Globals.IsLWP)
        {
            ArrayList<String> missingPermissions = new ArrayList<String>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                final String[] permissionList = permissions_.split(",");

                for (int i = 0; i < permissionList.length; i++)
                    if (m_context.checkSelfPermission(permissionList[i]) != PackageManager.PERMISSION_GRANTED)
                        missingPermissions.add(permissionList[i]);
            }

            if (missingPermissions.size() >= 1)
            {
                // The dialog must run on the main looper, and callers may be on another thread,
                // such as the GL thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // AlertDialog needs an Activity context, and the permission request also
                        // casts m_context to Activity.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_context);
                        alertDialogBuilder
                                .setMessage(rationale_.replace("|", "\n\n"))
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        ActivityCompat.requestPermissions((Activity)m_context, ToStringArray(missingPermissions, false), 1);
                                    }
                                })
                                .setNegativeButton("Cancel",null)
                                .create()
                                .show();
                    }});

                IsAllowed = false;
            }
        }

        return IsAllowed;
    }

    // --------------
    // Extract asset
    // --------------
    public static void ExtractAsset(String assetPath_, String filePath_)
    {
        try
        {
            // Copies a bundled asset to filePath_, overwriting any existing file. Failures are
            // silent and can leave a partial file.
            AssetManager assetManager = m_context.getAssets();

            InputStream in = null;
            OutputStream out = null;

            in = assetManager.open(assetPath_);
            out = new FileOutputStream(filePath_);

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int read;

            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);            }

            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

            Log.d("dd", "cp1 extracted " + filePath_);
        }
        catch (Exception ex)
        {
        }
    }

    // --------------------------------
    // Get asset length
    // --------------------------------
    public static long GetAssetLength(String assetPath_)
    {
        // Takes available() on the freshly opened asset stream as its size; a missing asset gives
        // 0.
        AssetManager assetManager = m_context.getAssets();
        long result = 0;

        try
        {
            InputStream in = assetManager.open(assetPath_);
            result = in.available();
            in.close();
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    // --------------------------------
    // Build the list of assets
    // --------------------------------
    public static void CheckAssetList()
    {
        // Indexes only these five asset folders and only their direct children, as folder/name
        // keys. Entries are added and never removed, so repeated calls change nothing.
        String[] paths = new String[] { "watches",
                                        "images",
                                        "fonts",
                                        "fonts_bm",
                                        "preview" };

        for (String folder : paths)
        {
            try
            {
                String[] list = m_context.getAssets().list(folder);

                if (list != null)
                {
                    if (list.length > 0)
                    {
                        for (String item : list)
                        {
                            m_assetList.put(folder + "/" + item, "");
                        }
                    }
                }
            }
            catch (Exception ex2)
            {
            }
        }
    }

    public static boolean AssetExists(String asset_)
    {
        // Answers from the index alone. It is false for everything until CheckAssetList has run,
        // and for any asset outside the indexed folders.
        return m_assetList.containsKey(asset_);
    }

    public static boolean AssetExistsStorage(String asset_)
    {
        boolean result = false;

        try
        {
            // Checks the same relative path in the main storage folder instead of the bundled
            // assets.
            result = new File(Globals.MainFolder + "/" + asset_).exists();
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    // --------------------------------
    // Get file list from storage
    // --------------------------------
    public static String GetFileList(String folder_, String extensions_)
    {
        // Builds a file-browser listing. Subfolders always appear; files appear only when their
        // name ends with one of the backtick-separated extensions. A ... entry is added when
        // folder_ is at least two characters long. Everything is sorted case-insensitively and
        // joined by backticks. For example, a folder holding Fonts and a.TTF, filtered by .ttf,
        // gives ...`a.TTF`Fonts.
        File folder = new File(folder_);
        File[] files = folder.listFiles();

        ArrayList<String> folders = new ArrayList<String>();
        
        // The ... entry goes through the sort too; a dot sorts before letters and digits, so it
        // normally ends up first.
        if (folder_.length() >= 2)
            folders.add("...");

        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory() || (!file.isDirectory() && TestExtensions(file.getName(), extensions_)))
                    folders.add(file.getName());
            }
        }

        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);

        String results = "";

        for (String strFolder : folders)
            results += strFolder + "`";

        if (results.length() >= 1)
            results = results.substring(0, results.length() - 1);

        return results;
    }

    public static boolean TestExtensions(String name_, String extensions_)
    {
        boolean matches = false;
        // Only the file name is lowercased, so extensions must be given in lowercase to match.
        String[] extensionList = extensions_.split("`");
        
        for (String extension : extensionList)
        {
            if (name_.toLowerCase().endsWith(extension))
            {
                matches = true;
                break;
            }
        }

        return matches;
    }

    // --------------------------------
    // Zip a folder
    // --------------------------------
    public static void ZipFolder(String folder_, String zipPath_)
    {
        // Writes every file below folder_ into a new zip at zipPath_, with paths relative to
        // folder_. Failures are only logged and may leave a partial zip.
        File sourceFile = new File(folder_);

        try
        {
            FileOutputStream dst = new FileOutputStream(zipPath_);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dst));
            ZipSubFolder(out, sourceFile, folder_);
            out.close();
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 error " + ex);
        }
    }

    /**
     * Zip a subfolder
     */
    private static void ZipSubFolder(ZipOutputStream out, File folder, String rootPath_) throws IOException
    {
        // Recurses into subfolders. Directories get no entries of their own, so empty folders are
        // not stored.
        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        FileInputStream fi = null;

        for (File file : fileList)
        {
            if (!file.isDirectory())
            {
                byte data[] = new byte[BUFFER];

                fi = new FileInputStream(file.getPath());
                origin = new BufferedInputStream(fi, BUFFER);

                // Stripping rootPath_ plus a slash makes entry names relative; for example, root
                // /a and file /a/images/x.png give images/x.png. rootPath_ therefore must not end
                // with a slash.
                String relativePath = file.getPath().replace(rootPath_ + "/", "");

                ZipEntry entry = new ZipEntry(relativePath);

                // The next putNextEntry call, or closing the stream, closes this entry.
                out.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1)
                {
                    out.write(data, 0, count);
                }

                origin.close();
            }
            else
            {
                ZipSubFolder(out, file, rootPath_);
            }
        }
    }

    // --------------------------------
    // Unzip a folder
    // --------------------------------
    public static void UnzipFile(String zipPath_, String folder_)
    {
        try
        {
            // Open the ZIP file
            ZipFile zfile = new ZipFile(new File(zipPath_));
            // Works in two passes. The first finds a wrapper folder in front of the watch file,
            // and the second extracts with that folder stripped. For example, an entry
            // MyFace/watch.xml sets the prefix to MyFace/, so MyFace/images/a.png is written as
            // images/a.png. Files at the zip root need no prefix.
            String[] testStrs = new String[] { "/watch.xml", "/watchface.json" };
            String prefixRemove = "";
            String rootPath = new File(folder_).getCanonicalPath() + File.separator;

            // search for bad folders
            for (Enumeration<? extends ZipEntry> entries = zfile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File entryFile = new File(folder_, entry.getName());

                // Only the first entry that contains a marker sets the prefix; later entries are
                // no longer tested.
                if (prefixRemove.length() == 0)
                {
                    for (String testStr : testStrs)
                    {
                        int posBad = entry.getName().indexOf(testStr);
                        
                        if (posBad != -1)
                        {
                            prefixRemove = entry.getName().substring(0, posBad + 1);
                            Log.d("dd", "cp1 bad prefix = " + prefixRemove);
                        }
                    }
                }
            }

            // Enumerate each entry
            for (Enumeration<? extends ZipEntry> entries = zfile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // replace removes the prefix wherever it occurs in the name, not only at the
                // start.
                File file = new File(folder_, entry.getName().replace(prefixRemove, ""));

                // skip entries that would end up outside the target folder
                if (!file.getCanonicalPath().startsWith(rootPath))
                    continue;

                // Directory entries are created with all their parents, and file entries create
                // their parent folder first, so extraction does not depend on entry order.
                if (entry.isDirectory()) {
                    // Assume directories are stored parents first then children.
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    InputStream in = zfile.getInputStream(entry);

                    try {
                        // The entry stream is closed in finally even if writing fails; the outer
                        // catch then stops the rest of the extraction.
                        copy(in, file);
                    } finally {
                        in.close();
                    }
                }
            }
            zfile.close();
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 error " + ex);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies until end of stream without closing either stream; the caller owns both.
        byte[] buffer = new byte[1024];

        while (true)
        {
            int readCount = in.read(buffer);

            if (readCount < 0)
                break;

            out.write(buffer, 0, readCount);
        }
    }

    public static void copy(InputStream in, File file) throws IOException
    {
        // Creates or truncates the file and always closes it, leaving the input stream to the
        // caller.
        OutputStream out = new FileOutputStream(file);

        try
        {
            copy(in, out);
        } finally
        {
            out.close();
        }
	}

    // ----------------------------
    // Post notification from thread
    // ----------------------------
    public static native void PostNotification(String name, String result, boolean forceMainThread);
    /**
     * Runs the native PostNotification on the GL thread through queueEvent. If no GL view is set,
     * the notification is dropped.
     */
    public static void PostNotificationSafe(String name_, String result_, final boolean forceMainThread_)
    {
        final String name = name_;
        final String result = result_;

        if (mGLView != null)
        {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    PostNotification(name, result, forceMainThread_);
                }
            });
        }
    }

    // -----------------------
    // Decode the animated gif
    // -----------------------
    public static String DecodeAnimatedGif(String path_)
    {
        // Splits a GIF into JPEG frame files. It returns the average delay in ms, a pipe, then the
        // frame file names joined by backticks, for example 80|a.jpg`b.jpg. Long animations are
        // thinned to fewer than 220 frames, and frames are resized or cropped before saving.
        String path = "";
        int noFramesAdded = 0;
        int delayTimeTotal = 0;

        try
        {
            GifDecoder gifDecoder = new GifDecoder();
            FileInputStream bIS = new FileInputStream(new File(path_));

            try
            {
                // Running out of memory while decoding is caught, so whatever frames were read can
                // still be used.
                gifDecoder.read(bIS);
            }
            catch (OutOfMemoryError ex)
            {
                Log.d("dd", "cp1 error");
            }

            // Longest side allowed when scaling: 1024 px in wallpaper builds and 512 px otherwise.
            // Wallpaper builds crop below instead of using it.
            float maxSizeAllowed = Globals.IsWP ? 1024f : 512f;
            Bitmap bitmap;
            Bitmap bitmap2;
            
            int noFrames = gifDecoder.getFrameCount();
            int noFramesSkip = 0;
            
            // Finds the smallest skip that brings the kept count below 220. For example, with 440
            // frames, skip 1 keeps 220, still too many; skip 2 keeps 146 and the loop stops, so
            // every third frame is kept.
            while (noFrames / (noFramesSkip + 1) >= 220)
            {
                noFramesSkip++;
            }

            Log.d("dd", "cp1 frames: " + noFrames + "," + noFramesSkip);
            
            for (int i = 0; i < noFrames; i++)
            {
                try
                {
                    // The total covers every frame, skipped ones included. Dividing it by the kept
                    // count later lengthens each kept frame, so the animation keeps about its
                    // original length.
                    delayTimeTotal += gifDecoder.getDelay(i);
                }
                catch (Exception ex3)
                {
                }
            }
                    
            for (int i = 0; i < noFrames; i++)
            {
                try
                {
                    bitmap = gifDecoder.getFrame(i); // i is counter you set during loop.
                    float maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());

                    if (Globals.IsWP)
                    {
                        // crop to a 9:16 portrait frame
                        float sX = Math.min(600, bitmap.getHeight());
                        float sW = 9 * sX / 16;
                        int width = Math.round(sW);
                        int height = Math.round(sX);
                        bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap2);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));

                        float widthOld = bitmap.getHeight() * (9f / 16f);
                        float leftOld = ((float)bitmap.getWidth() - widthOld) * 0.5f;

                        canvas.drawBitmap(bitmap, new Rect(Math.round(leftOld), 0, Math.round(leftOld + widthOld), bitmap.getHeight()), new RectF(0, 0, sW, sX), null);
                    }
                    else if (maxSize > maxSizeAllowed)
                    {
                        // Scales the frame down so its longer side becomes maxSizeAllowed; for
                        // example, 800x600 with a 512 limit gives 512x384.
                        float scale = maxSizeAllowed / maxSize;

                        bitmap2 = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale),
                                (int) (bitmap.getHeight() * scale), true);
                    }
                    else
                    {
                        bitmap2 = bitmap;
                    }

                    // Each frame goes to a fresh path from WatchManager.GetImagePathExt, and only
                    // its file name is added to the result.
                    String imagePath = WatchManager.GetImagePathExt(".jpg");

                    FileOutputStream out = new FileOutputStream(imagePath);
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                    try
                    {
                        bitmap2.recycle();
                    }
                    catch (Exception ex2)
                    {
                    }

                    // Both bitmaps are recycled right after saving, to limit memory while many
                    // frames are processed.
                    if (bitmap != null)
                    {
                        try {
                            bitmap.recycle();
                        } catch (Exception ex2) {
                        }
                    }

                    path += imagePath.substring(imagePath.lastIndexOf("/") + 1) + "`";
                    noFramesAdded++;
                    // The skip applies only after a frame is saved; a frame that throws is not
                    // counted, and its neighbours are not skipped.
                    i += noFramesSkip;
                }
                catch (Exception ex)
                {
                }
            }

            try
            {
                bIS.close();
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception ex)
        {
        }

        if (path.length() >= 1)
            path = path.substring(0, path.length() - 1);

        // Falls back to 100 ms when the GIF reports no delays. For example, a total of 3000 ms
        // over 30 kept frames gives 100.
        int avgDelay = delayTimeTotal > 0 ? (int)(delayTimeTotal / (float)noFramesAdded) : 100;

        path = avgDelay + "|" + path;

        Log.d("dd", "cp1 added:" + noFramesAdded + ", delay:" + avgDelay);

        return path;
    }

    // ---------------------
    // Create animated gif
    // ---------------------
    public static void CreateAnimatedGif(String delays_, String filePath_)
    {
        try
        {
            // Builds a GIF from TempGifFolder/frame1.png to frameN.png, one frame per
            // comma-separated delay in delays_, and writes it to filePath_. The whole GIF is held
            // in memory until finish; a missing frame or a bad delay stops it silently.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            AnimatedGifEncoder en = new AnimatedGifEncoder();
            String[] tokens = delays_.split(",");
            int noFrames = tokens.length;

            en.start(bos);
            en.setRepeat(0);

            for (int i = 1; i <= noFrames; i++)
            {
                Bitmap bitmap = BitmapFactory.decodeFile(Globals.TempGifFolder + "/frame" + i + ".png", null);
                en.setDelay(Integer.parseInt(tokens[i - 1]));
                en.addFrame(bitmap);
                bitmap.recycle();
            }

            en.finish();

            try
            {
                FileOutputStream outStream = new FileOutputStream(filePath_);
                outStream.write(bos.toByteArray());
                outStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
        }
    }

    // ---
    // Get extension
    // ---
    public static String GetExtension(String filePath_)
    {
        // Looks for .gif anywhere in the path, not just at the end; everything else is treated as
        // jpg.
        return filePath_.contains(".gif") ? "gif" : "jpg";
    }

    public static String GetMimeType(String filePath_)
    {
        return filePath_.contains(".gif") ? "image/gif" : "image/jpeg";
    }

    // ------------------
    // Analytics - Flurry
    // ------------------
    public static void AnalyticsRecordEvent(String eventType_, String eventId_)
    {
        try
        {
            // Sends eventId_ as the only parameter, named eventId, of the given event; failures
            // are ignored.
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("eventId", eventId_);

            FlurryAgent.logEvent(eventType_, articleParams);
        }
        catch (Exception ex)
        {
        }
    }

    // ---------------------
    // Crashlytics
    // ---------------------
    public static void CrashlyticsLog(String log_)
    {
        // Unlike the analytics helper, these calls are not wrapped in try, so any error reaches
        // the caller.
        Crashlytics.log(log_);
    }

    public static void CrashlyticsSetString(String key_, String value_)
    {
        Crashlytics.setString(key_, value_);
    }

    // -----------------
    // Share Content
    // -----------------
    public static void ShareContent(String subject_, String text_, String filePath_)
    {
        try
        {
            // Shares text, optionally with one file. The file is first copied into ShareFolder
            // under a name built from a stored counter, after that folder is cleared. So only the
            // latest shared file is kept, and each share gets a new name. For example, counter 5
            // and x.gif give share5.gif, and the counter becomes 6.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject_);
            intent.putExtra(Intent.EXTRA_TEXT, text_);

            if (filePath_.length() >= 1)
            {
                long shareId = GetPrefLong("share_id", 1);
                String filePathNew = Globals.ShareFolder + "/share" + shareId + "." + SlideUtil.GetExtension(filePath_);
                SlideUtil.DeleteFilesInFolder(Globals.ShareFolder);
                SlideUtil.CopyFile(filePath_, filePathNew);
                Log.d("dd", "cp1 copy to " + filePathNew);
                SlideUtil.SetPrefLong("share_id", shareId + 1);

                // Prefers a MediaStore content URI and falls back to a file URI only when none can
                // be found or inserted.
                Uri uri = getImageContentUri(m_context, filePathNew);

                if (uri == null)
                    uri = Uri.fromFile(new File(filePathNew));

                Log.d("dd", "cp1 got " + uri);

                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType(GetMimeType(filePathNew));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
            {
                intent.setType("text/plain");
            }

            // NEW_TASK lets the chooser start even when m_context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(Intent.createChooser(intent, "Share ..."));
        }
        catch (Exception ex)
        {
        }
    }

    // --- Convert file path to content URI
    public static Uri getImageContentUri(Context context_, String filePath_)
    {
        // Looks up an existing image row by its file path. If there is none but the file exists,
        // it inserts a new row with the file's mime type. Returns null when neither works.
        Uri uri = null;

        Cursor cursor = context_.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[] { filePath_ }, null);

        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri =  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        else if (new File(filePath_).exists())
        {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.MIME_TYPE, GetMimeType(filePath_));
            values.put(MediaStore.Images.Media.DATA, filePath_);
            uri = context_.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null)
            cursor.close();

        return uri;
    }

    // Get seconds since epoch
    public static String SecondsSinceEpoch()
    {
        // Integer division drops the milliseconds.
        return "" + (System.currentTimeMillis() / 1000);
    }

    // ---
    // Send test notification
    // ---
    public static void SendTestNotification()
    {
         // Uses notification id 0, like every notification posted here, so it replaces whichever
         // one is showing.
         NotificationCompat.Builder mBuilder =
            (NotificationCompat.Builder) new NotificationCompat.Builder(m_context)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle("title")
                    .setContentText("text")
                    .setAutoCancel(true)
                    .setWhen(0)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX);

        NotificationManager mNotificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    // -------------------------------
    // Get date without time component
    // -------------------------------
    public static Date StripTime(Date date_)
    {
        // Zeroes the time fields in the default time zone, giving local midnight of the same day.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date_);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    // -----------------
    // Get activities
    // -----------------
    public static String GetActivities(boolean isActivities_)
    {
        // Lists launcher activities when isActivities_ is true, and shortcut creators otherwise.
        // Entries have the form label`package`class, are joined by tildes, and are sorted by label
        // ignoring case. Any error returns an empty string.
        String results = "";

        try
        {
            final PackageManager pm = m_context.getPackageManager();
            Intent intent;
            
            if (isActivities_)
            {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            else
            {
                intent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
            }

            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

            ArrayList<MyActivity> myActivities = new ArrayList<MyActivity>();

            for (ResolveInfo result : activities)
            {
                String packageName = result.activityInfo.applicationInfo.packageName;
                packageName += "`" + result.activityInfo.name;

                myActivities.add(new MyActivity(result.activityInfo.loadLabel(pm).toString(), packageName));
            }

            Collections.sort(myActivities, new Comparator<MyActivity>(){
                public int compare(MyActivity o1, MyActivity o2){
                    return o1.Name.compareToIgnoreCase(o2.Name);
                }});


            for (MyActivity myActivity : myActivities)
                results += myActivity.Name + "`" + myActivity.PackageName + "~";

            results = TextRemoveChars(results, 1);

            Log.d("dd", "cp1 " + results);
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 " + ex);
        }

        return results;
    }

    // --------------------------------
    // Launch activity
    // --------------------------------
    public static void LaunchActivity(String appName_, String packageNames_)
    {
        // Tries each comma-separated package in order and starts the first that has a launch
        // intent. The error toast appears only when none does, and empty input does nothing.
        if (m_context != null && packageNames_.length() > 0)
        {
            try
            {
                ShowToast("Launching " + appName_);

                final String[] packageNameList = packageNames_.split(",");

                for (String packageName : packageNameList)
                {
                    Intent intent = m_context.getPackageManager().getLaunchIntentForPackage(packageName);

                    if (intent != null)
                    {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        m_context.startActivity(intent);
                        return;
                    }
                }

                ShowToast("Error Launching " + appName_);
            }
            catch (Exception ex)
            {
                ShowToast("Error Launching " + appName_);
            }
        }
    }

    public static void LaunchActivity2(String appName_, String packageName_)
    {
        if (m_context != null)
        {
            try
            {
                ShowToast("Launching " + appName_);

                // packageName_ is used as the intent action, not as a package. The constructor
                // never returns null, so failures show up only through the catch.
                Intent intent = new Intent(packageName_);

                if (intent != null)
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    m_context.startActivity(intent);
                }
                else
                {
                    ShowToast("Error Launching " + appName_);
                }
            }
            catch (Exception ex)
            {
                ShowToast("Error Launching " + appName_);
            }
        }
    }

    public static void LaunchActivity(String appName_, String packageName_, String className_)
    {
        if (m_context != null && packageName_.length() > 0 && className_.length() > 0)
        {
            try
            {
                // Starts one specific activity by component in a new task, and logs any failure
                // with a trimmed stack.
                Intent intentLaunch = new Intent(Intent.ACTION_MAIN, null);
                intentLaunch.setComponent(new ComponentName(packageName_, className_));
                intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_context.startActivity(intentLaunch);
            }
            catch (Exception ex)
            {
                ShowToast("Error Launching " + appName_);
                Log.d("dd", "cp1 LaunchActivity ex " + packageName_ + "," + Stack2String(ex));
            }
        }
    }

    public static void LaunchShortcut(String scName_, String packageName_, String name_)
    {
        if (m_context != null && packageName_.length() > 0 && name_.length() > 0)
        {
            try
            {
                ShowToast("Launching " + scName_);

                // Asks the named component to create a shortcut. The result comes back to the
                // Activity with request code 1, so m_context must be an Activity.
                Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                shortcut.addCategory(Intent.CATEGORY_DEFAULT);
                shortcut.setComponent(new ComponentName(packageName_, name_));
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                if (shortcut != null)
                {
                    ((Activity)m_context).startActivityForResult(shortcut, 1);
                }
                else
                {
                    ShowToast("Error Launching " + scName_);
                }
            }
            catch (Exception ex)
            {
                ShowToast("Error Launching " + scName_);
            }
        }
    }

    // ---
    // Launch Calendar
    // ---
    public static void LaunchCalendarEvent(int eventId_)
    {
        if (m_context != null)
        {
            try
            {
                // Opens the event by its calendar provider id in a new task.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("content://com.android.calendar/events/" + eventId_));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_context.startActivity(i);
            }
            catch (Exception ex)
            {
                ShowToast("Error Launching Calendar Event");
            }
        }
    }

    // --- Color to hex
    public static String ColorToHex(int color_)
    {
        // Drops the alpha byte and formats six lowercase hex digits. For example, 0xFF336699 gives
        // 336699 and 0x0000000A gives 00000a.
        return String.format("%06X", (0xFFFFFF & color_)).toLowerCase();
    }

    // --- Escape Simple for JSON
    public static String EscapeSimple(String text_)
    {
        // Removes backticks and tildes, the separators used in the flat lists exchanged here, so a
        // value cannot split a list. null becomes an empty string.
        return text_ != null ? text_.replace("`", "").replace("~", "") : "";
    }

    // ---
    // Check app installed
    // ---
    public static boolean CheckAppInstalled(String packageName_)
    {
        // Uses the shared m_context.
        return CheckAppInstalled(m_context, packageName_);
    }

    public static boolean CheckAppInstalled(Context context_, String packageName_)
    {
        boolean result = false;

        // Has two special cases. In wallpaper builds the premium package is always reported
        // missing. slide.carFrenzy counts as installed if either its paid or its free package is
        // present.
        if (packageName_.equals("slide.watchFrenzy.premium") && Globals.IsWP)
        {
            // Premium is never reported as installed in the wallpaper app
            result = false;
        }
        else if (packageName_.equals("slide.carFrenzy"))
        {
            if (CheckAppInstalledRaw(context_, "slide.carFrenzy") ||
                CheckAppInstalledRaw(context_, "slide.carFrenzy.free"))
            {
                result = true;
            }
        }
        else
        {
            result = CheckAppInstalledRaw(context_, packageName_);
        }

        return result;
    }

    public static boolean CheckAppInstalledRaw(Context context_, String packageName_)
    {
        // getPackageInfo throws NameNotFoundException for a missing package, which is how the
        // false result arises.
        PackageManager pm = context_.getPackageManager();
        boolean result = false;

        try
        {
            if (pm.getPackageInfo(packageName_, 0) != null)
            {
                result = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return result;
    }

    public static void UninstallDuplicate()
    {
        // Opens the system uninstall prompt for the base slide.watchFrenzy package; the user still
        // has to confirm it.
        Uri packageUri = Uri.parse("package:slide.watchFrenzy");
        Intent uninstallIntent =
                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        m_context.startActivity(uninstallIntent);
    }

    // --------------------------------
    // Execute URL
    // --------------------------------
    public static void ExecuteUrl(String cmd_, String url_, boolean useCache_)
    {
        (new Thread(new ExecuteUrlRunnable(cmd_, url_, useCache_))).start();
    }

    /**
     * Background GET that passes the response body, or the word error on any failure, to the
     * native ExecuteUrlResult on the GL thread. The original command, URL and cache flag go along
     * with it.
     */
    static class ExecuteUrlRunnable implements Runnable
    {
        private String m_cmd;
        private String m_url;
        private boolean m_useCache;

        public ExecuteUrlRunnable(String cmd_, String url_, boolean useCache_)
        {
            m_cmd = cmd_;
            m_url = url_;
            m_useCache = useCache_;
        }

        @Override
        public void run()
        {
            try
            {
                // Backticks are percent-encoded as %60 before the connection opens; the callback
                // still gets the unencoded URL.
                HttpURLConnection conn = (HttpURLConnection) new URL(m_url.replace("`", "%60")).openConnection();
                conn.setRequestMethod("GET");

                InputStream in = conn.getInputStream();
                // Reads the whole body into memory and converts it with the platform default
                // charset.
                String result = readFullyAsString(in);
                in.close();

                SlideUtil.ExecuteUrlResultSafe(m_cmd, m_url, m_useCache, result);
            }
            catch (Exception ex)
            {
                Log.d("dd", "cp1 ExecuteURL error " + ex);
                SlideUtil.ExecuteUrlResultSafe(m_cmd, m_url, m_useCache, "error");
            }
        }
    }

    /**
     * Native receiver for ExecuteUrlRunnable results, reached only through ExecuteUrlResultSafe.
     */
    public static native void ExecuteUrlResult(String cmd, String url, boolean useCache, String result);

    public static String readFullyAsString(InputStream inputStream) throws IOException {
        return readFully(inputStream).toString();
    }

    private static ByteArrayOutputStream readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;

        while ((length = inputStream.read(buffer)) != -1)
        {
            baos.write(buffer, 0, length);
        }

        return baos;
    }

    public static void ExecuteUrlResultSafe(final String cmd_, final String url_, final boolean useCache_, final String result_)
    {
        // Unlike DownloadFileResultSafe, there is no direct call when the GL view is missing, so
        // the result is lost.
        if (mGLView != null)
        {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    ExecuteUrlResult(cmd_, url_, useCache_, result_);
                }
            });
        }
    }

    // --------------------------------
    // Download file
    // --------------------------------
    public static void DownloadFile(String url_, String savePath_, boolean sendToWear_)
    {
        (new Thread(new DownloadFileRunnable(url_, savePath_, sendToWear_))).start();
    }

    /**
     * Handles two kinds of request. A reverse_geocode`lat`lon pseudo URL is answered from the
     * Geocoder. Anything else is an HTTP GET whose body is saved to m_savePath or, when that path
     * starts with S:, passed on as text. Every outcome is reported through DownloadFileResultSafe
     * except exceptions, which are only logged.
     */
    static class DownloadFileRunnable implements Runnable
    {
        private String m_url;
        private String m_savePath;
        private boolean m_sendToWear;

        public DownloadFileRunnable(String url_, String savePath_, boolean sendToWear_)
        {
            m_url = url_;
            m_savePath = savePath_;
            m_sendToWear = sendToWear_;
        }

        @Override
        public void run()
        {
            try
            {
                if (m_url.startsWith("reverse_geocode`"))
                {
                    // Reverse geocode "reverse_geocode`lat`lon" to an address
                    String[] tokens = m_url.split("`");

                    // With fewer than three parts, or no address found, no result is sent at all.
                    if (tokens.length >= 3)
                    {
                        Geocoder geocoder = new Geocoder(m_context, Locale.getDefault());
                        Location location = new Location("");

                        location.setLatitude(Double.parseDouble(tokens[1]));
                        location.setLongitude(Double.parseDouble(tokens[2]));

                        List<Address> addressList = null;
                        // getFromLocation can block on network I/O; here it runs on the download
                        // thread and asks for one result.
                        addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        if (addressList != null && addressList.size() > 0)
                        {
                            final Address address = addressList.get(0);
                            String geoLookup = "";

                            if (address.getMaxAddressLineIndex() > 0)
                            {
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                                    geoLookup += address.getAddressLine(i) + " ";
                            }
                            else
                            {
                                try
                                {
                                    geoLookup += address.getAddressLine(0) + " ";
                                }
                                catch (Exception ex2)
                                {
                                }
                            }

                            Log.d("dd", "cp1 geoLookup = " + geoLookup);

                            // Drops the last character, which after the loop is the trailing
                            // space.
                            geoLookup = SlideUtil.TextRemoveChars(geoLookup, 1);

                            // The text is prefixed with reverse_geocoded and a backtick, so the
                            // receiver can tell it apart from downloaded content.
                            SlideUtil.DownloadFileResultSafe(m_url, m_savePath, true, "reverse_geocoded`" + geoLookup);
                        }
                    }
                }
                else
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(m_url);

                    // Execute the request
                    HttpResponse response = httpclient.execute(httpget);

                    // Examine the response status
                    int status = response.getStatusLine().getStatusCode();

                    // Get hold of the response entity
                    if (status == 200)
                    {
                        HttpEntity entity = response.getEntity();

                        if (!m_savePath.startsWith("S:"))
                        {
                            // Read bytes to file
                            BufferedInputStream bis = new BufferedInputStream(entity.getContent());
                            // Copies byte by byte through buffered streams, overwriting any
                            // existing file.
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(m_savePath)));

                            int inByte;
                            while ((inByte = bis.read()) != -1)
                                bos.write(inByte);

                            bis.close();
                            bos.close();

                            // Success is reported before the optional copy to the watch.
                            SlideUtil.DownloadFileResultSafe(m_url, m_savePath, true, "");

                            if (m_sendToWear)
                            {
                                // The watch receives the path relative to MainFolder.
                                String shortPath = m_savePath.replace(Globals.MainFolder + "/", "");
                                WatchManager.SendData("download", shortPath, "");
                            }
                        }
                        else
                        {
                            // Read it to string
                            SlideUtil.DownloadFileResultSafe(m_url, m_savePath, true, EntityUtils.toString(entity));
                        }
                    }
                    else
                    {
                        // Any status other than 200 reports failure with empty text.
                        SlideUtil.DownloadFileResultSafe(m_url, m_savePath, false, "");
                    }
                }
            }
            catch (Exception ex)
            {
                Log.d("dd", "cp1 DL error " + ex);
            }
        }
    }

    public static String[] ToStringArray(List<String> items_, boolean capitalizeFirst_)
    {
        // Copies the list in order, optionally capitalising the first letter of each item.
        String[] result = new String[items_.size()];

        for (int i = 0; i <= items_.size() - 1; i++)
            result[i] = capitalizeFirst_ ? SlideUtil.CapitalizeFirst(items_.get(i)) : items_.get(i);

        return result;
    }

    public static String CapitalizeFirst(String item)
    {
        // Empty items and items containing yyyy are returned unchanged; otherwise, for example,
        // monday becomes Monday.
        if (item.length() != 0 && !item.contains("yyyy"))
            return item.substring(0, 1).toUpperCase() + item.substring(1);

        return item;
    }

    /**
     * Native receiver for download and geocode results.
     */
    public static native void DownloadFileResult(String url, String savePath, boolean isSuccess, String text);
    public static void DownloadFileResultSafe(final String url_, final String savePath_, final boolean isSuccess_, final String text_)
    {
        // Without a GL view, the native callback runs directly on the calling worker thread.
        if (mGLView != null)
        {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    DownloadFileResult(url_, savePath_, isSuccess_, text_);
                }
            });
        }
        else
        {
            DownloadFileResult(url_, savePath_, isSuccess_, text_);
        }
    }

    // --------------------------------
    // Get window size
    // --------------------------------
    public static String GetWindowSize()
    {
        // Returns the short side, then the long side, as floats, for example 1080.0,1920.0. API 14
        // to 16 read raw sizes through reflection, and API 17 and above use getRealSize; both
        // include the system bars. If those calls fail, the smaller app-area metrics remain. Needs
        // MobileActivity.m_activity to be set.
        String result = "";
        WindowManager wm = (WindowManager)MobileActivity.m_activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        float realWidth = metrics.widthPixels;
        float realHeight = metrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            try{
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            }catch (Exception ex){
            }
        }
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            try{
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            }catch (Exception ex){
            }
        }

        result = Math.min(realWidth, realHeight) + "," + Math.max(realWidth, realHeight);
        return result;
    }

    // -----------------
    // Give feedback
    // -----------------
    public static void GiveFeedback()
    {
        try
        {
            // Prefills a support mail with model, device, SDK level, the saved watch name and the
            // app version, bound to one mail app package. If that app is missing, the exception is
            // swallowed and nothing opens.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@clockapp.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,"WatchMaker Feedback");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n-----" +
                    "\nPhone Model = " + Build.MODEL +
                    "\nPhone Code = " + Build.DEVICE +
                    "\nPhone SDK = " + Build.VERSION.SDK_INT +
                    "\nWatch = " + SlideUtil.GetPrefString("device", "") +
                    "\nWatchMaker Version = " + Globals.VersionName);
            sendIntent.setType("message/rfc822"); // or "text/plain");
            sendIntent.setPackage("com.google.android.gm");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(sendIntent);
        }
        catch (Exception ex)
        {
        }

    }

    // -----------------
    // Send mail
    // -----------------
    public static void SendMail(String sendTo_, String subject_, String text_)
    {
        try
        {
            // Uses the same fixed mail app package as GiveFeedback; failures are silent.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            if (sendTo_.length() >= 1)
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo_});

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject_);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text_);
            sendIntent.setType("message/rfc822"); // or "text/plain");
            sendIntent.setPackage("com.google.android.gm");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(sendIntent);
        }
        catch (Exception ex)
        {
        }
    }

    // --------------------------------
    // Schedule notification
    // --------------------------------
    public static void ScheduleNotificationStarter(int seconds_)
    {
        // Schedules the starter-pack notification for pack i18 and watch i18_1, seconds_ seconds
        // from now.
        ScheduleNotification(m_context, seconds_, "First Time Users Only", "Get 10 Starter Faces for only $1 !!", "i18", "i18_1");
    }

    // --- scheduled notifications for IAB
    public static void ScheduleNotification(Context context_, int seconds_, String title_, String text_, String packId_, String watchId_)
    {
        try
        {
            // Sets a one-shot RTC_WAKEUP alarm that broadcasts to MyAlarm with the title, text,
            // pack id and watch id. Nothing is scheduled for store number 2 or when the user has
            // turned notifications off. The delay is the request code, so alarms at different
            // delays stay side by side, while with FLAG_UPDATE_CURRENT a new schedule at the same
            // delay replaces the pending one, extras included.
            SharedPreferences prefs = context_.getApplicationContext().getSharedPreferences("WatchFrenzy", Context.MODE_PRIVATE);

            if (Globals.StoreNo == 2)
            {
                // Don't ever send Amazon notifications
                Log.d("dd", "cp1 ignore - not Google Play");
            }
            else if (prefs.getBoolean("receive_notifications", true) == false)
            {
                // Don't send notifications if switched off
                Log.d("dd", "cp1 ignore - switched off");
            }
            else
            {
                AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(m_context.ALARM_SERVICE);
                Intent intent = new Intent(m_context, MyAlarm.class);
                intent.putExtra("title", title_);
                intent.putExtra("text", text_);
                intent.putExtra("pack_id", packId_);
                intent.putExtra("watch_id", watchId_);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, seconds_, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP fires at a wall-clock time and wakes the device; for example, 3600
                // seconds fires an hour from now.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds_ * 1000), pendingIntent);
            }
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 ScheduleNotification ex " + SlideUtil.Stack2String(ex));
        }
    }

    public static void CancelNotification()
    {
        try
        {
            // Cancels id 0, the id every notification here uses.
            NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(m_context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        }
        catch (Exception ex)
        {
        }
    }

    public static void ShowNotification(Context context_, String title_, String text_, String packId_, String watchId_)
    {
        // A null or none pack id shows a plain notification that opens MobileActivity. Any other
        // pack id must pass several gates, and then a preview image loads in the background before
        // the notification is posted.
        Log.d("dd", "cp1 ShowNotification *" + packId_ + "*");

        try
        {
            if (packId_ == null || packId_.equals("none"))
            {
                // use standard intent
                Intent notificationIntent = new Intent(context_, MobileActivity.class);
                // CLEAR_TOP reuses an existing MobileActivity instead of stacking another, and
                // FLAG_ONE_SHOT lets the pending intent fire only once.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent intent = PendingIntent.getActivity(
                        context_,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context_)
                                .setSmallIcon(R.drawable.icon_notification)
                                .setContentTitle("\uD83D\uDD25 " + title_ + " \uD83D\uDD25") // Fire icons around the title
                                .setContentText(text_)
                                .setAutoCancel(true)
                                .setContentIntent(intent)
                                .setWhen(0)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setPriority(Notification.PRIORITY_MAX);

                NotificationManager mNotificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(0, mBuilder.build());
            }
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 ex ShowNotification " + SlideUtil.Stack2String(ex));
        }

        if (packId_ != null && !packId_.equals("none"))
        {
            try
            {
                SharedPreferences prefs = context_.getApplicationContext().getSharedPreferences("WatchFrenzy", Context.MODE_PRIVATE);

                // Gates in order: store number 2, notifications switched off, and starter pack i18
                // after a purchase. Then less than two hours since install (7,200,000 ms), and
                // less than eight hours since the last notification (28,800,000 ms). For example,
                // an install 90 minutes ago gives 5,400,000, which is under 7,200,000, so nothing
                // is shown.
                if (Globals.StoreNo == 2)
                {
                    // Don't ever send Amazon notifications
                    Log.d("dd", "cp1 ignore - Amazon store");
                    return;
                }
                else if (prefs.getBoolean("receive_notifications", true) == false)
                {
                    // Don't send notifications if switched off
                    Log.d("dd", "cp1 ignore - switched off");
                    return;
                }

                // Do not alarm if starter pack and already have
                if (packId_ != null && packId_.equals("i18") && prefs.getString("HasMadePurchase", "N").equals("Y"))
                {
                    Log.d("dd", "cp1 ignore - starter pack");
                    return;
                }

                // Do not alarm if just installed
                String installTime = prefs.getString("install_time", "");

                if (installTime.length() >= 1)
                {
                    try
                    {
                        // install_time is parsed as milliseconds; a value that does not parse
                        // skips this gate.
                        if (System.currentTimeMillis() - Long.parseLong(installTime) < 2 * 60 * 60 * 1000)
                        {
                            Log.d("dd", "cp1 install ignore - too soon");
                            return;
                        }
                    }
                    catch (Exception ex2)
                    {
                    }
                }

                // Do not alarm if sent recently
                String lastNotification = prefs.getString("last_notification", "");

                if (lastNotification.length() >= 1)
                {
                    try
                    {
                        if (System.currentTimeMillis() - Long.parseLong(lastNotification) < 8 * 60 * 60 * 1000)
                        {
                            Log.d("dd", "cp1 ignore - too soon");
                            return;
                        }
                    }
                    catch (Exception ex2)
                    {
                    }
                }
            }
            catch (Exception ex)
            {
                Log.d("dd", "cp1 ex ShowNotification " + SlideUtil.Stack2String(ex));
            }

            // An exception inside the gates falls through to here, so the notification is still
            // shown.
            new LoadBitmapAsyncTask(context_).execute(title_, text_, packId_, watchId_);
        }
    }

    /**
     * Fetches the pack preview off the main thread, then builds and posts a custom notification on
     * the main thread. It also records the time used by the eight-hour gate.
     */
    private static class LoadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap>
    {
        private String m_title;
        private String m_text;
        private String m_packId;
        private String m_watchId;
        /**
         * This field shadows SlideUtil.m_context, so the task works from a receiver's context even
         * while the shared one is unset.
         */
        private Context m_context;

        public LoadBitmapAsyncTask(Context context_)
        {
            m_context = context_;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            try
            {
                // Expects four parameters, in order: title, text, pack id and watch id.
                if (params.length > 0)
                {
                    Bitmap result = null;

                    m_title = params[0];
                    m_text = params[1];
                    m_packId = params[2];
                    m_watchId = params[3];

                    // local resource
                    if (m_watchId.equals("i18_1"))
                    {
                        Log.d("dd", "cp1 use local starter");
                        result = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.i18_1);
                    }
                    else
                    {
                        String filePath = Globals.MainFolder + "/preview_small/" + m_watchId + ".jpg";

                        // Only use files that stay inside the preview folder
                        String previewDir = new File(Globals.MainFolder + "/preview_small").getCanonicalPath() + File.separator;

                        // Resolving both paths canonically turns away watch ids such as ../x that
                        // would point outside preview_small. Such ids end with the bundled image
                        // in onPostExecute.
                        if (!new File(filePath).getCanonicalPath().startsWith(previewDir))
                        {
                            return null;
                        }

                        // Check if we have cached it
                        if (SlideUtil.CheckFileExists(filePath))
                        {
                            // A cached file that fails to decode is downloaded again and
                            // overwritten.
                            result = BitmapFactory.decodeFile(filePath);

                            if (result != null)
                            {
                                Log.d("dd", "cp1 use local");
                                return result;
                            }
                        }

                        // Download the file
                        URL url = new URL("http://s3.amazonaws.com/clockapp/watches/" + m_watchId + ".jpg");

                        Log.d("dd", "cp1 download " + m_watchId);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // A 5-second connect limit and a 10-second read limit keep a stalled
                        // server from holding the task forever.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(10000);

                        InputStream inputStream = connection.getInputStream();
                        // The download is saved into the cache before decoding, so later
                        // notifications for the same watch skip the network.
                        FileOutputStream outputStream = new FileOutputStream(filePath);

                        int bytesRead = -1;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        outputStream.close();
                        inputStream.close();

                        result = BitmapFactory.decodeFile(filePath);
                    }

                    return result;
                }
            }
            catch (Exception ex)
            {
                Log.d("dd", "cp1 ex MyAsyncBmpTask " + SlideUtil.Stack2String(ex));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap_)
        {
            // Any failure yields the bundled starter image, so the notification always has a
            // picture.
            if (bitmap_ == null)
            {
                bitmap_ = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.i18_1);
            }

            // getRoundedShape recycles its input, so bitmap_ must not be used after this line.
            Bitmap roundBtm = getRoundedShape(bitmap_);

            // Prepare intent
            Intent notificationIntent = new Intent(m_context, MobileActivity.class);

            // The pack id becomes the intent action, which tells MobileActivity which pack was
            // tapped.
            if (m_packId != null && m_packId.length() >= 1)
                notificationIntent.setAction(m_packId);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent intent = PendingIntent.getActivity(
                    m_context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Custom notification layout
            RemoteViews contentView = new RemoteViews(m_context.getPackageName(), R.layout.notification_layout);
            // The custom layout shows the round image, a prefixed title and the text. The standard
            // title and text are still set for views that ignore the custom content.
            contentView.setImageViewBitmap(R.id.m_ivImage, roundBtm);
            contentView.setTextViewText(R.id.m_tvTitle, "WatchMaker: " + m_title);
            contentView.setTextViewText(R.id.m_tvText, m_text);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(m_context)
                            .setSmallIcon(R.drawable.icon_notification)
                            .setLargeIcon(roundBtm)
                            .setContentTitle(m_title)
                            .setContentText(m_text)
                            .setAutoCancel(true)
                            .setContent(contentView)
                            .setContentIntent(intent)
                            .setWhen(0)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_MAX);

            // Id 0 replaces any other notification posted by these helpers.
            NotificationManager mNotificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());

            // Update that we have sent a notification
            SlideUtil.SetPrefString(m_context, "last_notification", System.currentTimeMillis() + "");

            // Analytics records the pack id of each posted notification.
            if (m_packId != null && m_packId.length() >= 1)
                SlideUtil.AnalyticsRecordEvent("notification", m_packId);
        }
    }

    // --------------------------------
    // Get bitmap with rounded borders
    // --------------------------------
    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage)
    {
        // Clips the image to the largest circle centred in it and returns a new ARGB bitmap with
        // transparent corners. For example, 100x80 gives a circle of radius 40 centred at (49.5,
        // 39.5). The input bitmap is recycled.
        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        scaleBitmapImage.recycle();

        return targetBitmap;
    }
}
