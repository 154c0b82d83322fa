package slide.watchFrenzy;

import android.util.Log;

import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.WearableListenerService;

public class DataLayerTWListenerService extends WearableListenerService {

    public void onMessageReceived(MessageEvent messageEvent) {
        try {
            if (Globals.WearOS.equals("tw")) {
                // The payload, not the path, carries the message here.
                // Data is decoded as UTF-8; a decoding failure is logged and the message is
                // dropped.
                String msg = new String(messageEvent.getData(), "UTF-8");
                WatchManager.OnReceived(msg, getApplicationContext(), messageEvent.getSourceNodeId());
            }
        }
        catch (Exception ex) {
            Log.d("dd", "cp1 onMessageReceived ex " + SlideUtil.Stack2String(ex));
        }
    }
}
