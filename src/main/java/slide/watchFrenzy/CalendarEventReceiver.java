/*
 * On every broadcast it receives, calls SlideUtil.QuickInitIfMissing with the context, then
 * rebuilds the calendar data, sends it and notifies native code.
 */
package slide.watchFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CalendarEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SlideUtil.QuickInitIfMissing(context);
        CalendarManager.UpdateSendCalData(context);
    }
}
