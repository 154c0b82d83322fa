/*
 * Reads calendars and upcoming event instances from the calendar content provider and flattens
 * them into text, using backticks between fields and tildes between records. GetCalData builds the
 * event text, stores it in the "cal_data" preference and sends it to the watch as "calendar>" plus
 * the text. UpdateSendCalData then queues a native callback on the GL view's thread. GetCalendars
 * separately lists calendar ids, names and colors sorted by name.
 */
package slide.watchFrenzy;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

public class CalendarManager {

    /**
     * The data is rebuilt, stored and sent before the native side is told, so the callback runs
     * after the preference holds the new text.
     */
    public static void UpdateSendCalData(Context context) {
        CalendarManager.GetCalData(context);
        PhoneCalEventsChangedSafe();
    }

    /**
     * An exception is logged and the text built so far is returned. A calendar with a null display
     * name makes the sort throw, so the result is then empty.
     */
    public static String GetCalendars() {
        String data = "";
        try {
            ContentResolver cr = SlideUtil.m_context.getContentResolver();
            String projectionAr[];
            // Before ICE_CREAM_SANDWICH the CalendarContract constants are unavailable, so raw
            // column names are used; the extra fourth column is never read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                projectionAr = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR};
            } else {
                projectionAr = new String[]{"_id", "displayName", "color", "ownerAccount"};
            }

            Uri calendars = Uri.parse("content://com.android.calendar/calendars");
            Cursor cur = cr.query(calendars, projectionAr, null, null, null);
            ArrayList<MyCalendar> arlList = new ArrayList<>();
            if (cur != null) {
                while (cur.moveToNext()) {
                    // Columns are read by position, so the projection order must stay id, name,
                    // color; the color int is turned into hex text.
                    arlList.add(new MyCalendar(cur.getString(0), cur.getString(1), SlideUtil.ColorToHex(cur.getInt(2))));
                }
                cur.close();
            }
            Collections.sort(arlList, new Comparator<MyCalendar>() {
                public int compare(MyCalendar mc1, MyCalendar mc2) {
                    return mc1.DisplayName.compareToIgnoreCase(mc2.DisplayName);
                }
            });

            for (MyCalendar mc : arlList) {
                data += mc.ID + "`" + mc.DisplayName + "`" + mc.Color + "~";
            }
            data = SlideUtil.TextRemoveChars(data, 1);
        }
        catch (Exception ex) {
            Log.d("dd", "cp1 GetCalendars " + SlideUtil.Stack2String(ex));
        }
        return data;
    }

    public static String GetCalData() {
        return GetCalData(SlideUtil.m_context);
    }

    /**
     * Produces "id`title`begin`end`y|n`location`color" records joined by "~". Timed events use
     * yyyy:MM:dd:HH:mm, and all-day events use the date followed by ":00:00". The text is cached
     * and sent to the watch on every call, even when empty or after an error.
     */
    public static String GetCalData(Context context) {
        String data = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        SimpleDateFormat sdfAllDay = new SimpleDateFormat("yyyy:MM:dd");
        boolean prefAllDay = SlideUtil.GetPrefBool("calendar_all_day", false);
        try {
            // The preference is comma-separated calendar ids. Blank and non-numeric entries are
            // skipped, so "3,,x,7" excludes calendars 3 and 7.
            String calendarsExclude = SlideUtil.GetPrefString("calendars_exclude", "");
            Hashtable<Integer, Integer> calsExclude = new Hashtable<Integer, Integer>();
            String[] items = calendarsExclude.split(",");
            for (int i = 0; i < items.length; i++) {
                if (items[i].length() >= 1) {
                    try {
                        calsExclude.put(Integer.parseInt(items[i]), 0);
                    }
                    catch (Exception ex1) {}
                }
            }
            ContentResolver cr = context.getContentResolver();
            // The instances/when URI takes the range start and end in milliseconds as two appended
            // path segments. The start is now, and the end is four days ahead passed through
            // StripTime.
            Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
            Date dt = Calendar.getInstance().getTime();
            Calendar cNextDays = Calendar.getInstance();
            cNextDays.add(Calendar.DAY_OF_MONTH, 4 );
            ContentUris.appendId(builder, dt.getTime());
            ContentUris.appendId(builder, SlideUtil.StripTime(cNextDays.getTime()).getTime());
            // Orders by start time. At the same start, all-day events come first, then longer
            // events, then calendar id and title.
            Cursor cur = cr.query(builder.build(), new String[]{CalendarContract.Instances.CALENDAR_ID, CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.CALENDAR_COLOR, CalendarContract.Instances.EVENT_COLOR }, null, null, "begin ASC, allDay DESC, (end - begin) DESC, calendar_id ASC, title ASC");
            // iTotal starts at 1 and rises only after a record is appended, so at most MAX_NO = 9
            // events are emitted. Excluded, hidden all-day and untitled rows do not count toward
            // the limit.
            int iTotal = 1;
            int MAX_NO = 9;
            if (cur != null) {
                while (cur.moveToNext() && iTotal <= MAX_NO) {
                    int cal_id = cur.getInt(0);
                    if (calsExclude.containsKey(cal_id)) {
                        continue;
                    }
                    String id = cur.getString(1);
                    String title = cur.getString(2);
                    Date beg = new Date(cur.getLong(3));
                    Date end = new Date(cur.getLong(4));
                    String allDay = cur.getString(5);
                    // Any allDay value other than "0" counts as all-day.
                    Boolean isAllDay = !allDay.equals("0");
                    String where = cur.getString(6);
                    String colorCal = SlideUtil.ColorToHex(cur.getInt(7));
                    String colorEvent = SlideUtil.ColorToHex(cur.getInt(8));
                    // When the event's own color converts to "000000", the calendar's color is
                    // used instead.
                    String color = colorEvent;
                    if (color.equals("000000")) {
                        color = colorCal;
                    }
                    if (!prefAllDay && isAllDay) {
                        continue;
                    }
                    if (title == null) {
                        continue;
                    }
                    if (title.length() < 1) {
                        continue;
                    }
                    title = SlideUtil.EscapeSimple(title);
                    // All-day instances begin at UTC midnight, so the begin is shifted 12 hours
                    // before formatting to keep the local date. In UTC-5, for example, midnight
                    // UTC reads as 19:00 the previous day, but after +12h it reads as 07:00 on the
                    // right day. The end column is ignored; the end is always the following day.
                    if (isAllDay) {
                        Calendar cLoop = Calendar.getInstance();
                        cLoop.setTime(beg);
                        cLoop.add(Calendar.HOUR_OF_DAY, 12);
                        Date dtMid = cLoop.getTime();
                        cLoop.add(Calendar.HOUR_OF_DAY, 24);
                        Date dtMidNext = cLoop.getTime();
                        data += id + "`" + title + "`" + sdfAllDay.format(dtMid) + ":00:00" + "`" + sdfAllDay.format(dtMidNext) + ":00:00" + "`y`" + SlideUtil.EscapeSimple(where) + "`" + color + "~";
                    }
                    else {
                        data += id + "`" + title + "`" + dateFormat.format(beg) + "`" + dateFormat.format(end) + "`" + "n`" + SlideUtil.EscapeSimple(where) + "`" + color + "~";
                    }
                    iTotal++;
                }
                cur.close();
            }
        }
        catch (Exception ex2){
            Log.d("dd", "cp1 " + "error " + SlideUtil.Stack2String(ex2));
        }
        // Runs even after an exception, so a partial or empty list is still cached and sent.
        data = SlideUtil.TextRemoveChars(data, 1);
        SlideUtil.SetPrefString("cal_data", data);
        WatchManager.SendMessage("calendar>" + data);
        return data;
    }

    /**
     * Does nothing while mGLView is null. Otherwise the native callback runs on the GL view's
     * thread through queueEvent rather than on the caller's thread.
     */
    public static void PhoneCalEventsChangedSafe() {
        if (SlideUtil.mGLView != null) {
            SlideUtil.mGLView.queueEvent(new Runnable() {
                public void run() {
                    CalendarManager.PhoneCalEventsChanged();
                }
            });
        }
    }

    public static native void PhoneCalEventsChanged();
}
