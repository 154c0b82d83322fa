/*
 * Routes watch traffic by the platform name in Globals.WearOS. "tw" and "tizen" go to their own
 * managers, and any other value uses one lazily built Google wearable client, whose callbacks keep
 * Globals.IsGoogleAPIClientConnected current. Outgoing messages and files go through SendMessage
 * and SendData; incoming ones arrive at OnReceived and reach the engine as ResponseWatch. Helpers
 * also build the settings string, pick unused file names and read watch files. Calls into the
 * engine go through the Safe methods, which queue the native call on the GL view and drop it when
 * no view exists.
 */
package slide.watchFrenzy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.xmlpull.v1.XmlPullParser;

import slide.watchFrenzy.util.Base64;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Links the app with the paired watch and the engine's watch calls. Messages and data go to the
 * platform chosen in Globals.WearOS: "aw" (Google wearable client), "tw" (Ticwear) or "tizen"
 * (Samsung). The native methods run on the GL thread through their Safe twins.
 */
public class WatchManager
{
    private static GoogleApiClient m_googleApiClient;

    public static void InitWearOS()
    {
        Log.d("dd", "cp1 InitWearOS " + Globals.WearOS);
        if (Globals.WearOS.equals("tw"))
            TicwearManager.OnCreate();
        else if (Globals.WearOS.equals("tizen"))
            SapManager.OnCreate();
        else
            MyGoogleApiClient();
    }

    /**
     * Builds the client once, then returns it at once on every call, possibly before it has
     * connected.
     */
    public static GoogleApiClient MyGoogleApiClient()
    {
        if (m_googleApiClient == null)
        {
            m_googleApiClient = new GoogleApiClient.Builder(SlideUtil.m_context)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(Bundle bundle)
                        {
                            Log.d("dd", "cp1 MyGoogleApiClient onConnected");
                            Globals.IsGoogleAPIClientConnected = true;
                        }

                        @Override
                        public void onConnectionSuspended(int i)
                        {
                            Log.d("dd", "cp1 MyGoogleApiClient onConnectionSuspended");
                            Globals.IsGoogleAPIClientConnected = false;
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult)
                        {
                            Log.d("dd", "cp1 MyGoogleApiClient onConnectionFailed " + connectionResult);
                            Globals.IsGoogleAPIClientConnected = false;
                        }
                    })
                    .addApi(Wearable.API)
                    .build();
        }
        // Checked on every call, so a client that has lost its connection is asked to connect
        // again the next time it is used.
        if (!m_googleApiClient.isConnecting() && !m_googleApiClient.isConnected())
            m_googleApiClient.connect();
        return m_googleApiClient;
    }

    // Sends to every connected node; the watch's listener reads the message from the path.
    private static void SendToNodes(final String path_, final byte[] data_)
    {
        PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(MyGoogleApiClient());
        // The node list arrives asynchronously, and messages go out from the callback, one per
        // node. Nothing is sent when no node is connected.
        nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>()
        {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result)
            {
                for (int i = 0; i < result.getNodes().size(); i++)
                    Wearable.MessageApi.sendMessage(MyGoogleApiClient(), result.getNodes().get(i).getId(), path_, data_);
            }
        });
    }

    public static void SendMessage(String strMessage_)
    {
        // On the Google platform the text itself becomes the message path, and no payload is sent.
        if (Globals.WearOS.equals("tw"))
            TicwearManager.SendMessage(strMessage_);
        else if (Globals.WearOS.equals("tizen"))
            SapManager.SendMessage(strMessage_);
        else
            SendToNodes(strMessage_, null);
    }

    public static void SendData(String assetName_, String filePath_, String extraText_)
    {
        // Ticwear gets the requested path unchanged; the image-quality swap below applies only to
        // the other platforms.
        if (Globals.WearOS.equals("tw"))
            TicwearManager.SendDataByData(assetName_, filePath_, extraText_);
        else
        {
            byte[] bytes = null;
            try
            {
                // A null or empty path leaves bytes null, so only the header is sent. A read error
                // is logged and also leaves bytes null.
                String filePathCheck = CheckFilePathGfxQuality(filePath_);
                if (filePathCheck != null && filePathCheck.length() >= 1)
                    bytes = Files.readAllBytes(new File(Globals.MainFolder + "/" + filePathCheck).toPath());
            }
            catch (Exception ex)
            {
                Log.d("dd", "cp1 SendData ex " + ex);
            }
            // The header carries the requested path, not the swapped one, with backquotes between
            // its three fields. On the Google platform the header becomes the message path and the
            // file's bytes, or null, become the payload.
            String header = "data>" + assetName_ + "`" + filePath_ + "`" + extraText_;
            // Samsung's one string channel takes the file's bytes as Base64 after the header.
            if (Globals.WearOS.equals("tizen"))
                SapManager.SendMessage(bytes == null ? header : header + "`" + Base64.encode(bytes));
            else
                SendToNodes(header, bytes);
        }
    }

    public static void OnReceived(String msg_, Context context_, String nodeId_)
    {
        Log.d("dd", "cp1 OnReceived " + nodeId_ + " " + msg_);
        // Runs here with the caller's context, before the message is queued for the engine.
        SlideUtil.QuickInitIfMissing(context_);
        ResponseWatchSafe(msg_);
    }

    public static void RefreshSettingsQuick()
    {
        MyLocationManager.SetNeedCheckLocUpdateInterval();
    }

    // Every "pref_" setting as "key`value~key`value"; SettingsReceiver.SetSettings reads it back.
    public static String GetSettings()
    {
        String result = "";
        SharedPreferences prefs = SlideUtil.m_context.getSharedPreferences("WatchFrenzy", Context.MODE_MULTI_PROCESS);
        // The TreeMap sorts the keys, so the output is in key order whatever order the preferences
        // map returns. Only String values with a "pref_" key are written.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs.getAll()).entrySet())
        {
            if (entry.getKey().startsWith("pref_") && entry.getValue() instanceof String)
                result += entry.getKey() + "`" + SlideUtil.EscapeSimple((String)entry.getValue()) + "~";
        }
        // Drops the trailing "~": keys a and b with values x and y give "a`x~b`y", the form
        // MainScreenTest expects.
        return SlideUtil.TextRemoveChars(result, 1);
    }

    public static String GetStepsSource()
    {
        return SlideUtil.GetPrefString("pref_steps_source", "phone");
    }

    // Below high quality the watch gets the images_w copy of an image, where there is one.
    public static String CheckFilePathGfxQuality(String filePath_)
    {
        // Only the "h" quality keeps the original path. A null path, or one outside images/, is
        // returned as given.
        if (filePath_ != null && !Globals.GraphicsQualityWatch.equals("h") && filePath_.startsWith("images/"))
        {
            // For example, "images/a/b.png" becomes "images_w/a/b.png"; when that file is missing,
            // the original path is returned.
            String filePathW = "images_w/" + filePath_.substring("images/".length());
            if (SlideUtil.CheckFileExists(Globals.MainFolder + "/" + filePathW))
                return filePathW;
        }
        return filePath_;
    }

    public static String GetImagePathExt(String ext_)
    {
        return GetNewFilePath(Globals.ImagesFolder, ext_);
    }

    public static String GetBGPath(String ext_)
    {
        return GetNewFilePath(Globals.WallpaperBGFolder, ext_);
    }

    private static String GetNewFilePath(String folder_, String ext_)
    {
        // Names start at the current time in milliseconds, and each taken name moves the id up by
        // one. If id.jpg and (id+1).jpg both exist, the result is (id+2).jpg.
        long id = System.currentTimeMillis();
        while (new File(folder_ + "/" + id + ext_).exists())
            id++;
        return folder_ + "/" + id + ext_;
    }

    public static String GetRandomWatch()
    {
        ArrayList<String> ids = new ArrayList<String>();
        // listFiles gives null for a missing folder. That case, like a folder with no .xml files,
        // returns "".
        File[] files = new File(Globals.WatchesFolder).listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                // The id is the name minus its four-character ".xml" ending: "sun.xml" gives
                // "sun".
                if (file.getName().endsWith(".xml"))
                    ids.add(file.getName().substring(0, file.getName().length() - 4));
            }
        }
        return ids.size() == 0 ? "" : ids.get(new Random().nextInt(ids.size()));
    }

    // The name attribute of the watch file's root element, else the file's name.
    public static String GetWatchName(File xml_)
    {
        // replace removes every ".xml" in the name, not only the ending.
        String name = xml_.getName().replace(".xml", "");
        try
        {
            FileReader reader = new FileReader(xml_);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // Only the first element is read. A file that is not XML, or whose root element has no
            // name attribute, keeps the file-name default, and any error is logged.
            if (parser.nextTag() == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null)
                name = parser.getAttributeValue(null, "name");
            reader.close();
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 GetWatchName ex " + ex);
        }
        return name;
    }

    /**
     * Each Safe method queues its native call on the GL view and does nothing when mGLView is
     * null. The arguments are final so the Runnable can capture them.
     */
    public static void CPlusOnChangeWatchSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {CPlusOnChangeWatch();}});}
    public static void TagsChangedSafe(final String tags_) {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {TagsChanged(tags_);}});}
    public static void ResponseWatchSafe(final String response_) {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {ResponseWatch(response_);}});}
    public static void CheckNeedWeatherSafe() {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {CheckNeedWeather();}});}
    public static void ImportWatchSafe(final String path_, final String id_) {if (SlideUtil.mGLView != null) SlideUtil.mGLView.queueEvent(new Runnable() {@Override public void run() {ImportWatch(path_, id_);}});}

    /**
     * In tests these are replaced by Engine's shadow, which records each call.
     */
    public static native void CPlusOnChangeWatch();
    public static native void TagsChanged(String tags_);
    public static native void ResponseWatch(String response_);
    public static native void CheckNeedWeather();
    public static native void ImportWatch(String path_, String id_);
    public static native void CheckImportAPK();
    public static native void NewTexture(String name_, int[] data_, int width_, int height_);
    /**
     * Returns the engine's int result for the touch; in tests, Engine.touchResult supplies it.
     */
    public static native int TouchEventStatic(int phase_, float x_, float y_, boolean isFire_);
}
