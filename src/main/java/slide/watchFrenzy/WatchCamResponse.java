/*
 * Receives an image frame as a byte array and routes it to up to two consumers chosen by
 * CameraManager flags. On the phone, the frame is decoded on the GL thread into ARGB pixels and
 * uploaded as the "camera" texture. For the watch, the raw bytes are sent to every connected Wear
 * node, throttled by a static counter of pending sends that persists across broadcasts.
 */
package slide.watchFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class WatchCamResponse extends BroadcastReceiver {
    /**
     * Each frame send adds one, each completed node send subtracts one, and each dropped frame
     * subtracts one; while it is positive, incoming frames are dropped.
     */
    private static int m_frameLag=0;
    private static long m_frameLastIncrease=System.currentTimeMillis();
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // The same bytes feed both consumers.
            final byte[] frame = intent.getExtras().getByteArray("frame");
            if (CameraManager.NeedsCameraMobile) {
                if (CameraManager.IsMobileAwake) {
                    if (SlideUtil.mGLView != null) {
                        // Decoding and upload run on the GL thread only when the camera is wanted
                        // on the phone, the phone is awake and the view exists.
                        SlideUtil.mGLView.queueEvent(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
                                        int w=bmp.getWidth();
                                        int h=bmp.getHeight();
                                        // Pixels are filled row-major with stride w, w*h ints in
                                        // all.
                                        int data[]=new int[w*h];
                                        bmp.getPixels(data,0,w,0,0,w,h);
                                        WatchManager.NewTexture("camera", data, w, h);
                                    }
                                });
                    }
                }
            }
            if (CameraManager.NeedsCameraWear) {
                /*
         throttle frames sent to the watch while earlier sends are still pending
         */
                if (System.currentTimeMillis()-m_frameLastIncrease>=1000) {
                    m_frameLag++;
                    m_frameLastIncrease=System.currentTimeMillis();
                }
                if (m_frameLag>0) {
                    m_frameLag--;
                } else {
                    m_frameLag++;
                    com.google.android.gms.common.api.PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(WatchManager.MyGoogleApiClient());
                    nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            // One message per node, each with its own completion callback.
                            for (int i = 0; i < getConnectedNodesResult.getNodes().size(); i++) {
                                Node node = getConnectedNodesResult.getNodes().get(i);
                                com.google.android.gms.common.api.PendingResult<MessageApi.SendMessageResult> messageResult = Wearable.MessageApi.sendMessage(WatchManager.MyGoogleApiClient(), node.getId(), "frame", frame);
                                messageResult.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                    @Override
                                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                        // The guard keeps the count from going negative when
                                        // several nodes each report back.
                                        if (m_frameLag>0)
                                            m_frameLag--;
                                    }
                                });
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            // Failures here, such as a broadcast without extras, are only logged, and the frame is
            // lost.
            Log.d("dd", "cp1 WatchCamResponse error " + e);
        }
    }
}
