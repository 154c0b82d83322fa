/*
 * Robolectric tests for the app's links to outside services: the Tasker plug-in edit screen and
 * fire receiver, Tasker's task list and task runs, scheduled and shown notifications, in-app
 * billing, file upload and the package-install receiver. Each test starts the engine and watch
 * client in setUp, then acts through the app's own receivers, activities and managers. Results are
 * checked through Android shadows, preferences, the calls Engine.Idle returns and the watch
 * message log. TaskerProvider answers task queries with two fixed rows, Fire builds plug-in fire
 * intents, TaskBroadcasts picks task runs out of sent broadcasts, and WaitForNotification polls
 * for notifications that are posted later.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import slide.watchFrenzy.util.IabResult;
import slide.watchFrenzy.util.Purchase;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        Engine.Start(m_app);
        WatchManager.MyGoogleApiClient();
        Engine.Idle();
    }

    /**
     * Extra key holding the plug-in setting bundle, in both edit and fire intents.
     */
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

    @Test
    public void taskerEditScreenReturnsTheVariableBundle() {
        // The saved bundle prefills the variable field. The capability extra says the host can
        // replace variables when it fires the setting.
        Bundle saved = new Bundle();
        saved.putString("tasker_var", "%Temp");
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING").putExtra(BUNDLE, saved)
                .putExtra(TaskerPlugin.EXTRA_HOST_CAPABILITIES, TaskerPlugin.CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT);
        TaskerSendVariableActivity activity = Robolectric.buildActivity(TaskerSendVariableActivity.class, edit).setup().get();
        android.widget.EditText value = activity.findViewById(R.id.m_etTaskerVar);
        assertEquals("%Temp", value.getText().toString());
        value.setText("%Humid");
        // Done returns RESULT_OK with the variable as blurb and as tasker_var_name, names
        // tasker_var as the key to replace, and finishes the screen.
        activity.findViewById(R.id.m_btnDone).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("%Humid", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
        Bundle bundle = result.getBundleExtra(BUNDLE);
        assertEquals("%Humid", bundle.getString("tasker_var_name"));
        assertEquals("tasker_var", bundle.getString(TaskerPlugin.Setting.BUNDLE_KEY_VARIABLE_REPLACE_STRINGS));
        assertTrue(activity.isFinishing());

        // Without the capability extra, the replacement key is left out of the result bundle.
        TaskerSendVariableActivity plain = Robolectric.buildActivity(TaskerSendVariableActivity.class, new Intent()).setup().get();
        plain.findViewById(R.id.m_btnDone).performClick();
        assertFalse(shadowOf(plain).getResultIntent().getBundleExtra(BUNDLE).containsKey(TaskerPlugin.Setting.BUNDLE_KEY_VARIABLE_REPLACE_STRINGS));
    }

    /**
     * A fire intent whose bundle holds two string entries; a null value still puts its key.
     */
    private static Intent Fire(String key, String value, String key2, String value2) {
        Bundle b = new Bundle();
        b.putString(key, value);
        b.putString(key2, value2);
        return new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, b);
    }

    @Test
    public void taskerFireChangesTheWatchOrSendsTheVariable() {
        // Three fires: a watch change, a variable send, and an intent with no bundle that changes
        // nothing. Variable %Temp is stored as tag_ttemp and sent to the watch as key`value.
        new TaskerReceiver().onReceive(m_app, Fire("watch_id", "w5", "x", null));
        new TaskerReceiver().onReceive(m_app, Fire("tasker_var_name", "%Temp", "tasker_var", "21"));
        new TaskerReceiver().onReceive(m_app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING"));
        assertEquals(List.of("TagsChanged:{ttemp}"), Engine.Idle());
        assertEquals("21", SlideUtil.GetPrefString("tag_ttemp", ""));
        assertEquals(List.of("aw standin-watch watch_change>w5", "aw standin-watch tasker_var>tag_ttemp`21"), WatchLinkTest.WatchLog());
    }

    /** Plays Tasker's task list. */
    public static class TaskerProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns the same two rows whatever the URI and arguments.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
            c.addRow(new Object[] { 1, "Morning" });
            c.addRow(new Object[] { 2, "Night" });
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Collects the task names of every ACTION_TASK broadcast the application has sent.
     */
    private List<String> TaskBroadcasts() {
        List<String> tasks = new ArrayList<String>();
        for (Intent i : shadowOf(m_app).getBroadcastIntents())
            if (TaskerIntent.ACTION_TASK.equals(i.getAction()))
                tasks.add(i.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
        return tasks;
    }

    @Test
    public void taskerTasksAreListedAndRunOnlyWhenTaskerAllows() {
        // With no Tasker provider registered the list is empty. Once the provider is registered,
        // names are joined with |.
        assertEquals("", TaskerManager.GetTasks());
        Robolectric.setupContentProvider(TaskerProvider.class, "net.dinglisch.android.tasker");
        assertEquals("Morning|Night", TaskerManager.GetTasks());

        // Three runs: Tasker not installed, installed without the run-tasks permission, then both.
        // Only the last, Night, is broadcast.
        TaskerManager.RunTask("Morning");
        PackageInfo tasker = new PackageInfo();
        tasker.packageName = "net.dinglisch.android.taskerm";
        shadowOf(m_app.getPackageManager()).installPackage(tasker);
        TaskerManager.RunTask("Morning");
        shadowOf(m_app).grantPermissions("net.dinglisch.android.tasker.PERMISSION_RUN_TASKS");
        TaskerManager.RunTask("Night");
        assertEquals(List.of("Night"), TaskBroadcasts());
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, running Engine.Idle on each pass,
     * because notifications with a picture are posted later. Returns the notification with id 0.
     */
    private Notification WaitForNotification(NotificationManager nm) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            Engine.Idle();
        }
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void notificationsAreScheduledShownAndCancelled() throws Exception {
        AlarmManager alarms = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Schedules a wake-up alarm; firing its saved intent through MyAlarm shows the
        // notification with its title between two emoji.
        SlideUtil.ScheduleNotification(m_app, 3600, "Daily", "New faces", "none", "");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new MyAlarm().onReceive(m_app, fired);
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("\uD83D\uDD25 Daily \uD83D\uDD25", shadowOf(shown).getContentTitle().toString());
        SlideUtil.CancelNotification();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A small preview saved as w9.jpg leads ShowNotification to use notification_layout. The
        // content intent's action is the third argument.
        Bitmap preview = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(Globals.PreviewSmallFolder + "/w9.jpg");
        preview.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SlideUtil.ShowNotification(m_app, "Pack", "Try it", "p9", "w9");
        shown = WaitForNotification(nm);
        assertEquals(R.layout.notification_layout, shown.contentView.getLayoutId());
        assertEquals("p9", shadowOf(shown.contentIntent).getSavedIntent().getAction());
        // Showing records last_notification. While it is set, a further show is dropped, as the
        // empty list after 300 ms shows.
        assertFalse(SlideUtil.GetPrefString("last_notification", "").isEmpty());
        SlideUtil.CancelNotification();
        SlideUtil.ShowNotification(m_app, "Again", "too soon", "p10", null);
        Thread.sleep(300);
        Engine.Idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Clearing last_notification lets the next show through; with no watch id the notification
        // still appears.
        SlideUtil.SetPrefString("last_notification", "");
        SlideUtil.ShowNotification(m_app, "Starter", "bundled picture", "p11", null);
        assertEquals("p11", shadowOf(WaitForNotification(nm).contentIntent).getSavedIntent().getAction());

        // The starter alarm carries watch_id i18_1.
        SlideUtil.ScheduleNotificationStarter(7200);
        assertEquals("i18_1", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("watch_id"));
        SlideUtil.SendTestNotification();
        assertEquals("title", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
        // With receive_notifications written false into the WatchFrenzy preferences,
        // ScheduleNotification adds no alarm.
        m_app.getSharedPreferences("WatchFrenzy", 0).edit().putBoolean("receive_notifications", false).commit();
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        SlideUtil.ScheduleNotification(m_app, 60, "Off", "ignored", "none", "");
        assertEquals(scheduled, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void billingListsUnpaidProductsAndNoPurchasePasses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideUtil.m_context = activity;
        InAppBillingManager.LaunchPurchase("app_premium");  // before Init: the store page instead
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id=slide.watchFrenzy.premium"));
        InAppBillingManager.Init(activity);
        // Init reports each unpaid product to the engine as id`price`N.
        assertEquals(List.of("IABInfo:app_premium`$0.99`N"), Engine.Idle());
        // Further purchase launches, with StoreNo 3 and then 1 again, add no engine calls. A
        // result with request code 50 is not handled.
        InAppBillingManager.LaunchPurchase("app_premium");
        Globals.StoreNo = 3;
        InAppBillingManager.LaunchPurchase("app_premium");
        Globals.StoreNo = 1;
        assertFalse(InAppBillingManager.handleActivityResult(50, Activity.RESULT_OK, new Intent()));
        assertEquals(List.of("IABInfo:app_premium`$0.99`N"), Engine.Idle());

        // The store's answer for a user who paid, played by the test.
        InAppBillingManager.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase("app_premium"));
        // Each finished purchase is reported as IABCallback with its product id.
        InAppBillingManager.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase("paid_watch_5"));
        assertEquals(List.of("IABInfo:app_premium`$0.99`N", "IABCallback:app_premium", "IABCallback:paid_watch_5"), Engine.Idle());
        // After Destroy, the result handler still returns false.
        InAppBillingManager.Destroy();
        assertFalse(InAppBillingManager.handleActivityResult(50, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void uploadStoresTheFileOrReportsTheFailure() throws Exception {
        // Points the upload store at a fresh temp directory through a system property. A stored
        // key lands at watchfrenzy/<key> inside it.
        File store = Files.createTempDirectory("s3").toFile();
        System.setProperty("s3.standin.dir", store.getPath());
        File face = new File(Globals.ExportFolder + "/face.watch");
        Files.write(face.toPath(), "FACE".getBytes());
        AWSManager.AWS_Init("AKID", "secret");
        // An argument is local path`key. With both parts the file is stored and S is posted. A
        // path with no key, or a missing file, posts F. Each notice carries the full argument
        // after ^.
        AWSManager.AWS_Upload(face.getPath() + "`uploads/u1/face.watch");
        AWSManager.AWS_Upload(face.getPath());
        AWSManager.AWS_Upload(Globals.ExportFolder + "/none.watch`uploads/u1/none.watch");
        assertEquals("FACE", new String(Files.readAllBytes(new File(store, "watchfrenzy/uploads/u1/face.watch").toPath())));
        assertEquals(List.of("PostNotification:AWS_Upload|S^" + face.getPath() + "`uploads/u1/face.watch",
                "PostNotification:AWS_Upload|F^" + face.getPath(),
                "PostNotification:AWS_Upload|F^" + Globals.ExportFolder + "/none.watch`uploads/u1/none.watch"), Engine.Idle());
    }

    @Test
    public void installReceiverReadsTheAddedPackagesMetaData() {
        PackageInfo face = new PackageInfo();
        face.packageName = "faces.sunrise";
        face.applicationInfo = new ApplicationInfo();
        face.applicationInfo.packageName = face.packageName;
        face.applicationInfo.metaData = new Bundle();
        face.applicationInfo.metaData.putString("watchmaker.watch", "sunrise");
        shadowOf(m_app.getPackageManager()).installPackage(face);
        // Sent once for the face package, whose meta-data names a watch, and once with a URI that
        // holds no package name. Neither starts an activity or calls the engine.
        new InstallReceiver().onReceive(m_app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:faces.sunrise")));
        new InstallReceiver().onReceive(m_app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package")));
        assertNull(shadowOf(m_app).getNextStartedActivity());
        assertTrue(Engine.Idle().isEmpty());
    }
}
