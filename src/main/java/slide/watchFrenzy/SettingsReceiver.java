package slide.watchFrenzy;

import android.util.Log;

/**
 * Restores settings saved as "key`value~key`value", the format of WatchManager.GetSettings.
 */
public class SettingsReceiver
{
    public static void SetSettings(String settings_)
    {
        String[] items = settings_.trim().split("~");
        for (int i = 0; i < items.length; i++)
        {
            String[] keyValue = items[i].split("`", -1);
            // Only the user's "pref_" settings are restored; any other entry, or one without a
            // key and one value, is skipped.
            if (keyValue.length == 2 && keyValue[0].startsWith("pref_"))
                SlideUtil.SetPrefString(keyValue[0], keyValue[1]);
            else
                Log.d("dd", "cp1 SetSettings skipped " + items[i]);
        }
        WatchManager.RefreshSettingsQuick();
    }
}
