/*
 * Handles plugin broadcasts by reading the bundle extra and either switching the current watch or
 * storing a variable's value as a tag preference. Whether the change is applied here or also
 * forwarded through WatchManager.SendMessage depends on Globals.IsLWP, which is set from the
 * application's package name on every broadcast. Any exception, including one from a missing
 * bundle, is logged and dropped.
 */
package slide.watchFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class TaskerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context_, final Intent intent_)
    {

            try {

if (context_.getApplicationContext().getPackageName().equals("slide.watchFrenzy.lwp"))
    Globals.IsLWP = true;
else
    Globals.IsLWP = false;


                SlideUtil.QuickInitIfMissing(context_);

                Bundle bundleName = intent_.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

                // A null bundle makes this call throw, and the catch below ends the broadcast.
                String watchId = bundleName.getString("watch_id");
                String tagName = bundleName.getString("tasker_var_name");
                String tagVal = bundleName.getString("tasker_var");

                // watch_id wins; the variable branch runs only when no watch id is present.
                if (watchId != null) {

                    if (Globals.IsLWP) {
                                SlideUtil.SetPrefString("watch_current", watchId);

                                WatchManager.CPlusOnChangeWatchSafe();

                    } else {
                        WatchManager.SendMessage("watch_change>" + watchId);
                    }
                }
                else if (tagName  != null)
                {
                    // The first character is dropped and the rest lowercased, so "%Foo" gives
                    // "tag_tfoo". An empty name throws here and is caught.
                    String tagId = "tag_t" + tagName.substring(1).toLowerCase();

                    SlideUtil.SetPrefString(tagId,tagVal);
                    // substring(4) strips "tag_", so "tag_tfoo" is reported as "{tfoo}".
                    WatchManager.TagsChangedSafe("{" + tagId.substring(4) + "}");


                    if (!Globals.IsLWP) {
                        WatchManager.SendMessage("tasker_var>" + tagId + "`" + tagVal);
                    }
                }




            } catch (final Exception e) {
                Log.d("dd","cp1 " + e);
            }

    }



}
