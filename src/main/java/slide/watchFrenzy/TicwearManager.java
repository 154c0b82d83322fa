/*
 * Connects to a watch through the Mobvoi wearable API and sends it either a data item, with an
 * optional file asset, or a short message. OnCreate builds the shared static client on the main
 * looper and starts connecting, and the connection callbacks keep m_isBound up to date. Both send
 * methods need m_isBound: when it is false they call OnCreate instead and drop the payload, so a
 * caller has to send again once the connection is up.
 */
package slide.watchFrenzy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobvoi.android.common.ConnectionResult;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.ResultCallback;
import com.mobvoi.android.wearable.Asset;
import com.mobvoi.android.wearable.DataMap;
import com.mobvoi.android.wearable.MessageApi;
import com.mobvoi.android.wearable.NodeApi;
import com.mobvoi.android.wearable.PutDataMapRequest;
import com.mobvoi.android.wearable.Wearable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class TicwearManager {

    /**
     * Replaced with a new client on each OnCreate; null until the first posted runnable has run.
     */
    public static MobvoiApiClient MyMobvoiApiClient;
    /**
     * Set from onConnected and cleared when the connection is suspended or fails, so the next send
     * connects again.
     */
    private static boolean m_isBound = false;


    public static void OnCreate() {
        try {
            // Without a context nothing is scheduled and no client is built.
            if (SlideUtil.m_context != null) {



                // Posting makes the build asynchronous, so the client field still holds null or
                // the previous client when OnCreate returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {


                        MyMobvoiApiClient = new MobvoiApiClient.Builder(SlideUtil.m_context)
                                .addConnectionCallbacks(new MobvoiApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected(Bundle connectionHint) {
                                        Log.d("dd", "cp1tw onConnected: " + connectionHint);
                                        m_isBound = true;
                                    }

                                    @Override
                                    public void onConnectionSuspended(int cause) {
                                        Log.d("dd", "cp1tw TW onConnectionSuspended: " + cause);
                                        m_isBound = false;
                                    }

                                })
                                .addOnConnectionFailedListener(new MobvoiApiClient.OnConnectionFailedListener() {
                                    @Override
                                    public void onConnectionFailed(ConnectionResult result) {
                                        Log.d("dd", "cp1tw TW onConnectionFailed: " + result);
                                        m_isBound = false;
                                    }
                                })
                                .addApi(Wearable.API)
                                .build();


                        // connect() does not block; m_isBound only turns true later, in
                        // onConnected.
                        MyMobvoiApiClient.connect();


                    }
                });
            }

        }
        catch (Exception ex) {
            Log.d("dd","cp1tw cant TicwearManager.OnCreate " + SlideUtil.Stack2String(ex));
        }



    }



    public static void SendDataByData(String assetName_,String filePath_,String extraText_) {

        // The arguments are not queued; this send is lost while the connection is being made.
        if (!m_isBound){
            OnCreate();
        }
        else {

            // The map records the original filePath_, but the asset bytes are read from this
            // checked path under Globals.MainFolder.
            String filePathCheck = WatchManager.CheckFilePathGfxQuality(filePath_);

            PutDataMapRequest dataMap = PutDataMapRequest.create("/asset");

            DataMap map = dataMap.getDataMap();
            map.putString("assetName", assetName_);
            map.putString("filePath", filePath_);
            map.putString("extraText", extraText_);

            // Only names with the "watch:" prefix carry the settings, weather, calendar and phone
            // state alongside the file.
            if (assetName_.startsWith("watch:")) {
                map.putString("settings", WatchManager.GetSettings());
                map.putString("weather_c", SlideUtil.GetPrefString("weather_c",""));
                map.putString("weather_fd", SlideUtil.GetPrefString("weather_fd",""));
                map.putString("cal_data", SlideUtil.GetPrefString("cal_data",""));
                map.putString("phone_data", PhoneManager.GetPhoneData(SlideUtil.m_context));
            }
            // The time changes on every call, so two sends with otherwise equal content still
            // produce different map contents.
            map.putLong("time", new Date().getTime());

            // Now add asset

            if (filePathCheck != null && filePathCheck.length() >= 1) {
                File file = new File(Globals.MainFolder + "/" + filePathCheck);

                // The array is sized from the file length; for a missing file length() is 0, so an
                // empty asset is attached after the logged exception.
                byte[] bytes = new byte[(int) file.length()];

                BufferedInputStream buf = null;
                try {
                    buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);

                    buf.close();


                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }


                Asset asset = Asset.createFromBytes(bytes);
                map.putAsset("asset", asset);

            }


            // Sent without a result callback, so a failed put is not reported.
            Wearable.DataApi
                    .putDataItem(MyMobvoiApiClient, dataMap.asPutDataRequest());


            // This test has no colon, so it covers more names than the check above. The number of
            // connected nodes is reported back, e.g. "connected_nodes:1".
            if (assetName_.startsWith("watch")) {
                PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(MyMobvoiApiClient);
                nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {

                        WatchManager.ResponseWatchSafe("connected_nodes:" + result.getNodes().size());
                    }
                });

            }


        }



    }



    // Send message is best for simple commands
    public static void SendMessage(String strMessage_) {

        // As with data sends, an unbound call only starts connecting and the message is dropped.
        if (!m_isBound){
            OnCreate();
        }
        else {

            try {

                // The text is sent as UTF-8 bytes to node "default_node" on path "/wm". A failed
                // send only logs its status code, and a thrown exception is caught and logged
                // below.
                Wearable.MessageApi.sendMessage(MyMobvoiApiClient, "default_node", "/wm", strMessage_.getBytes("UTF-8")).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                        Log.d("dd", "cp1tw send fail " + sendMessageResult.getStatus().getStatusCode());
                                }
                            }


                        });

            }
            catch (Exception ex) {
                Log.d("dd","cp1 SendMessage ex " + SlideUtil.Stack2String(ex));
            }

        }
    }







}
