/*
 * Robolectric tests that drive the phone-side data feeds (calendar, battery and Wi-Fi, location,
 * step counts and vibration) through their managers and receivers. Each test checks what lands in
 * preferences, in the engine's call list and in the watch message log. Every test starts from the
 * same setUp, feeds input through Android shadows, an in-memory content provider or a SQLite file,
 * then calls Engine.Idle before asserting. The calendar test registers CalendarProvider under the
 * calendar authority and fills it through Event. The step test builds a records table through
 * StepRecord.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        Engine.Start(m_app);
        WatchManager.MyGoogleApiClient();
        Engine.Idle();
    }

    /** Plays Android's calendar provider: calendars and event instances in a SQLite table. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * An in-memory database, since create gets no path. The tables are made in onCreate, which
         * setupContentProvider runs when it registers the provider.
         */
        SQLiteDatabase m_db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Columns are declared without types, so SQLite keeps each value with the type
            // ContentValues gives it.
            m_db.execSQL("CREATE TABLE calendars (" + Calendars._ID + ", " + Calendars.CALENDAR_DISPLAY_NAME + ", " + Calendars.CALENDAR_COLOR + ")");
            m_db.execSQL("CREATE TABLE instances (" + Instances.CALENDAR_ID + ", " + Instances.EVENT_ID + ", " + Instances.TITLE + ", " + Instances.BEGIN + ", "
                    + Instances.END + ", " + Instances.ALL_DAY + ", " + Instances.EVENT_LOCATION + ", " + Instances.CALENDAR_COLOR + ", " + Instances.EVENT_COLOR + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The calendar list applies no selection and returns every row. Any other first
            // segment is treated as an instance query.
            if (uri.getPathSegments().get(0).equals("calendars"))
                return m_db.query("calendars", projection, null, null, null, null, null);
            List<String> s = uri.getPathSegments(); // instances/when/<begin>/<end>
            // Returns instances overlapping the window: an event counts if it ends at or after the
            // window start and begins at or before the window end. The arguments arrive as strings
            // while the typeless columns hold integers, and SQLite ranks every number below every
            // string, so without the CASTs each comparison would go the same way whatever the
            // times.
            return m_db.query("instances", projection, "end >= CAST(? AS INTEGER) AND begin <= CAST(? AS INTEGER)", new String[] { s.get(2), s.get(3) }, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first path segment names the table, so calendars and instances URIs land in
            // their matching tables. ContentValues keys must match the column names made in
            // onCreate.
            m_db.insert(uri.getPathSegments().get(0), null, values);
            return uri;
        }

        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Adds one instance lasting hours hours from begin; for example, hours 24 sets end 86,400,000
     * ms after begin. Location and calendar colour are the same for every event, so only
     * eventColor varies its colour.
     */
    private static void Event(CalendarProvider p, int calId, int id, String title, long begin, long hours, int allDay, int eventColor) {
        ContentValues v = new ContentValues();
        v.put(Instances.CALENDAR_ID, calId);
        v.put(Instances.EVENT_ID, id);
        v.put(Instances.TITLE, title);
        v.put(Instances.BEGIN, begin);
        v.put(Instances.END, begin + hours * 3600000);
        v.put(Instances.ALL_DAY, allDay);
        // The backtick in the location comes out stripped as Room1 in the expected data, where
        // backticks separate fields.
        v.put(Instances.EVENT_LOCATION, "Room`1");
        v.put(Instances.CALENDAR_COLOR, 0xFF112233);
        // Zero means no event colour. The expected data shows Dentist with the calendar colour
        // 112233 and Standup with its own 0000aa.
        v.put(Instances.EVENT_COLOR, eventColor);
        p.insert(Uri.parse("content://com.android.calendar/instances"), v);
    }

    @Test
    public void calendarsAndEventsGoToTheWatchAndEngine() throws Exception {
        // Registering under com.android.calendar is what lets CalendarManager's queries reach this
        // provider.
        CalendarProvider p = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ContentValues cal = new ContentValues();
        cal.put(Calendars._ID, 2);
        cal.put(Calendars.CALENDAR_DISPLAY_NAME, "work");
        cal.put(Calendars.CALENDAR_COLOR, 0xFFFF0000);
        p.insert(Uri.parse("content://com.android.calendar/calendars"), cal);
        cal.put(Calendars._ID, 1);
        cal.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        cal.put(Calendars.CALENDAR_COLOR, 0xFF00FF00);
        p.insert(Uri.parse("content://com.android.calendar/calendars"), cal);
        // Colours lose their alpha byte and print as six lowercase hex digits. Home is listed
        // first although inserted second.
        assertEquals("1`Home`00ff00~2`work`ff0000", CalendarManager.GetCalendars());

        long now = System.currentTimeMillis();
        // Five instances: two timed ones in the next hours on shown calendars, one on calendar 3,
        // an all-day event tomorrow and one eight days out. Only the first two appear in the
        // receiver's output.
        Event(p, 1, 10, "Dentist", now + 3600000, 1, 0, 0);
        Event(p, 2, 11, "Standup", now + 2 * 3600000, 1, 0, 0xFF0000AA);
        Event(p, 3, 12, "Hidden", now + 3600000, 1, 0, 0);
        Event(p, 1, 13, "Holiday", SlideUtil.StripTime(new Date(now + 86400000L)).getTime(), 24, 1, 0);
        Event(p, 1, 14, "Next week", now + 8 * 86400000L, 1, 0, 0);
        // Excludes calendar 3; the stray x and the trailing comma must not break the list.
        SlideUtil.SetPrefString("calendars_exclude", "3,x,");
        SimpleDateFormat f = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        String expected = "10`Dentist`" + f.format(new Date(now + 3600000)) + "`" + f.format(new Date(now + 2 * 3600000)) + "`n`Room1`112233~"
                + "11`Standup`" + f.format(new Date(now + 2 * 3600000)) + "`" + f.format(new Date(now + 3 * 3600000)) + "`n`Room1`0000aa";
        // A provider-change broadcast is the trigger: the receiver stores the data under cal_data
        // and the engine is told PhoneCalEventsChanged.
        new CalendarEventReceiver().onReceive(m_app, new Intent(Intent.ACTION_PROVIDER_CHANGED));
        assertEquals(expected, SlideUtil.GetPrefString("cal_data", ""));
        assertEquals("PhoneCalEventsChanged:", Engine.Idle().get(0));

        // With all-day events enabled, the holiday appears, timed 00:00 on the day after now.
        SlideUtil.SetPrefBool("calendar_all_day", true);
        String withAllDay = CalendarManager.GetCalData();
        assertTrue(withAllDay, withAllDay.contains("13`Holiday`" + new SimpleDateFormat("yyyy:MM:dd").format(new Date(now + 86400000L)) + ":00:00`"));
        Engine.Idle();
        // The watch received one calendar message per build, in order: the receiver's data first,
        // then the all-day version.
        List<String> log = WatchLinkTest.WatchLog();
        assertEquals("aw standin-watch calendar>" + expected, log.get(0));
        assertEquals("aw standin-watch calendar>" + withAllDay, log.get(1));
    }

    @Test
    public void batteryAndWifiAreStoredToldAndSent() {
        // Observers are registered first. After the UnObserve calls below, the same Wi-Fi
        // broadcast leads to no engine call.
        PhoneManager.ObserveBattery(m_app);
        PhoneManager.ObserveWifi(m_app);
        // Level 90 on a scale of 200 gives 45%. Temperature 305 is in tenths of a degree, so 30.5
        // °C, which shows as 31 °C and as 87 °F (86.9 rounded).
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent sticky, as the system sends battery state.
        m_app.sendStickyBroadcast(battery);
        // A disconnected network info; the stored connection tag becomes N.
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
        m_app.sendBroadcast(wifi);
        // One TagsChanged call per source, battery first, each naming the tags it changed.
        assertEquals(List.of("TagsChanged:{b,{pb", "TagsChanged:{pws},{pwc}"), Engine.Idle());
        assertEquals("45%", SlideUtil.GetPrefString("tag_pblp", ""));
        assertEquals("162.00", SlideUtil.GetPrefString("tag_br", ""));
        assertEquals("31\u00B0C", SlideUtil.GetPrefString("tag_btcd", ""));
        assertEquals("N", SlideUtil.GetPrefString("tag_pwc", ""));

        // Connected at RSSI -50 with a scan result for the same BSSID, the stored strength is the
        // top value 1.0.
        WifiManager wm = (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:bb");
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.BSSID = "aa:bb";
        scan.level = -50;
        shadowOf(wm).setScanResults(List.of(scan));
        m_app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        Engine.Idle();
        assertEquals("1.0", SlideUtil.GetPrefString("tag_pws", "")); // the strongest signal is the whole
        // An old SDK level takes the other signal path: 100 at -50, and 0.44 of full at -80. The
        // finally block puts level 35 back so later code does not run on level 14.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 14);
        try {
            assertEquals(100, PhoneManager.GetWifiSignalStrength(m_app));
            shadowOf(info).setRssi(-80);
            m_app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
            Engine.Idle();
            assertEquals("0.44", SlideUtil.GetPrefString("tag_pws", "")); // a fraction on older systems too
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // Cleared so the count below covers only what happens after unobserving.
        Engine.calls.clear();

        PhoneManager.UnObserveBattery(m_app);
        PhoneManager.UnObserveWifi(m_app);
        m_app.sendBroadcast(wifi);
        // SendPhoneData sends every stored phone tag in one phone> message, joined by ~. It is the
        // only entry in the watch log here, since the battery and Wi-Fi changes above were not
        // sent to the watch.
        PhoneManager.SendPhoneData(m_app);
        Engine.Idle();
        assertEquals(0, Engine.calls.size()); // unobserved: the last Wi-Fi change told the engine nothing
        assertEquals(List.of("aw standin-watch phone>tag_pbl=45~tag_pblp=45%~tag_pbr=162.00~tag_pbtc=31~tag_pbtf=87~tag_pbtcd=31\u00B0C~tag_pbtfd=87\u00B0F~tag_pbc=Charging~tag_pws=0~tag_pwc=N"),
                WatchLinkTest.WatchLog());
    }

    /**
     * A GPS fix at the given point, stamped now, with altitude 12, which SetLocation messages show
     * as 12.0.
     */
    private Location At(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(12);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void locationRequestStartsUpdatesAndSendsEachNewPositionOnce() {
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SlideUtil.SetPrefString("pref_loc_update_priority", "high");
        SlideUtil.SetPrefString("pref_loc_update_interval", "0");
        MyLocationManager.SetNeedCheckLocUpdateInterval();
        MyLocationManager.OnCreate();
        MyLocationManager.RequestLocation();
        Engine.Idle();
        assertTrue(MyLocationManager.m_isRunning);
        MyLocationManager.RequestLocation(); // a second request within the window keeps updates on
        assertTrue(MyLocationManager.m_isRunning);
        LocationManager lm = (LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE);
        // The second fix repeats the first, so only two positions reach the engine and the watch.
        // SetLocation sends lon`lat`alt.
        shadowOf(lm).simulateLocation(At(51.5, -0.12));
        shadowOf(lm).simulateLocation(At(51.5, -0.12));
        shadowOf(lm).simulateLocation(At(48.85, 2.35));
        Engine.Idle();
        // The stored latitude is the last fix's.
        assertEquals("48.85", SlideUtil.GetPrefString("location_lat", ""));
        assertEquals(List.of("TagsChanged:{alon,{alat,{aalt", "TagsChanged:{alon,{alat,{aalt"), Engine.calls);
        assertEquals(List.of("aw standin-watch SetLocation>-0.12`51.5`12.0", "aw standin-watch SetLocation>2.35`48.85`12.0"), WatchLinkTest.WatchLog());

        // Zeroing the last request time puts it outside the keep-running window, so OnPause stops
        // updates.
        MyLocationManager.m_lastRequestLocation = 0;
        MyLocationManager.OnPause();
        assertEquals(false, MyLocationManager.m_isRunning);
    }

    /**
     * Inserts one row in the order of the table made in the test: type, device, source type, start
     * time, day time and count.
     */
    private void StepRecord(SQLiteDatabase db, String type, String device, int sourceType, long start, long dayTime, int count) {
        db.execSQL("INSERT INTO records VALUES (?, ?, ?, ?, ?, ?)", new Object[] { type, device, sourceType, start, dayTime, count });
    }

    @Test
    public void stepsComeFromSamsungHealthRecordsOfToday() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SHealthManager.GetStepCount(true);
        Engine.Idle();
        // With no health package installed, the request ends in an alert dialog rather than a
        // count.
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please install S Health", shadowOf(failed).getMessage().toString());

        PackageInfo health = new PackageInfo();
        health.packageName = "com.sec.android.app.shealth";
        shadowOf(m_app.getPackageManager()).installPackage(health);
        SQLiteDatabase db = m_app.openOrCreateDatabase("shealth_standin.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS records (data_type TEXT, device_uuid TEXT, source_type INTEGER, start_time INTEGER, day_time INTEGER, count INTEGER)");
        long now = System.currentTimeMillis();
        String raw = "com.samsung.health.step_count";
        // Raw step records count only for the local device and today: 120 + 80 = 200. The other
        // phone's 5000 and the 7000 from two days ago are left out.
        StepRecord(db, raw, "local", 0, now - 60000, 0, 120);
        StepRecord(db, raw, "local", 0, now - 30000, 0, 80);
        StepRecord(db, raw, "other-phone", 0, now - 30000, 0, 5000);
        StepRecord(db, raw, "local", 0, now - 2 * 86400000L, 0, 7000);
        String trend = "com.samsung.shealth.step_daily_trend";
        // Daily trend rows count only with source type -2, so today's total is 4321 and the 9999
        // row is ignored. Yesterday's 6000 belongs to another day.
        StepRecord(db, trend, "any", -2, 0, now - 86400000L, 6000);
        StepRecord(db, trend, "any", -2, 0, now, 4321);
        StepRecord(db, trend, "any", 0, 0, now, 9999);
        db.close();
        SlideUtil.m_context = activity;
        SHealthManager.GetStepCount(true);
        Engine.Idle();
        // The raw sum becomes the sensor step property, the health setup is marked configured, and
        // the engine is told GotStepCount.
        assertEquals(200, SensorsManager.m_propSensorStepCount);
        assertTrue(SlideUtil.GetPrefBool("shealth_configured", false));
        assertEquals("GotStepCount:", Engine.calls.get(0));

        // With the steps source set to shealth, the watch is sent today's trend total instead.
        SlideUtil.SetPrefString("pref_steps_source", "shealth");
        SHealthManager.GetStepCount(false);
        Engine.Idle();
        assertEquals(List.of("aw standin-watch SetSteps>4321"), WatchLinkTest.WatchLog());
        db = m_app.openOrCreateDatabase("shealth_standin.db", 0, null);
        // Removes both of today's trend rows, leaving only yesterday's.
        db.execSQL("DELETE FROM records WHERE data_type = ? AND day_time = ?", new Object[] { trend, now });
        db.close();
        SHealthManager.GetStepCount(false);
        Engine.Idle();
        assertEquals("aw standin-watch SetSteps>0", WatchLinkTest.WatchLog().get(1)); // no row for today yet: yesterday's total is not today's

        SensorManager sm = (SensorManager) m_app.getSystemService(Context.SENSOR_SERVICE);
        // A step counter sensor, once listened to after OnCreate and OnResume, overwrites the
        // count with its reading of 777.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(counter);
        SensorsManager.OnCreate();
        SensorsManager.OnResume();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] { 777 }).build());
        assertEquals(777, SensorsManager.m_propSensorStepCount);
        SensorsManager.OnPause();
    }

    @Test
    public void vibrationPlaysThePatternItBuilds() {
        // Resets m_vibrator so no vibrator kept from earlier code is reused.
        Engine.Reset(VibrateManager.class, "m_vibrator", null);
        Vibrator vibrator = (Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE);
        // A pattern starts with a zero delay, then alternates on and off. Two 200 ms pulses give
        // 0, 200, 200, 200, with no trailing gap.
        VibrateManager.Vibrate(200, 2);
        assertArrayEquals(new long[] { 0, 200, 200, 200 }, shadowOf(vibrator).getPattern());
        // VibrateCheck asks the engine for the repeat count (GetVibrateRepeat:7) and gets 3, so
        // the pattern has three pulses.
        Engine.vibrateRepeat = 3;
        VibrateManager.VibrateCheck(7);
        assertArrayEquals(new long[] { 0, 200, 200, 200, 200, 200 }, shadowOf(vibrator).getPattern());
        assertEquals(List.of("GetVibrateRepeat:7"), Engine.calls);
    }
}
