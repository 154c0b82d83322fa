/*
 * Collects phone battery and Wi-Fi status into string preferences and reports them to the watch
 * side. Battery values come from ACTION_BATTERY_CHANGED intents, either delivered continuously
 * through a registered receiver or read once from the sticky intent. BatterySetFromIntent writes
 * each value under a "tag_" key and then copies it to a matching "tag_p" key. GetPhoneData reads
 * those "tag_p" keys back, adds the Wi-Fi strength and connection flag, and joins everything into
 * a "key=value~" string that SendPhoneData sends through WatchManager. The Observe and UnObserve
 * methods register and release receivers held in static fields, so each Observe call should be
 * paired with its UnObserve call.
 */
package slide.watchFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PhoneManager
{
    /**
     * Battery preference keys, in a fixed order. BatterySetFromIntent mirrors each one to a
     * "tag_p" key, and GetPhoneData serialises them in this same order.
     */
    private static ArrayList<String> TagsBattery = new ArrayList<String>();

    static
    {
        TagsBattery.add("tag_bl");
        TagsBattery.add("tag_blp");
        TagsBattery.add("tag_br");
        TagsBattery.add("tag_btc");
        TagsBattery.add("tag_btf");
        TagsBattery.add("tag_btcd");
        TagsBattery.add("tag_btfd");
        TagsBattery.add("tag_bc");
    }

    private static BroadcastReceiver m_receiverBattery;
    /**
     * Bounds in dBm for the manual RSSI mapping used below API 15. Readings at or below MIN_RSSI
     * map to 0 and readings at or above MAX_RSSI map to 1.
     */
    private static int MIN_RSSI = -100;
    private static int MAX_RSSI = -55;
    private static BroadcastReceiver m_receiverWifiRssi;
    private static BroadcastReceiver m_receiverWifiState;
    /**
     * Number of signal levels requested, which gives results from 0 to 100 so they can be read as
     * a percentage.
     */
    private static int levels = 101;

    /**
     * Clears every battery tag to "" and then registers a receiver that refreshes the tags and
     * notifies WatchManager on each battery broadcast. The receiver is kept in m_receiverBattery
     * so UnObserveBattery can release it. Calling this twice without unobserving overwrites the
     * field, and the earlier receiver can then no longer be unregistered.
     */
    public static void ObserveBattery(final Context context_)
    {
        for (String s : TagsBattery)
        {
            SlideUtil.SetPrefString(s, "");
        }

        m_receiverBattery = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                BatterySetFromIntent(intent);
                WatchManager.TagsChangedSafe("{b,{pb");
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver usually fires right after
        // registration with the current state.
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context_.registerReceiver(m_receiverBattery, batteryLevelFilter);
    }

    /**
     * Any exception from unregistering, such as a receiver that was already removed, is swallowed.
     * The field is nulled only on success.
     */
    public static void UnObserveBattery(Context context_)
    {
        try
        {
            if (context_ != null && m_receiverBattery != null)
            {
                context_.unregisterReceiver(m_receiverBattery);
                m_receiverBattery = null;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Turns one battery intent into display strings. A missing extra (-1) leaves the related tags
     * at their previous values, except tag_bc, which is always written.
     */
    public static void BatterySetFromIntent(Intent intent_)
    {
        // battery
        float level = intent_.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float scale = intent_.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level != -1 && scale != -1)
        {
            // Percentage from level and scale. For example, level 45 and scale 200 gives 4500 /
            // 200 = 22.
            int lvlPct = (int)SlideUtil.SafeDivide(level * 100, scale);
            SlideUtil.SetPrefString("tag_bl", "" + lvlPct);
            SlideUtil.SetPrefString("tag_blp", lvlPct + "%");
            // tag_br is the percentage times 3.6, so 50% gives 180 and 100% gives 360, passed
            // through SlideUtil.Round2DP.
            SlideUtil.SetPrefString("tag_br", SlideUtil.Round2DP(3.6 * lvlPct));
        }
        else if (level != -1)
        {
            // no scale (scale is -1)
            int lvlPct = (int)level;
            // Without a scale, the raw level is taken as the percentage.
            SlideUtil.SetPrefString("tag_bl", "" + lvlPct);
            SlideUtil.SetPrefString("tag_blp", lvlPct + "%");
            SlideUtil.SetPrefString("tag_br", SlideUtil.Round2DP(3.6 * lvlPct));
        }

        // temperature
        float temp = intent_.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        if (temp != -1)
        {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius. For example, 312 gives 31.2 °C
            // and 88.16 °F, which round to 31 and 88.
            float tempC = temp / 10.0f;
            float tempF = (tempC * 1.8f) + 32;
            int tempCR = Math.round(tempC);
            int tempFR = Math.round(tempF);

            SlideUtil.SetPrefString("tag_btc", "" + tempCR);
            SlideUtil.SetPrefString("tag_btf", "" + tempFR);
            SlideUtil.SetPrefString("tag_btcd", tempCR + "\u00B0C");
            SlideUtil.SetPrefString("tag_btfd", tempFR + "\u00B0F");
        }

        // battery state
        int status = intent_.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Status codes outside the cases below leave tag_bc as an empty string.
        String strStatus = "";
        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                strStatus = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                strStatus = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                strStatus = "Not Charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                strStatus = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                strStatus = "Unknown";
                break;
            default:
                break;
        }
        SlideUtil.SetPrefString("tag_bc", strStatus);

        // put them all in prefs
        for (String tagBattery : TagsBattery)
        {
            // Copies each tag to its "tag_p" form, for example tag_bl to tag_pbl. GetPhoneData
            // reads these copies.
            SlideUtil.SetPrefString(tagBattery.replace("tag_","tag_p"), SlideUtil.GetPrefString(tagBattery, ""));
        }
    }

    /**
     * Registers two receivers. The first one updates tag_pws when the RSSI changes. The second one
     * updates tag_pwc, and resets tag_pws to "0", when the Wi-Fi network state changes.
     */
    public static void ObserveWifi(final Context context_)
    {
        m_receiverWifiRssi = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    WifiManager wifi = (WifiManager)context_.getSystemService(Context.WIFI_SERVICE);
                    // Scan results are read only while Wi-Fi is enabled. Any exception in this
                    // block is caught and logged, so a failed read leaves tag_pws unchanged.
                    if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                    {
                        List<ScanResult> results = wifi.getScanResults();
                        for (android.net.wifi.ScanResult result : results)
                        {
                            // Only the scan entry whose BSSID matches the current connection
                            // updates the tag.
                            if (result.BSSID.equals(wifi.getConnectionInfo().getBSSID()))
                            {
                                float pctWifi;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                {
                                    // On API 15 and above, the connection RSSI is turned into a
                                    // level from 0 to 100, which is then scaled down by 100.
                                    int level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), levels);
                                    int difference = (int)SlideUtil.SafeDivide(level * 100, levels - 1);
                                    pctWifi = (float)difference / 100.0f;
                                }
                                else
                                {
                                    int rssi = wifi.getConnectionInfo().getRssi();
                                    // Below API 15, the RSSI is clamped to 0 or 1 at the bounds,
                                    // or linearly mapped between them. The same mapping, on a 0-100
                                    // scale, appears in GetWifiSignalStrength.
                                    if (rssi <= MIN_RSSI)
                                    {
                                        pctWifi = 0;
                                    }
                                    else if (rssi >= MAX_RSSI)
                                    {
                                        pctWifi = 1;
                                    }
                                    else
                                    {
                                        float inputRange = (MAX_RSSI - MIN_RSSI);
                                        float outputRange = levels - 1;
                                        pctWifi = (int)SlideUtil.SafeDivide((rssi - MIN_RSSI) * outputRange, inputRange) / outputRange;
                                    }
                                }
                                SlideUtil.SetPrefString("tag_pws", "" + pctWifi);
                                WatchManager.TagsChangedSafe("{pws}");
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.d("dd", "cp1 ObserveWifi error " + ex);
                }
            }
        };

        context_.registerReceiver(m_receiverWifiRssi, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        m_receiverWifiState = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                // The network info is read from the NETWORK_STATE_CHANGED_ACTION extra. tag_pwc
                // becomes "Y" or "N".
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                SlideUtil.SetPrefString("tag_pwc", netInfo.isConnected() ? "Y" : "N");
                if (!netInfo.isConnected())
                {
                    // A disconnect forces the strength to "0", so a stale value is not left
                    // behind.
                    SlideUtil.SetPrefString("tag_pws", "0");
                }
                WatchManager.TagsChangedSafe("{pws},{pwc}");
            }
        };

        context_.registerReceiver(m_receiverWifiState,
            new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        );
    }

    /**
     * Each receiver is released in its own try block, so a failure on the first one does not stop
     * the second from being unregistered.
     */
    public static void UnObserveWifi(Context context_)
    {
        try
        {
            if (context_ != null && m_receiverWifiRssi != null)
            {
                context_.unregisterReceiver(m_receiverWifiRssi);
                m_receiverWifiRssi = null;
            }
        }
        catch (Exception ex)
        {
        }
        try
        {
            if (context_ != null && m_receiverWifiState != null)
            {
                context_.unregisterReceiver(m_receiverWifiState);
                m_receiverWifiState = null;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Returns the current connection's signal as a level from 0 to 100. Below API 15 it uses the
     * manual mapping, which returns 0 or 100 at the bounds.
     */
    public static int GetWifiSignalStrength(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        int rssi = info.getRssi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            return WifiManager.calculateSignalLevel(info.getRssi(), levels);
        }
        else
        {
            if (rssi <= MIN_RSSI)
            {
                return 0;
            }
            else if (rssi >= MAX_RSSI)
            {
                return levels - 1;
            }
            else
            {
                float inputRange = (MAX_RSSI - MIN_RSSI);
                float outputRange = levels - 1;
                // Example: an RSSI of -80 gives (-80 + 100) × 100 / 45 ≈ 44.4, which truncates to
                // 44.
                return (int)SlideUtil.SafeDivide((rssi - MIN_RSSI) * outputRange, inputRange);
            }
        }
    }

    /**
     * Connected means the Wi-Fi NetworkInfo exists and reports both available and connected.
     */
    public static boolean IsWifiConnected(Context context_)
    {
        ConnectivityManager cm = (ConnectivityManager)context_.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnected();
    }

    /**
     * Sends the snapshot prefixed with "phone>". If GetPhoneData fails, an empty payload is sent.
     */
    public static void SendPhoneData(Context context_)
    {
        String phoneData = GetPhoneData(context_);
        WatchManager.SendMessage("phone>" + phoneData);
    }

    public static String GetPhoneData(Context context_)
    {
        String s = "";
        // A null context returns an empty string before any preference is touched.
        if (context_ == null) return "";

        try
        {
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // registerReceiver with a null receiver only returns the current sticky battery
            // intent. This refreshes the "tag_p" preferences just before the loop below reads
            // them.
            BatterySetFromIntent(context_.registerReceiver(null, batteryLevelFilter));
            String result = "";

            for (String s1 : TagsBattery)
            {
                String tagBatteryAdj = s1.replace("tag_","tag_p");
                // Each entry is written as "tag_pbl=45~", for example. Wi-Fi fields follow, and
                // the final one has no trailing "~".
                result += tagBatteryAdj + "=" + SlideUtil.GetPrefString(tagBatteryAdj, "") + "~";
            }

            String pws;
            String pwc;
            if (PhoneManager.IsWifiConnected(context_))
            {
                // Strength is scaled to a fraction, so level 44 is sent as "0.44". The same values
                // are also stored in tag_pws and tag_pwc.
                float pct = (float)GetWifiSignalStrength(context_) / 100.0f;
                pws = pct + "";
                pwc = "Y";
            }
            else
            {
                pws = "0";
                pwc = "N";
            }

            SlideUtil.SetPrefString("tag_pws", pws);
            SlideUtil.SetPrefString("tag_pwc", pwc);

            result += "tag_pws=" + pws + "~";
            result += "tag_pwc=" + pwc;
            s = result;
        }
        catch (Exception ex)
        {
        }

        // Any exception inside the try block leaves s empty, so callers receive "" rather than a
        // partial string.
        return s;
    }
}
