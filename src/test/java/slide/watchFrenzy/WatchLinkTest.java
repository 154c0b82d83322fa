/*
 * Robolectric tests that drive the watch link through each setting of the "WearOS" preference
 * ("aw", "tw", "tizen") and check two outputs: what reaches the watch, read back as the messages
 * logged under the tag "StandInWatch", and what reaches the engine, read from Engine.calls or from
 * the list Engine.Idle() returns. Each test runs after setUp has started Engine on the test
 * application and cleared the shadow log. Engine.Idle() is called between steps and before most
 * asserts. The last test round-trips the Ticwear request and response types through Parcel.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.google.android.gms.wearable.MessageEvent;
import com.samsung.android.sdk.accessory.SASocket;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.internal.AddListenerRequest;
import com.mobvoi.android.wearable.internal.GetConnectedNodesResponse;
import com.mobvoi.android.wearable.internal.GetLocalNodeResponse;
import com.mobvoi.android.wearable.internal.NodeHolder;
import com.mobvoi.android.wearable.internal.RemoveListenerRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        Engine.Start(m_app);
        // Cleared after Engine.Start, so nothing logged during start counts in WatchLog() or
        // shifts the indexes that tests read with get(0) and get(1).
        ShadowLog.clear();
    }

    /**
     * Returns only the message text of entries under the tag "StandInWatch", in logged order;
     * entries under any other tag are left out.
     */
    static List<String> WatchLog() {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandInWatch"))
            msgs.add(item.msg);
        return msgs;
    }

    private void StartPlatform(String wearOS) {
        SlideUtil.SetPrefString("WearOS", wearOS);
        SlideUtil.m_context = null;
        SlideUtil.QuickInitIfMissing(m_app);
    }

    /**
     * The source node is always "node-1", and data may be null, as the get_settings case passes.
     */
    static MessageEvent Event(final String path, final byte[] data) {
        return new MessageEvent() {
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "node-1"; }
        };
    }

    @Test
    public void wearOsStartsTheGoogleClientAndMessagesReachEveryNode() {
        StartPlatform("aw");
        // The GoogleApiClient stub posts onConnected to the main looper, so a connect started
        // during StartPlatform has not reported before this call.
        Engine.Idle();
        assertTrue(Globals.IsGoogleAPIClientConnected);
        WatchManager.SendMessage("calendar>a");
        WatchManager.SendMessage("SetSteps>12");
        Engine.Idle();
        // Both messages appear in the order they were sent, each prefixed with the platform and
        // "standin-watch".
        assertEquals(List.of("aw standin-watch calendar>a", "aw standin-watch SetSteps>12"), WatchLog());
    }

    @Test
    public void ticwearDropsWhileUnboundThenSendsMessagesAndData() throws Exception {
        StartPlatform("tw");
        WatchManager.SendMessage("lost");   // not connected yet: dropped, and it connects
        Engine.Idle();
        WatchManager.SendMessage("phone>b=50");
        Globals.GraphicsQualityWatch = "m";
        // The file is written under images_w, while SendData is given images/dial.png; the
        // expected "asset=5 bytes" matches this 5-byte file, so with GraphicsQualityWatch "m" the
        // test expects the watch copy to be read from images_w.
        new File(Globals.MainFolder + "/images_w").mkdirs();
        FileOutputStream out = new FileOutputStream(Globals.MainFolder + "/images_w/dial.png");
        out.write(new byte[] { 1, 2, 3, 4, 5 });
        out.close();
        WatchManager.SendData("watch:abc", "images/dial.png", "x");
        Engine.Idle();
        List<String> log = WatchLog();
        // The first entry is the message sent after Idle; with "lost" absent here and the size
        // asserted as 2 below, the first send is shown to have been dropped.
        assertEquals("tw default_node /wm phone>b=50", log.get(0));
        assertTrue(log.get(1), log.get(1).startsWith("tw data /asset asset=5 bytes assetName=watch:abc"));
        assertTrue(log.get(1), log.get(1).contains("filePath=images/dial.png") && log.get(1).contains("phone_data="));
        assertEquals(2, log.size());
        // The engine is expected to have been told of exactly one connected node.
        assertTrue(Engine.calls.contains("ResponseWatch:connected_nodes:1"));
    }

    private void PlaySamsungService() {
        SapService service = Robolectric.setupService(SapService.class);
        // Maps a bindService for SapService to the binder of a service set up by Robolectric, so a
        // bind made during a later platform start or activity setup is answered; tests call this
        // before starting "tizen".
        shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, SapService.class), service.onBind(new Intent()));
    }

    @Test
    public void appStartTakesTheSavedPlatform() {
        PlaySamsungService();
        for (String wearOS : new String[] { "tw", "tizen" }) {
            SlideUtil.SetPrefString("WearOS", wearOS);
            // Reset before each activity build, so each pass starts with the app marked as not
            // initialized and takes the preference just saved.
            Globals.IsInitializedApp = false;
            Robolectric.buildActivity(MobileActivity.class, new Intent()).setup();
            Engine.Idle();
            WatchManager.SendMessage("watch_change>" + wearOS);
        }
        Engine.Idle();
        // The tw message goes to "default_node" on path "/wm"; the tizen one carries 104, the same
        // channel the watch sends on in messagesFromTheWatchReachTheEngine.
        assertEquals(List.of("tw default_node /wm watch_change>tw", "tizen standin-gear 104 watch_change>tizen"), WatchLog());
    }

    @Test
    public void samsungWatchGetsTheFileWithItsContent() throws Exception {
        PlaySamsungService();
        StartPlatform("tizen");
        Engine.Idle();
        // The bytes include 0xFF and a backtick; since the log line is split on backticks below,
        // the content has to arrive encoded, and field 3 decodes from Base64 back to these exact
        // five bytes.
        byte[] content = { 0, 1, (byte) 0xFF, '`', 'x' };
        Files.write(new File(Globals.MainFolder + "/images/face.png").toPath(), content);
        WatchManager.SendData("download", "images/face.png", "e");
        String[] fields = WatchLog().get(0).split("`");
        assertEquals("tizen standin-gear 104 data>download", fields[0]);
        assertArrayEquals(content, java.util.Base64.getDecoder().decode(fields[3]));
    }

    @Test
    public void samsungBindsTheServiceAndTalksBothWays() {
        PlaySamsungService();
        StartPlatform("tizen");
        Engine.Idle();
        assertTrue(Globals.IsSapConnected);
        WatchManager.SendMessage("watch_change>w1");
        // No Idle runs between these sends and the assert, so tizen sends are expected in the log
        // at once.
        WatchManager.SendData("download", "images/a.png", "");
        // No file was written at images/a.png, and the expected data line ends after the path and
        // the empty third argument, with no content field.
        assertEquals(List.of("tizen standin-gear 104 watch_change>w1", "tizen standin-gear 104 data>download`images/a.png`"), WatchLog());
    }

    @Test
    public void messagesFromTheWatchReachTheEngine() throws Exception {
        DataLayerListenerService aw = Robolectric.setupService(DataLayerListenerService.class);
        // Before WearOS is set to "tw", this event to the Google listener is expected to reach the
        // engine, while the next one, sent with "tw" set, is not.
        aw.onMessageReceived(Event("get_settings", null));
        Globals.WearOS = "tw";
        aw.onMessageReceived(Event("ignored while tw", null));
        // The non-ASCII character checks that the Ticwear listener decodes the payload as UTF-8,
        // giving "ResponseWatch:héllo" below.
        final byte[] payload = "héllo".getBytes(StandardCharsets.UTF_8);
        Robolectric.setupService(DataLayerTWListenerService.class).onMessageReceived(new com.mobvoi.android.wearable.MessageEvent() {
            public String getPath() { return "/wm"; }
            public byte[] getData() { return payload; }
            public String getSourceNodeId() { return "tw-node"; }
        });
        Globals.WearOS = "tizen";
        SapService service = Robolectric.setupService(SapService.class);
        service.findPeers();
        Engine.Idle();
        // Reads the private field by name, so renaming m_connection in SapService breaks this
        // test; the socket is then fed text on channel 104 as if from the watch.
        java.lang.reflect.Field connection = SapService.class.getDeclaredField("m_connection");
        connection.setAccessible(true);
        ((SASocket) connection.get(service)).onReceive(104, "steps?".getBytes(StandardCharsets.UTF_8));
        // Idle returns the engine calls made so far: three, in arrival order, with the event sent
        // while "tw" was set absent.
        assertEquals(List.of("ResponseWatch:get_settings", "ResponseWatch:héllo", "ResponseWatch:steps?"), Engine.Idle());
    }

    @Test
    public void cameraFollowsWakeAndWatchAndFramesGoToEngineAndWatch() {
        List<String> requests = new ArrayList<String>();
        CameraManager.SetNeedsCamera(true);
        CameraManager.OnResume();
        CameraManager.OnPause();
        CameraManager.SetNeedsCameraWear(true);
        // Only broadcasts with action slide.watchCam.CAM_REQUEST count, each giving its "cmd"
        // extra; start, stop, start follows resume with the phone camera needed, then pause, then
        // the watch needing the camera while paused.
        for (Intent i : shadowOf(m_app).getBroadcastIntents())
            if (i.getAction().equals("slide.watchCam.CAM_REQUEST"))
                requests.add(i.getStringExtra("cmd"));
        assertEquals(List.of("start", "stop", "start"), requests);

        WatchManager.MyGoogleApiClient();
        CameraManager.OnResume();
        Engine.Idle();
        // A 4 by 3 bitmap gives the texture entry "camera|4|3", width then height, once for each
        // frame received.
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Intent frame = new Intent("slide.watchCam.CAM_RESPONSE").putExtra("frame", jpeg.toByteArray());
        new WatchCamResponse().onReceive(m_app, frame);
        new WatchCamResponse().onReceive(m_app, frame); // sent while the first is pending: dropped for the watch
        Engine.Idle();
        assertEquals(List.of("NewTexture:camera|4|3", "NewTexture:camera|4|3"), Engine.calls);
        // The single watch entry reports exactly jpeg.size() bytes, the length of the encoded
        // frame sent in.
        assertEquals(List.of("aw standin-watch frame (" + jpeg.size() + " bytes)"), WatchLog());
    }

    /**
     * The rewind to position 0 is needed because writing leaves the position at the end, where
     * reading would find no data; recycle returns the parcel to the pool after the read.
     */
    private static <T> T ThroughParcel(android.os.Parcelable p, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    @Test
    public void ticwearWireFormatReadsBackWhatItWrites() {
        IntentFilter[] filters = { new IntentFilter("a"), new IntentFilter("b") };
        mobvoiapi.WearableListener listener = new mobvoiapi.WearableListener(filters);
        AddListenerRequest add = ThroughParcel(new AddListenerRequest(listener), AddListenerRequest.CREATOR);
        assertEquals(1, add.mRequestId);
        assertEquals(listener, add.mListener);
        assertEquals("b", add.mFilters[1].getAction(0));
        RemoveListenerRequest remove = ThroughParcel(new RemoveListenerRequest(listener), RemoveListenerRequest.CREATOR);
        assertEquals(listener, remove.listener);

        Parcel parcel = Parcel.obtain();
        // Two NodeHolders are written as a parcelable array and read by the response's creator;
        // that response then goes through ThroughParcel again, so both its reading and its writing
        // are checked.
        parcel.writeParcelableArray(new NodeHolder[] { new NodeHolder("n1", "Watch 1", true), new NodeHolder("n2", "Watch 2", false) }, 0);
        parcel.setDataPosition(0);
        GetConnectedNodesResponse nodes = ThroughParcel(GetConnectedNodesResponse.CREATOR.createFromParcel(parcel), GetConnectedNodesResponse.CREATOR);
        Node second = nodes.getNodes().get(1);
        // The second node must keep its id, its name and isNearby false across both passes.
        assertArrayEquals(new Object[] { "n2", "Watch 2", false }, new Object[] { second.getId(), second.getDisplayName(), second.isNearby() });

        parcel = Parcel.obtain();
        parcel.writeParcelable(new NodeHolder("local", "Phone", true), 0);
        parcel.setDataPosition(0);
        Node local = ThroughParcel(GetLocalNodeResponse.CREATOR.createFromParcel(parcel), GetLocalNodeResponse.CREATOR).getNode();
        assertEquals("local", local.getId());
    }
}
