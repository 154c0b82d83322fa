/*
 * Process-wide static state shared across the app: request codes, edition and version flags, app
 * identity, connection and location flags, and storage folder paths. The folder paths are computed
 * once when the class loads, through SlideUtil.GetPath, so they use whatever values fields such as
 * IsWP hold at that moment.
 */
package slide.watchFrenzy;

import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;

public class Globals {
    /**
     * Distinct request codes so results from these three requests can be told apart.
     */
    public static final int REQUEST_PHOTO = 1;
    public static final int REQUEST_PALETTE_PHOTO = 2;
    public static final int REQUEST_PALETTE_CAMERA = 3;
    public static boolean IsInitializedApp = false;
    public static boolean IsWP = true;
    public static boolean IsLWP = false;
    public static boolean IsLWPS = false;
    public static boolean IsFullVersion = false;
    public static int StoreNo = 1;
    public static String VersionName = "(unknown)";
    public static int VersionCode = 0;
    public static String AppName;
    public static String PkgName;
    public static boolean m_needsCalendar = false;
    /**
     * Selects the listener that forwards watch messages: "aw" enables DataLayerListenerService,
     * which reads the path, and "tw" enables the other listener, which decodes the payload.
     */
    public static String WearOS = "aw";
    public static String GraphicsQualityWatch = "h";
    public static boolean IsSapConnected = false;
    public static Intent LaunchIntent;
    public static long LastTimeGotLocation = 0;
    public static boolean NeedsLocation = false;
    public static boolean IsGoogleAPIClientConnected = false;
    public static boolean IsGoogleAPILocClientConnected = false;
    public static String ImageType;
    /**
     * Static fields initialize in declaration order, so WatchesFolder reads IsWP as set above.
     * With IsWP true it uses "/wallpapers", and changing IsWP later does not recompute the path.
     */
    public static String MainFolder = SlideUtil.GetPath("");
    public static String WatchesFolder = SlideUtil.GetPath(IsWP ? "/wallpapers" : "/watches");
    public static String ImagesFolder = SlideUtil.GetPath("/images");
    public static String ImagesWFolder = SlideUtil.GetPath("/images_w");
    public static String FontsFolder = SlideUtil.GetPath("/fonts");
    public static String FontsBMFolder = SlideUtil.GetPath("/fonts_bm");
    public static String SfxFolder = SlideUtil.GetPath("/sfx");
    public static String ScriptsFolder = SlideUtil.GetPath("/scripts");
    public static String ExportFolder = SlideUtil.GetPath("/export");
    public static String AnimatedGifFolder = SlideUtil.GetPath("/gifs");
    public static String PreviewFolder = SlideUtil.GetPath("/preview");
    public static String PreviewSmallFolder = SlideUtil.GetPath("/preview_small");
    public static String PreviewMiniFolder = SlideUtil.GetPath("/preview_mini");
    public static String PreviewDimFolder = SlideUtil.GetPath("/preview_dim");
    public static String MapsFolder = SlideUtil.GetPath("/maps");
    public static String ShareFolder = SlideUtil.GetPath("/share");
    public static String PacksFolder = SlideUtil.GetPath("/packs");
    public static String UsersFolder = SlideUtil.GetPath("/users");
    public static String FeaturedFolder = SlideUtil.GetPath("/featured");
    public static String MoviesFolder = SlideUtil.GetPath("/movies");
    public static String WallpaperBGFolder = SlideUtil.GetPath("/wallpaper_bg");
    public static String TempFolder = SlideUtil.GetPath("/.temp");
    public static String TempGifFolder = SlideUtil.GetPath("/.temp/.temp_gif");
    public static String TempPhotoPath = SlideUtil.GetPath("/.temp/.photo");
    /**
     * Concatenating with "" turns the returned File into its path string.
     */
    public static String DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
    public static String CameraFilePath;
    public static DisplayMetrics DisplayMetrics;

}
