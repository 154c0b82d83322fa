/*
 * Forwards Wear messages to WatchManager only while Globals.WearOS is "aw". The message text is
 * the event path, not its payload, and it is passed along with the sender node id.
 */
package slide.watchFrenzy;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {

    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        if (Globals.WearOS.equals("aw")) {
            String msg = messageEvent.getPath();
            WatchManager.OnReceived(msg, getApplicationContext(), messageEvent.getSourceNodeId());
        }
    }
}
