/*
 * Reads the task names from the Tasker content provider into one "|"-joined string, and starts a
 * named task by broadcast. Both methods use the context held in SlideUtil.m_context.
 */
package slide.watchFrenzy;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class TaskerManager {

    // Returns Tasker's task names joined by "|"
    public static String GetTasks() {
        String results = "";

        try {

            // With every projection and selection argument null, every row is returned; the query
            // can return null, which leaves results empty.
            Cursor cursor = SlideUtil.m_context.getContentResolver().query(Uri.parse("content://net.dinglisch.android.tasker/tasks") ,
                    null,
                    null,
                    null,
                    null);


            if (cursor != null) {
                int nameCol = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    // Each name gets a trailing separator, so rows "A" and "B" give "A|B|" before
                    // the trim below.
                    results += cursor.getString(nameCol) + "|";
                }

                cursor.close();


            }

            // Also runs when no rows came back. An exception skips it, and the text gathered so
            // far is returned.
            results = SlideUtil.TextRemoveChars(results, 1);
        }
        catch (Exception ex) {
            Log.d("dd", "cp1 " + ex);
        }
        return  results;
    }

    public static void RunTask(String taskName_) {

        TaskerIntent.Status status = TaskerIntent.testStatus(SlideUtil.m_context);
        // The broadcast is sent only when the status is OK; otherwise the call does nothing and
        // reports nothing.
        if (status.equals(TaskerIntent.Status.OK)) {


            TaskerIntent taskerIntent = new TaskerIntent(taskName_);
            SlideUtil.m_context.sendBroadcast(taskerIntent);
        }

    }


}
