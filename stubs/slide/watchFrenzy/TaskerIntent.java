/*
 * Stand-in for the Tasker helper that was copied into the app: an Intent that asks Tasker to run
 * a task. Tasker is the host here; it runs tasks for apps it has granted its run permission.
 */
package slide.watchFrenzy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class TaskerIntent extends Intent {
    public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
    public static final String EXTRA_TASK_NAME = "task_name";
    static final String TASKER_PACKAGE = "net.dinglisch.android.taskerm";
    static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";

    public enum Status { OK, NotInstalled, NoPermission }

    public TaskerIntent(String taskName) {
        super(ACTION_TASK);
        putExtra(EXTRA_TASK_NAME, taskName);
    }

    public static Status testStatus(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TASKER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Status.NotInstalled;
        }
        if (context.checkCallingOrSelfPermission(PERMISSION_RUN_TASKS) != PackageManager.PERMISSION_GRANTED)
            return Status.NoPermission;
        return Status.OK;
    }
}
