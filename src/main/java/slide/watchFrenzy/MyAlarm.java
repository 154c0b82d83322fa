/*
 * Turns an alarm broadcast into a notification by passing the title, text, pack_id and watch_id
 * extras to SlideUtil.ShowNotification. An extra that is absent arrives as null.
 */
package slide.watchFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarm extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context_, Intent intent_)
	{
		SlideUtil.ShowNotification(context_, intent_.getStringExtra("title"), intent_.getStringExtra("text"), intent_.getStringExtra("pack_id"), intent_.getStringExtra("watch_id"));
	}
}
