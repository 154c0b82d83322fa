/*
 * Hosts the Cocos2d-x game surface and links native game code to Android features: banner and
 * interstitial ads, an overlay edit text and input dialogs, photo import and palette extraction,
 * downloads of watch files from intent links, video playback and wallpaper pickers. Native code
 * calls the static methods, which move their work to the UI thread with runOnUiThread or a
 * main-looper Handler. Results go back through the ...Safe wrappers, which queue a native callback
 * on the GL thread with SlideUtil.mGLView.queueEvent and do nothing while that view is null. State
 * lives in static fields that onCreate fills (m_activity and the views), so onCreate must run
 * before any static entry point. Pending results are parked in static slots by onActivityResult
 * and onNewIntent, and onWindowFocusChanged delivers them.
 */
package slide.watchFrenzy;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class MobileActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate. The static entry points reach the UI thread through this field, so they
     * cannot work before onCreate has run.
     */
    public static MobileActivity m_activity;
    private static ProgressBar m_progressBar;
    private static VideoView m_videoView;
    /**
     * The three result slots below hold a value waiting to go to native code. Non-null means
     * pending; the GL-thread runnable that delivers a slot sets it back to null.
     */
    private static String m_imagePath = null;
    private static String m_palette = null;
    private static String m_watchId = null;
    private static MyEditText m_editText;
    /**
     * True only while ShowKeyboard sets text itself, so the TextWatcher does not send that preset
     * text back to native code as if the user had typed it.
     */
    private static boolean m_ignoreSetText = false;
    private static RelativeLayout m_adClip;
    /**
     * Points at whichever of the two banners ShowAd last chose. The load listeners reveal a banner
     * only while it is still current, so a late load of the other banner stays hidden.
     */
    private static AdView m_adViewCurrent;
    private static AdView m_adView1;
    private static AdView m_adView2;
    private static InterstitialAd m_interstitialAd;
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Shared between onNewIntent, CheckWatchMakerURL and the DownloadRunnable thread.
     * DownloadRunnable clears both after a successful import; m_importId is cleared for plain
     * links before a download starts.
     */
    private static String m_importId = "";
    private static String m_pathDownload = "";
    /**
     * Local file path taken from a view intent. onWindowFocusChanged consumes it and resets it to
     * "".
     */
    private static String m_pathImport = "";
    /**
     * Set on the first ShowAd call and not reset anywhere in this class. CheckVideoView reads it
     * to choose a larger top margin for the video.
     */
    private static boolean m_shownAd = false;

    static {
        // Loads the native "game" library when the class is first used, so the native methods
        // declared here can be bound before any of them is called.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY");

        // The package name alone decides the live-wallpaper build flag. onNewIntent reads it to
        // decide whether a "watchId" extra is accepted.
        Globals.IsLWPS = getApplicationContext().getPackageName().equals("slide.watchFrenzy.lwp");
        SlideUtil.InitApp(this);
        m_activity = this;

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        Cocos2dxHelper.init(this, this);

        setContentView(R.layout.main);

        // The GL view is stored in SlideUtil, and every ...Safe wrapper checks that field before
        // queueing work.
        SlideUtil.mGLView = (Cocos2dxGLSurfaceView)findViewById(R.id.game_gl_surfaceview);
        m_progressBar = (ProgressBar)findViewById(R.id.m_progressBar);

        // GLSurfaceView requires the client version to be set before a renderer is attached, so
        // this call comes before setCocos2dxRenderer.
        SlideUtil.mGLView.setEGLContextClientVersion(2);

        SlideUtil.mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());

        m_editText = (MyEditText)findViewById(R.id.m_editText);
        // Sends the whole current text to native code on each change. The "" + s concatenation
        // turns the CharSequence into a String snapshot before the change is queued on the GL
        // thread.
        m_editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!m_ignoreSetText)
                    KeyboardTextChangedSafe("" + s);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void afterTextChanged(Editable s) {}
        });
        // Only the search action is handled. It hides the soft keyboard but leaves the edit text
        // visible, then sends the text; other actions return false and get the default handling.
        m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HideKeyboard(false, true);
                    KeyboardSearchSafe("" + m_editText.getText());
                    handled = true;
                }
                return handled;
            }
        });

        // A settings file left in the temp folder is applied once and then deleted, so it is not
        // applied again on the next launch. An empty read is treated as nothing to apply.
        final String settingsPath = SlideUtil.GetPath("/.temp/settings");
        String settings = SlideUtil.ReadFile(settingsPath);
        if (settings.length() >= 1) {
            SettingsReceiver.SetSettings(settings);
            SlideUtil.DeleteFile(settingsPath);
        }

        MyLocationManager.OnCreate();
        SensorsManager.OnCreate();

        // The launch intent goes through the same handling as intents that arrive later.
        onNewIntent(getIntent());

        // A location request is made only while no latitude has been stored. The install time is
        // written once as a millisecond string and never overwritten here.
        if (SlideUtil.GetPrefString("location_lat", "").length() == 0)
            MyLocationManager.RequestLocation();
        if (SlideUtil.GetPrefString("install_time", "").length() == 0) {
            Log.d("dd", "cp1 set install time " + System.currentTimeMillis());
            SlideUtil.SetPrefString("install_time", "" + System.currentTimeMillis());
        }

        m_adClip = (RelativeLayout)findViewById(R.id.m_adClip);
        m_adView1 = (AdView)findViewById(R.id.m_adView1);
        m_adView2 = (AdView)findViewById(R.id.m_adView2);

        // The app counts as full version if any of three sources says so: the stored premium flag,
        // the premium package being installed, or the build flag. Ads are initialised only when
        // none of them is true.
        boolean fullVersion = (SlideUtil.GetPrefString("app_premium", "N").equals("Y") ||
                               SlideUtil.CheckAppInstalled("slide.watchFrenzy.premium") || Globals.IsFullVersion);
        if (!fullVersion)
            InitAds();

        // The three notifications are scheduled once per install for wallpaper builds. The
        // persisted flag stops later launches from scheduling them again.
        if (Globals.IsWP && !SlideUtil.GetPrefBool("HasScheduleNotifications", false)) {
            Log.d("dd", "cp1 schedule");
            SlideUtil.ScheduleNotification(this, 43200, "Daily new content was just added!", "See the New & Hot category.", "none", "");
            SlideUtil.ScheduleNotification(this, 140400, "Add motion to your screen with a new live wallpaper.", "Check now!", "none", "");
            SlideUtil.ScheduleNotification(this, 205200, "Freshen up!", "Check our new live wallpapers!", "none", "");
            SlideUtil.SetPrefBool("HasScheduleNotifications", true);
        }
    }

    public void InitAds()
    {
        // The application id is chosen from the wallpaper-build flag. The interstitial unit id
        // below follows the same choice.
        MobileAds.initialize(getContext(), Globals.IsWP ? "YOUR_ADMOB_APP_ID_WP" : "YOUR_ADMOB_APP_ID");
        // Banners start hidden in ShowAd. This listener reveals banner 1 only if it is still the
        // current banner when its ad finishes loading.
        m_adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (m_adView1 == m_adViewCurrent)
                    m_adView1.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {}
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdClosed() {}
        });
        // Same rule for banner 2. A banner that ShowAd has replaced since its request began stays
        // invisible.
        m_adView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (m_adView2 == m_adViewCurrent)
                    m_adView2.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {}
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdClosed() {}
        });

        // The interstitial is requested at init, so ShowInterstitial can show it as soon as the
        // load completes.
        m_interstitialAd = new InterstitialAd(this);
        m_interstitialAd.setAdUnitId(Globals.IsWP ? "YOUR_ADMOB_INTERSTITIAL_ID_WP" : "YOUR_ADMOB_INTERSTITIAL_ID");
        m_interstitialAd.loadAd(GetAdRequest());

        Log.d("dd", "cp1 int cache");

        // The listener is attached after loadAd. Its onAdLoaded only logs, so nothing is lost if
        // the first load finishes before this line.
        m_interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("dd", "cp1 int onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("dd", "cp1 int onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("dd", "cp1 int onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("dd", "cp1 int onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                Log.d("dd", "cp1 int onAdClosed");
                // A new interstitial is requested right after close, so the next ShowInterstitial
                // can find one loaded. Native code is then told the ad is gone.
                m_interstitialAd.loadAd(GetAdRequest());
                OnInterstitialClosedSafe();
            }
        });
    }

    /**
     * Queues the native close callback on the GL thread. It is reached only from onAdClosed, so
     * native code gets no callback when no ad was shown.
     */
    public static void OnInterstitialClosedSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {OnInterstitialClosed();}});}
    /**
     * y_ and height_ place and size the clip container; y2_ is the banner's top margin inside that
     * container; isSmall_ picks banner 1, otherwise banner 2.
     */
    public static void ShowAd(final int x_, final int y_, final int width_, final int height_, final int y2_, final boolean isSmall_) {
        // Set on the calling thread before the UI work runs, so CheckVideoView sees it even if the
        // posted runnable has not run yet.
        m_shownAd = true;
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_adClip.setVisibility(View.VISIBLE);

                    // Both banners are hidden first. The newly current one appears only when its
                    // onAdLoaded listener fires.
                    m_adView1.setVisibility(View.INVISIBLE);
                    m_adView2.setVisibility(View.INVISIBLE);
                    if (isSmall_)
                        m_adViewCurrent = m_adView1;
                    else
                        m_adViewCurrent = m_adView2;
                    // A fresh request is made on every ShowAd call, including when the same banner
                    // is chosen again.
                    m_adViewCurrent.loadAd(GetAdRequest());

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)m_adClip.getLayoutParams();
                    params.topMargin = y_;
                    params.height = height_;
                    m_adClip.setLayoutParams(params);

                    // This margin is applied to the banner itself, relative to the clip container
                    // that was just positioned.
                    params = (ViewGroup.MarginLayoutParams)m_adViewCurrent.getLayoutParams();
                    params.topMargin = y2_;
                    m_adViewCurrent.setLayoutParams(params);
                }
            });
        } catch (Exception ex) {
            Log.d("dd", "cp1 ShowAd ex " + SlideUtil.Stack2String(ex));
        }
    }
    /**
     * Hides only the container. The banners and m_adViewCurrent keep their state, and the next
     * ShowAd resets them.
     */
    public static void HideAd() {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_adClip.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception ex) {
            Log.d("dd", "cp1 HideAd ex " + SlideUtil.Stack2String(ex));
        }
    }
    /**
     * Moves the current banner to a new top margin. It does nothing until ShowAd has chosen a
     * banner. The null check runs on the calling thread, before the UI post.
     */
    public static void PositionAd(final int y_){
        try {
            if (m_adViewCurrent != null) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_adViewCurrent.getLayoutParams();
                        params.topMargin = y_;
                        m_adViewCurrent.setLayoutParams(params);
                    }
                });
            }

        } catch (Exception ex) {}
    }

    /**
     * The outer try covers posting to the UI thread. The inner try is needed because an exception
     * inside the runnable is thrown on the UI thread and would never reach the outer catch.
     */
    public static void ShowInterstitial(){
        try {
            Log.d("dd", "cp1 ShowInterstitial");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("dd", "cp1 ShowInterstitial1");
                        // An interstitial that is not ready is skipped with a log line only. No
                        // retry is made and no callback reaches native code.
                        if (m_interstitialAd.isLoaded()) {
                            Log.d("dd", "cp1 ShowInterstitial2");
                            m_interstitialAd.show();
                        } else {
                            Log.d("dd", "cp1 The interstitial wasn't loaded yet.");
                        }
                    } catch (Exception ex) {
                        Log.d("dd", "cp1 ShowInterstitial error " + SlideUtil.Stack2String(ex));
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("dd", "cp1 ShowInterstitial error " + SlideUtil.Stack2String(ex));
        }
    }

    /**
     * Every banner and interstitial request is built here with default settings, so request
     * options can be changed in one place.
     */
    public static AdRequest GetAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onNewIntent(Intent intent){
        // A stored launch intent takes the place of the delivered one. It is cleared at the end,
        // so later calls use their own intent.
        if (Globals.LaunchIntent != null)
            intent = Globals.LaunchIntent;

        try {
            // The watchId is kept only in the live-wallpaper build. onWindowFocusChanged later
            // passes it to SetWallpaper.
            if (intent != null && Globals.IsLWPS && intent.hasExtra("watchId"))
                m_watchId = intent.getStringExtra("watchId");
        } catch (Exception ex) {}

        try {
            // Any action other than VIEW is recorded in preferences. A VIEW action instead goes
            // through the import handling below.
            if (intent != null && intent.getAction() != null && intent.getAction().compareTo(Intent.ACTION_VIEW) != 0)
                SlideUtil.SetPrefString(this, "intent_action", intent.getAction());
        } catch (Exception ex) {}

        try {
            if (intent != null && intent.getAction() != null && intent.getAction().compareTo(Intent.ACTION_VIEW) == 0) {
                // For http(s) links, CheckWatchMakerURL returns a different string only when it
                // rewrote a share link and set m_importId, so the equals test tells the two cases
                // apart.
                if (intent.getScheme() != null && intent.getScheme().toLowerCase().startsWith("http")) {
                    m_pathDownload = intent.getData().toString();

                    String pathCheck = CheckWatchMakerURL(m_pathDownload);
                    if (!pathCheck.equals(m_pathDownload)) {
                        m_pathDownload = pathCheck;
                        new Thread(new DownloadRunnable()).start();
                    } else if (m_pathDownload != null && m_pathDownload.length() >= 1) {
                        m_importId = "";
                        // Other web links get no import id. Every "dl=0" becomes "dl=1"; for
                        // example, a link ending "?dl=0" is downloaded as "?dl=1".
                        m_pathDownload = m_pathDownload.replace("dl=0", "dl=1");
                        new Thread(new DownloadRunnable()).start();
                    }

                } else if (intent.getScheme() != null && intent.getScheme().equals("watchmakerface")) {
                    m_pathDownload = intent.getData().toString();
                    String searchFor = "watchmakerface://launch/";
                    int posFound = m_pathDownload.indexOf(searchFor);
                    if (posFound != -1) {
                        m_importId = m_pathDownload.substring(posFound + searchFor.length());
                        m_pathDownload = "http://downloads.example/watches/" + m_importId + ".watch";

                        new Thread(new DownloadRunnable()).start();
                    }
                } else {
                    // Other schemes are first resolved to a file path. When no path can be found,
                    // the data is copied to a temp file. If the copy fails, m_pathImport stays
                    // null, and onWindowFocusChanged turns that into "".
                    m_pathImport = SlideUtil.GetPathFromUri(this, intent.getData());
                    if (m_pathImport == null) {
                        String tempPath = Globals.TempFolder + "/.temp.watch";
                        if (SlideUtil.CopyFile(this, intent.getData(), tempPath))
                            m_pathImport = tempPath;
                    }
                }
            }
        } catch (Exception ex) {}
        Globals.LaunchIntent = null;
    }

    @Override
    public void onResume()
    {
        // Each observer started here has a matching stop in onPause. Keep the two lists in step
        // when adding a manager.
        super.onResume();
        SlideUtil.CrashlyticsLog("onResume");
        PhoneManager.ObserveBattery(this);
        PhoneManager.ObserveWifi(this);
        MyLocationManager.OnResume();
        SensorsManager.OnResume();
        CameraManager.OnResume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        SlideUtil.CrashlyticsLog("onPause");
        PhoneManager.UnObserveBattery(this);
        PhoneManager.UnObserveWifi(this);
        MyLocationManager.OnPause();
        SensorsManager.OnPause();
        CameraManager.OnPause();
    }
    /**
     * Follows redirects by hand, since automatic following is switched off. Only 303, 301 and 302
     * are followed, by recursion; any other code ends the walk. Each Location passes through
     * CheckWatchMakerURL, and a path starting with "/" is resolved against the current protocol
     * and host. On any exception the URL reached so far is returned.
     */
    public static URL getFinalURL(URL url) {
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            con.addRequestProperty("Referer", "https://www.google.com/");
            con.connect();
            int resCode = con.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_SEE_OTHER
                    || resCode == HttpURLConnection.HTTP_MOVED_PERM
                    || resCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = con.getHeaderField("Location");
                // A redirect without a Location header gives null here, which makes
                // CheckWatchMakerURL throw. The catch then returns the current URL.
                location = CheckWatchMakerURL(location);
                if (location.startsWith("/")) {
                    location = url.getProtocol() + "://" + url.getHost() + location;
                }
                url = getFinalURL(new URL(location));
            }
        } catch (Exception e) {
            Log.e("dd", "cp1 getFinalURL: " + SlideUtil.Stack2String(e));
        }
        return url;
    }
    /**
     * Rewrites a share link into a direct file URL and stores the id as a side effect. Everything
     * after the marker becomes the id, including any query text. For example, a link ending
     * ".../watch/abc123" sets m_importId to "abc123" and returns a URL ending
     * "/watches/abc123.watch". Non-matching input comes back as the same string and m_importId is
     * left unchanged.
     */
    public static String CheckWatchMakerURL(String url_){
        String searchFor = "getwatchmaker.com/watch/";
        int posFound = url_.indexOf(searchFor);
        if (posFound != -1) {
            m_importId = url_.substring(posFound + searchFor.length());
            url_ = "http://downloads.example/watches/" + m_importId + ".watch";
        }

        return url_;
    }

    /**
     * Runs on its own thread. It reads m_pathDownload and m_importId when it runs instead of
     * capturing them when the thread is started.
     */
    static class DownloadRunnable implements Runnable {
        public void run() {
            String path = Globals.TempFolder;
            // The temp file name comes from substrings of the URL. ".watch" is checked first, so a
            // URL containing both markers is saved as .temp.watch; anything else is saved as
            // .temp.zip.
            if (m_pathDownload.contains(".watch"))
                path += "/.temp.watch";
            else if (m_pathDownload.contains(".face"))
                path += "/.temp.face";
            else
                path += "/.temp.zip";

            try {
                SlideUtil.ShowToast(Globals.IsWP ? "Downloading wallpaper..." : "Downloading watch...");

                Log.d("dd", "cp1 " + m_pathDownload);

                URL url;
                HttpURLConnection urlConnection;
                // URLs containing this marker are first walked through their redirects, so the
                // connection opens on the final location.
                if (m_pathDownload.contains("facerepo")) {
                    url = MobileActivity.getFinalURL(new URL(m_pathDownload));
                    urlConnection = (HttpURLConnection) url.openConnection();
                } else {
                    url = new URL(m_pathDownload);
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();

                File file = new File(path);

                FileOutputStream fileOutput = new FileOutputStream(file);

                InputStream inputStream = urlConnection.getInputStream();
                urlConnection.getContentLength();

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // read returns -1 at end of stream, which ends the copy.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                fileOutput.close();
                urlConnection.disconnect();

                SlideUtil.CrashlyticsLog("ImportWatch " + m_importId);
                // The downloaded file goes to WatchManager with the id, and the shared state is
                // cleared afterwards. On an exception the user gets a toast and the fields are
                // left as they were.
                WatchManager.ImportWatchSafe(path, m_importId);
                m_importId = "";
                m_pathDownload = "";
            } catch (Exception e) {
                SlideUtil.ShowToast("This watch cannot be imported using 1-step import. Please download to sdcard first, then use the import button on this screen.");
                Log.e("dd", "cp1 exception: " + SlideUtil.Stack2String(e));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        // Delivers at most one pending result per focus gain, in this order: photo, palette,
        // watchId, import path. The last branch runs whenever the others have nothing, even with
        // an empty path, so the APK import check happens on each such focus gain.
        if (focus) {
            if (m_imagePath != null)
                GrabbedPhotoCallbackSafe();
            else if (m_palette != null)
                GotPaletteCallbackSafe();
            else if (m_watchId != null)
                SetWallpaperSafe();
            else {
                if (m_pathImport == null)
                    m_pathImport = "";
                SetImportPathSafe(m_pathImport);
                m_pathImport = "";
            }
        }
    }
    /**
     * Each runnable reads its static field on the GL thread, at the moment it runs, and then nulls
     * it. A value stored between queueing and running is delivered in place of the earlier one.
     */
    public static void GrabbedPhotoCallbackSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {GrabbedPhotoCallback(m_imagePath); m_imagePath = null;}});}
    public static void GotPaletteCallbackSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {GotPaletteCallback(m_palette); m_palette = null;}});}
    public static void SetWallpaperSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {SetWallpaper(m_watchId); m_watchId = null;}});}
    /**
     * Imports only when the path is non-empty and the file exists. CheckImportAPK runs in every
     * case.
     */
    public static void SetImportPathSafe(final String filePath_) {
        if (SlideUtil.mGLView != null)
            SlideUtil.mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filePath_!= null && filePath_.length() >= 1 && new File(filePath_).exists()) {
                        SlideUtil.CrashlyticsLog("ImportWatch2 " + filePath_);
                        WatchManager.ImportWatch(filePath_, "");
                    }
                    WatchManager.CheckImportAPK();
                }
            });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        // Back is consumed while the overlay edit text is visible, and native code is told it
        // closed. Otherwise the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_editText.getVisibility() == View.VISIBLE) {
            Log.d("dd", "cp1 closed");
            EditTextClosedSafe();
            handled = true;
        }
        else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode_, int resultCode_, Intent data_)
    {
        // With store 1, the billing manager gets the result first; if it handles it, super is
        // skipped. The photo and palette handling below runs either way whenever the result is OK.
        if (Globals.StoreNo == 1 && InAppBillingManager.handleActivityResult(requestCode_, resultCode_, data_)){}
        else
            super.onActivityResult(requestCode_, resultCode_, data_);
        if (resultCode_ == RESULT_OK) {
            if (requestCode_ == Globals.REQUEST_PHOTO) {
                try {
                    // Cleared first, so a failure further down leaves no stale path.
                    // onWindowFocusChanged then moves on to the next slot.
                    m_imagePath = null;
                    Uri uri = Uri.parse(data_.getData().toString());

                    String path = SlideUtil.GetPathFromUri(m_activity, uri);
                    Log.d("dd", "cp2 " + path);

                    // A bounds-only decode fills in the dimensions and MIME type without
                    // allocating pixels. It uses its own stream, which is then closed.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream is = getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();

                    float widthMax = 0.0f;
                    float widthOld = options.outWidth;
                    float heightMax = 0.0f;
                    float heightOld = options.outHeight;

                    Log.d("dd", "cp1 " + (int)widthOld + "," + (int)heightOld + "," + path);

                    boolean isJpeg = false;
                    boolean isPng = false;
                    boolean isGif = false;
                    // The type is taken from the MIME type first, then from the file extension,
                    // and JPEG is used when neither matches.
                    if (options.outMimeType != null) {
                        if (options.outMimeType.toLowerCase().endsWith("jpeg") || options.outMimeType.toLowerCase().endsWith("jpg"))
                            isJpeg = true;
                        else if (options.outMimeType.toLowerCase().endsWith("png"))
                            isPng = true;
                        else if (options.outMimeType.toLowerCase().endsWith("gif"))
                            isGif = true;
                    }
                    if (!isJpeg && !isPng && !isGif && path != null) {
                        isJpeg = (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg"));
                        isPng = path.toLowerCase().endsWith(".png");
                        isGif = path.toLowerCase().endsWith(".gif");
                    }
                    if (!isJpeg && !isPng && !isGif)
                        isJpeg = true; // try jpg as last option

                    if (isGif) {
                        // Animated GIFs go by path to DecodeAnimatedGif, and its result is stored
                        // as the image path.
                        m_imagePath = SlideUtil.DecodeAnimatedGif(path);
                    } else {
                        // Image type "G" accepts only GIFs. For any other image, the marker string
                        // "not_gif" is sent to native code in place of a path.
                        if (Globals.ImageType.equals("G") && !isGif)
                            m_imagePath = "not_gif";
                        else {
                            // The size limit is 3000 pixels for wallpaper builds or background
                            // images and 1000 otherwise, the same for width and height.
                            if (Globals.IsWP || Globals.ImageType.equals("B"))
                                widthMax = 3000.0f;
                            else
                                widthMax = 1000.0f;
                            heightMax = widthMax;

                            BitmapFactory.Options options1 = new BitmapFactory.Options();
                            options1.inDither = false;// Disable Dithering mode
                            options1.inSampleSize = 1;
                            options1.inScaled = false;
                            options1.inPreferredConfig = Bitmap.Config.ARGB_8888;// Set Bitmap Config to be ARGB_8888 ( for best quality )

                            // Doubles the sample size until both scaled sides fall below the
                            // limit. Because the test is >=, a side equal to the limit still
                            // halves. Example: 4000x3000 with limit 1000 tries 1, 2 and 4 (4000/4
                            // = 1000 still counts) and stops at 8, which decodes about 500x375.
                            while ((widthOld / options1.inSampleSize >= widthMax) || (heightOld / options1.inSampleSize >= heightMax))
                                options1.inSampleSize *= 2;

                            // The orientation is used as rotation degrees in postRotate below.
                            // Zero means no rotation is needed.
                            int orientation = SlideUtil.getOrientation(this, uri);

                            String imagePath = "";
                            if (Globals.ImageType.equals("N"))
                                imagePath = WatchManager.GetImagePathExt(isJpeg ? ".jpg" : ".png");
                            else if (Globals.ImageType.equals("B"))
                                imagePath = WatchManager.GetBGPath(isJpeg ? ".jpg" : ".png");

                            Bitmap.CompressFormat compressFormat;
                            if (isJpeg)
                                compressFormat = Bitmap.CompressFormat.JPEG;
                            else
                                compressFormat = Bitmap.CompressFormat.PNG;

                            // With no rotation, no downscale and a known file path, the original
                            // bytes are copied and no re-encoding takes place.
                            if (orientation == 0 && options1.inSampleSize == 1 && path != null) {
                                Log.d("dd", "cp1 1 " + imagePath);
                                SlideUtil.CopyFile(path, imagePath);
                            } else {
                                InputStream is1 = getContentResolver().openInputStream(uri);
                                Bitmap bmp = BitmapFactory.decodeStream(is1, null, options1);
                                is1.close();

                                if (orientation != 0) {
                                    Log.d("dd", "cp1 2 " + bmp.getWidth() + "," + bmp.getHeight() + "," + compressFormat + "," + imagePath);

                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(orientation);
                                    // Draws the decoded bitmap through the rotation matrix with
                                    // filtering on. The rotated copy is saved and recycled at
                                    // once.
                                    Bitmap bmpNew = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                                    SlideUtil.SavePicture(bmpNew, imagePath, compressFormat);
                                    bmpNew.recycle();
                                } else {

                                    Log.d("dd", "cp1 3 " + bmp.getWidth() + "," + bmp.getHeight() + "," + compressFormat + "," + imagePath);

                                    SlideUtil.SavePicture(bmp, imagePath, compressFormat);
                                }

                                // The decoded original is recycled after either branch.
                                if (bmp != null)
                                    bmp.recycle();
                            }
                            // Set only after the file has been written, so the next focus gain
                            // hands a finished file to native code.
                            m_imagePath = imagePath;
                            Log.d("dd", "cp1b " + m_imagePath);
                        }
                    }
                } catch (Exception e) {
                    Log.d("dd", "cp1 error " + e);
                }
            } else if (requestCode_ == Globals.REQUEST_PALETTE_PHOTO || requestCode_ == Globals.REQUEST_PALETTE_CAMERA) {
                try {
                    // Palette requests take their image either from the returned URI or from the
                    // camera file path. The bounds pass and the pixel pass each open a new stream,
                    // because a decoded stream cannot be read again.
                    m_palette = null;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    InputStream is;
                    if (requestCode_ == Globals.REQUEST_PALETTE_PHOTO) {
                        Uri uri = Uri.parse(data_.getData().toString());
                        is = getContentResolver().openInputStream(uri);
                        BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    } else {
                        final Uri imageUri = Uri.parse(Globals.CameraFilePath);
                        File file = new File(imageUri.getPath());
                        is = new FileInputStream(file);
                        BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    }

                    float widthMax = 0.0f;
                    float widthOld = options.outWidth;
                    float heightMax = 0.0f;
                    float heightOld = options.outHeight;

                    // Palette images are cut down below 600 pixels. Example: 1200x900 tries 1 and
                    // 2 (600 still counts) and stops at 4, which decodes 300x225.
                    widthMax = heightMax = 600.0f;

                    options = new BitmapFactory.Options();
                    options.inSampleSize = 1;

                    while ((widthOld / options.inSampleSize >= widthMax) || (heightOld / options.inSampleSize >= heightMax))
                        options.inSampleSize *= 2;

                    Bitmap bitmap;
                    if (requestCode_ == Globals.REQUEST_PALETTE_PHOTO) {
                        Uri uri = Uri.parse(data_.getData().toString());
                        is = getContentResolver().openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    } else {
                        final Uri imageUri = Uri.parse(Globals.CameraFilePath);
                        File file = new File(imageUri.getPath());
                        is = new FileInputStream(file);
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    }

                    if (bitmap != null && !bitmap.isRecycled()) {

                        Log.d("dd", "cp1 size = " + bitmap.getWidth() + "," + bitmap.getHeight());

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // One int per pixel, filled row by row with stride equal to the width.
                        int[] rgbPixels = new int[width * height];

                        bitmap.getPixels(rgbPixels, 0, width, 0, 0, width, height);

                        final MedianCutQuantizer cutQuantizer = new MedianCutQuantizer(rgbPixels, 10);

                        // The quantized colours are reordered by weight, most colourful and most
                        // common first, so the palette string lists the strongest colours first.
                        final MedianCutQuantizer.ColorNode[] mSwatches = weight(cutQuantizer.getQuantizedColors());

                        String colors = "";
                        for (int i = 0; i < mSwatches.length; i++) {
                            Log.d("dd", "cp1 " + mSwatches[i].getHsv()[2]);

                            // Near-black swatches, with an HSV value below 0.07, are left out of
                            // the palette.
                            if (mSwatches[i].getHsv()[2] >= 0.07) {
                                colors = colors + SlideUtil.ColorToHex(mSwatches[i].getRgb()) + ",";
                            }
                        }

                        bitmap.recycle();

                        // Each kept colour is followed by a comma, so the string always ends in a
                        // separator before TextRemoveChars runs. When nothing reaches six
                        // characters, m_palette stays null and no palette is delivered.
                        if (colors.length() >= 6) {
                            m_palette = SlideUtil.TextRemoveChars(colors, 1);
                            Log.d("dd", "cp1 " + m_palette);
                        }
                    }
                } catch (Exception e) {
                    Log.d("dd", "cp1 error " + SlideUtil.Stack2String(e));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked. The native GPS callback fires only
        // when fine location was granted.
        if (permissions.length >= 1 && permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) &&
            grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GotGpsPermissionsSafe();
        }
    }

    public static void GotGpsPermissionsSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {GotGpsPermissions();}});}
    public static native void GotGpsPermissions();

    /**
     * Sorts a copy, so the caller's array order is left as it was. The first node's count is the
     * reference population for every weight. The comparator returns 1 when lhs weighs less, which
     * puts the heaviest first.
     */
    private static MedianCutQuantizer.ColorNode[] weight(final MedianCutQuantizer.ColorNode[] palette) {
        final MedianCutQuantizer.ColorNode[] copy = Arrays.copyOf(palette, palette.length);
        final float maxCount = palette[0].getCount();
        Arrays.sort(copy, new Comparator<MedianCutQuantizer.ColorNode>() {
            @Override
            public int compare(MedianCutQuantizer.ColorNode lhs, MedianCutQuantizer.ColorNode rhs) {
                float lhsWeight = calculateWeight(lhs, maxCount);
                float rhsWeight = calculateWeight(rhs, maxCount);
                if (lhsWeight < rhsWeight) {
                    return 1;
                } else if (lhsWeight > rhsWeight) {
                    return -1;
                }
                return 0;
            }
        });
        return copy;
    }

    /**
     * Colourfulness counts twice as much as population share. Example: colourfulness 0.6 and
     * count/max 0.3 give (0.6*2 + 0.3*1) / 3 = 0.5.
     */
    private static float calculateWeight(final MedianCutQuantizer.ColorNode swatch, float maxPopulation) {
        return weightedAverage(calculateColorfulness(swatch), 2,
                swatch.getCount() / maxPopulation, 1);
    }

    /**
     * Takes alternating value and weight entries. The assert is checked only when assertions are
     * enabled, and a total weight of zero produces a float NaN or infinity.
     */
    public static float weightedAverage(float... valueWeightPairs) {
        assert valueWeightPairs.length % 2 == 0;

        float sum = 0f;
        float sumWeight = 0f;

        for (int i = 0; i < valueWeightPairs.length; i += 2) {
            final float value = valueWeightPairs[i];
            final float weight = valueWeightPairs[i + 1];

            sum += value * weight;
            sumWeight += weight;
        }
        return sum / sumWeight;
    }

    /**
     * Saturation times value, so greys and dark colours score near 0 and bright saturated colours
     * near 1.
     */
    public static final float calculateColorfulness(MedianCutQuantizer.ColorNode swatch) {
        final float[] hsv = swatch.getHsv();
        return hsv[1] * hsv[2];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SlideUtil.CrashlyticsLog("onDestroy");

        // Billing and Tizen cleanup run before the process is killed, because nothing after
        // killProcess is reached.
        if (Globals.StoreNo == 1)
            InAppBillingManager.Destroy();
        if (Globals.WearOS.equals("tizen"))
            SapManager.OnDestroy(this);

        // Ending the process drops all static state, so a later launch starts with a fresh
        // MobileActivity and fresh fields.
        final int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Places the overlay edit text at pixel margins x_ and y_ with the given size. The flags set
     * its text, colours, input type, selection, IME action and whether the soft keyboard opens.
     */
    public static void ShowKeyboard(final int x_, final int y_, final int width_, final int height_, final String text_,
                                    final boolean selectAll_, final boolean scrollEnd_, final boolean whiteBG_,
                                    final boolean autoLoad_, final boolean isPassword_, final boolean isSearch_, final boolean isMultiLine_) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_editText.setVisibility(View.VISIBLE);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)m_editText.getLayoutParams();
                    params.leftMargin = x_;
                    params.topMargin = y_;
                    params.width = width_;
                    params.height = height_;
                    m_editText.setLayoutParams(params);

                    // The preset text is set under the guard, so the TextWatcher stays silent for
                    // it.
                    m_ignoreSetText = true;
                    m_editText.setText(text_);
                    m_editText.ShowLineNumbers(isMultiLine_);
                    m_ignoreSetText = false;

                    if (whiteBG_) {
                        m_editText.setBackgroundColor(0xFFF6F6F6);
                        m_editText.setTextColor(0xFF000000);
                    } else {
                        m_editText.setBackgroundColor(0x00000000);
                        m_editText.setTextColor(0xFFFFFFFF);
                    }

                    // The input type is multi-line unless the field is a password.
                    // setSingleLine(isSearch_) runs later and overrides this, so search fields end
                    // up single line.
                    m_editText.setInputType(isPassword_ ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : (InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT));
                    m_editText.requestFocus();

                    if (selectAll_)
                        m_editText.selectAll();
                    else if (scrollEnd_) {
                        // Moving the cursor to the end is posted, so it runs after the current UI
                        // pass has applied the new text.
                        m_editText.post(new Runnable() {
                            public void run() {
                                m_editText.setSelection(m_editText.getText().length());
                            }
                        });
                    }
                    else
                        m_editText.setSelection(0);
                    m_editText.setImeOptions(isSearch_ ? EditorInfo.IME_ACTION_SEARCH : EditorInfo.IME_ACTION_DONE);
                    m_editText.setSingleLine(isSearch_);

                    // The soft keyboard opens only on request. Otherwise the field is focused and
                    // the keyboard stays closed.
                    if (autoLoad_) {
                        InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(m_editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        } catch (Exception ex) {}
    }
    public static void ClearKeyboardText() {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_editText.setText("");
                }
            });
        } catch (Exception ex) {}
    }
    /**
     * Replaces the current selection, or inserts at the cursor, then moves the cursor to the end
     * of all text. Negative selection values are clamped to 0. Example: "hello" with 2..4 selected
     * and "LL" gives "heLLo" with the cursor at 5. The TextWatcher is not guarded here, so native
     * code receives the change.
     */
    public static void AddKeyboardText(final String text_){
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int start = Math.max(m_editText.getSelectionStart(), 0);
                    int end = Math.max(m_editText.getSelectionEnd(), 0);
                    m_editText.getText().replace(Math.min(start, end), Math.max(start, end), text_, 0, text_.length());
                    m_editText.setSelection(m_editText.getText().length());
                }
            });
        } catch (Exception ex) {}
    }
    public static void HideKeyboard(final boolean hideEditText_, final boolean hideKeyboard_){
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The keyboard and the edit text are hidden separately. The search action
                    // hides only the keyboard.
                    if (hideKeyboard_) {
                        InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
                    }
                    if (hideEditText_)
                        m_editText.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {}
    }
    /**
     * Reads the widget on the calling thread and returns "" if the read throws.
     */
    public static String GetKeyboardText() {
        String s = "";
        try {
            s = m_editText.getText().toString();
        } catch (Exception ex) {}
        return s;
    }
    public static void KeyboardTextChangedSafe(final String keyboardText_) {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {KeyboardTextChanged(keyboardText_);}});}
    public static void KeyboardSearchSafe(final String keyboardText_) {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {KeyboardSearch(keyboardText_);}});}
    public static void KeyboardClosedSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {KeyboardClosed();}});}
    public static void EditTextClosedSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {EditTextClosed();}});}

    /**
     * Builds a new dialog on each call. OK and the IME Done action both send the text to DialogOK;
     * Cancel sends nothing back to native code.
     */
    public static void ShowInputBox(final String title_, final String message_, final String value_, final boolean isPassword_, final boolean isMultiLine_) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final EditText editText = new EditText(m_activity);
                    editText.setText(value_);

                    if (isPassword_)
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    else if (isMultiLine_)
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                    else
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);

                    editText.selectAll();

                    AlertDialog.Builder alert = new AlertDialog.Builder(m_activity)
                            .setTitle(title_)
                            .setView(editText)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DialogOKSafe("" + editText.getText());
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                    // The message line is added only for a non-empty message.
                    if (message_.length() >= 1)
                        alert.setMessage(message_);
                    final AlertDialog dialog = alert.create();

                    // Keeps the soft keyboard up whenever the dialog's field has focus.
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus)
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    });

                    dialog.show();

                    // Done sends the text and hides the dialog, giving the same result as pressing
                    // OK.
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                DialogOKSafe("" + editText.getText());
                                dialog.hide();
                                handled = true;
                            }
                            return handled;
                        }
                    });
                }
            });
        } catch (Exception ex) {}
    }
    public static void DialogOKSafe(final String text_) {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {DialogOK(text_);}});}
    public static native void EditTextClosed();
    public static native void KeyboardClosed();
    public static native void KeyboardTextChanged(String keyboardText_);
    public static native void KeyboardSearch(String keyboardText_);
    public static native void OnInterstitialClosed();
    public static native void GrabbedPhotoCallback(String filePath_);
    public static native void GotPaletteCallback(String palette_);
    public static native void DialogOK(String text_);
    public static native void SetWallpaper(String watchId_);

    /**
     * True only when a live wallpaper is active and it belongs to this app's package.
     */
    private static boolean CheckIsLWPRunning() {
        if (SlideUtil.m_context != null) {
            WallpaperManager wpm = WallpaperManager.getInstance(SlideUtil.m_context);
            WallpaperInfo info = wpm.getWallpaperInfo();
            if (info != null && info.getPackageName().equals(SlideUtil.m_context.getPackageName()))
                return true;
        }
        return false;
    }
    /**
     * Both launchers do nothing until SlideUtil.m_context is set. They differ only in the
     * wallpaper service class they pass.
     */
    public static void LaunchWallpaperSelector() {
        if (SlideUtil.m_context != null)
            SlideUtil.LaunchWallpaperSelector(SlideUtil.m_context, "slide.watchFrenzy.WatchWallpaperService");
    }
    public static void LaunchVideoWallpaperSelector() {
        if (SlideUtil.m_context != null)
            SlideUtil.LaunchWallpaperSelector(SlideUtil.m_context, "slide.watchFrenzy.VideoWallpaperService");
    }

    /**
     * Posts to the main looper, so native code may call this from any thread.
     */
    public static void ShowProgressBar(final boolean show_) {
        final boolean show = show_;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Creates the video view once and reuses it after that. Adding it at the progress bar's index
     * puts it before the bar, so the bar draws on top. Margins are in dp, and the top margin (80
     * after an ad, else 40) is fixed at creation.
     */
    private void CheckVideoView() {
        if (m_videoView == null) {
            RelativeLayout m_rlMain = (RelativeLayout) findViewById(R.id.m_rlMain);
            m_videoView = new VideoView(this);
            m_rlMain.addView(m_videoView, m_rlMain.indexOfChild(m_progressBar));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = SlideUtil.DPtoPX(20);
            params.rightMargin = SlideUtil.DPtoPX(20);
            params.topMargin = SlideUtil.DPtoPX(m_shownAd ? 80 : 40);
            params.bottomMargin = SlideUtil.DPtoPX(100);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            m_videoView.setLayoutParams(params);

            m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback is muted. Native code hears "playing" when the video is ready and
                    // "paused" when it finishes.
                    mp.setVolume(0, 0);
                    VideoPlaying();
                }
            });
            m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    VideoPaused();
                }
            });
        }
    }
    /**
     * Plays only when the file exists; otherwise the view keeps its current state. The view is
     * created on first use.
     */
    public static void VideoPlay(final String data_, final int x_, final int y_, final int width_, final int height_) {
        final String path = data_;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    m_activity.CheckVideoView();
                    m_videoView.clearFocus();
                    if (SlideUtil.CheckFileExists(path)) {
                        m_videoView.setVideoURI(Uri.parse(path));
                        m_videoView.start();
                        m_videoView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    Log.d("dd", "cp1 ex VideoPlay " + SlideUtil.Stack2String(ex));
                }
            }
        });
    }
    /**
     * Restarts from the beginning only while the view is visible. Before the first VideoPlay the
     * view is null, and the catch logs the exception.
     */
    public static void VideoRestart() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_videoView.getVisibility() == View.VISIBLE) {
                        m_videoView.seekTo(0);
                        m_videoView.start();
                    }
                } catch (Exception ex) {
                    Log.d("dd", "cp1 ex VideoRestart " + SlideUtil.Stack2String(ex));
                }
            }
        });
    }
    public static void VideoZoomOut() {
    }
    /**
     * Stops playback and removes the view from layout. A later VideoPlay reuses the same view.
     */
    public static void VideoHide() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    m_videoView.stopPlayback();
                    m_videoView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.d("dd", "cp1 ex VideoHide " + SlideUtil.Stack2String(ex));
                }
            }
        });
    }
    public static native void VideoPlaying();
    public static native void VideoPaused();
}
