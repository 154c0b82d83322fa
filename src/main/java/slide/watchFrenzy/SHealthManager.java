/*
 * Reads the day's step count from Samsung Health and either stores it as the setup result or sends
 * it to the watch. One request runs as a chain of callbacks: GetStepCount sets the shared static
 * flags, and GetStepCount2 connects a HealthDataStore. The connection listener checks or requests
 * read permission, then StepCountReporter registers an observer and issues a read. The read
 * listener computes the count, hands it on once, and then disconnects the store after a short
 * delay. All state lives in static fields, so a new request overwrites the store, key set and
 * flags of any request still in progress.
 */
package slide.watchFrenzy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataResolver.Filter;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadRequest;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadResult;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder.ResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SHealthManager
{
    /**
     * Used to compare a row's day_time with today by formatted local date only.
     */
    private static SimpleDateFormat m_dateFmtSimple = new SimpleDateFormat("yyyy/MM/dd");
    private static HealthDataStore mStore;
    private static StepCountReporter mReporter;
    private static HealthConnectionErrorResult mConnError;
    private static Set<PermissionKey> mKeySet;
    /**
     * Set while a notice dialog is showing, so a second dialog is not stacked on top. It is
     * cleared by the dialog's OK or Cancel handlers, and the dialogs close no other way.
     */
    private static boolean mIsDialogOpen = false;
    private static boolean mIsSetup = false;
    /**
     * Allows only the first read result after each GetStepCount call to be used. Later
     * observer-driven reads still run, but they do not resend.
     */
    private static boolean mNeedSendSteps = false;
    /**
     * Chooses between the daily-trend data type, which uses the row for today, and the raw
     * step_count type, which sums today's rows from the local device.
     */
    private static boolean mUseTrend;

    /**
     * Entry point for one step request. isSetup_ marks a request made while configuring the step
     * source, and it enables dialogs and saving the configured flag. Outside setup, nothing is
     * requested until shealth_configured has been saved, and a toast explains this instead.
     */
    public static void GetStepCount(boolean isSetup_)
    {
        mIsSetup = isSetup_;
        mUseTrend = WatchManager.GetStepsSource().equals("shealth");
        mNeedSendSteps = true; // to avoid multiple sent steps from auto-sends

        if (SlideUtil.m_context != null)
        {
            if (isSetup_ || SlideUtil.GetPrefBool("shealth_configured", false))
            {
                // When the shared context is an Activity, the connection is started on its UI
                // thread. Otherwise it runs on the calling thread.
                if (SlideUtil.m_context instanceof Activity)
                {
                    ((Activity) SlideUtil.m_context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            GetStepCount2();
                        }
                    });
                }
                else
                {
                    GetStepCount2();
                }
            }
            else
            {
                try
                {
                    // Toast failures are ignored, so a context that cannot show toasts does not
                    // break the caller.
                    Toast.makeText(SlideUtil.m_context, "Please configure Samsung Health Step Count in WatchMaker Settings > Watch > Step Source", Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {

                }
            }
        }
    }

    /**
     * Builds the read-permission key for the chosen data type, then starts an asynchronous store
     * connection. Results arrive in mConnectionListener. An initialize failure is only logged, and
     * the store connection is still attempted.
     */
    public static void GetStepCount2()
    {
        try
        {
            mKeySet = new HashSet<PermissionKey>();
            if (mUseTrend)
            {
                mKeySet.add(new PermissionKey("com.samsung.shealth.step_daily_trend", PermissionType.READ));
            }
            else
            {
                mKeySet.add(new PermissionKey("com.samsung.health.step_count", PermissionType.READ));
            }
            // Require to get instance of HealthDataService.
            // Intializing the HealthDataService class. HealthDataService is a interface class to use Samsung Health.
            HealthDataService healthDataService = new HealthDataService();

            try
            {
                healthDataService.initialize(SlideUtil.m_context);
            }
            catch (Exception ey)
            {
                Log.d("dd","cp1 CheckPermissions error " + SlideUtil.Stack2String(ey));
                ey.printStackTrace();
            }

            // Create a HealthDataStore instance and set its listener
            mStore = new HealthDataStore(SlideUtil.m_context, mConnectionListener);
            // Request the connection to the health data store
            mStore.connectService();
        }
        catch (Exception ex)
        {
            Log.d("dd","cp1 GetStepCount2 error " + ex);
        }
    }

    /**
     * On connect, checks whether every key in mKeySet is granted. If any is missing, it requests
     * permission, which needs the context to be an Activity. Otherwise it starts a new
     * StepCountReporter directly.
     */
    private static final HealthDataStore.ConnectionListener mConnectionListener
            = new HealthDataStore.ConnectionListener()
    {
        @Override
        public void onConnected()
        {
            Log.d("dd","cp1 Health data service is connected");
            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
            mReporter = new StepCountReporter();

            try
            {
                // Check whether the permissions that this application needs are acquired
                Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);
                // Request the permission for reading step counts if it is not acquired
                if (resultMap.containsValue(Boolean.FALSE))
                {
                    // Request the permission for reading step counts
                    pmsManager.requestPermissions(mKeySet, (Activity)SlideUtil.m_context).setResultListener(mPermissionListener);
                }
                else
                {
                    // Get the current step count
                    mReporter.start();
                }
            }
            catch (Exception e)
            {
                // Exceptions from the permission check or request are logged and the store is let
                // go, so the flow stops quietly here.
                Log.d("dd","cp1 " + e.getClass().getName() + " - " + e.getMessage());
                mStore.disconnectService();
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error)
        {
            Log.d("dd","cp1 Health data service is not available.");
            // The failure dialog is shown only during setup, as enforced in
            // showConnectionFailureDialog.
            showConnectionFailureDialog(error);
        }

        @Override
        public void onDisconnected()
        {
            Log.d("dd","cp1 Health data service is disconnected.");
        }
    };

    /**
     * Continues the flow after the permission prompt. The step read starts only if every requested
     * key was granted.
     */
    private static final ResultListener<PermissionResult> mPermissionListener
            = new ResultListener<PermissionResult>()
    {
        @Override
        public void onResult(PermissionResult result)
        {
            Map<PermissionKey, Boolean> resultMap = result.getResultMap();
            // Show a message if the user has not granted a permission
            if (resultMap.containsValue(Boolean.FALSE))
            {
                // Outside setup this message is suppressed by showGenericDialog, so a denial has
                // no visible effect.
                showGenericDialog("All permissions should be acquired");
                mStore.disconnectService();
            }
            else
            {
                // Get the current step count
                mReporter.start();
            }
        }
    };


    /**
     * Owns the read listener and the change observer for one connection. start() must be called
     * after permission is granted, because it registers the observer on mStore and issues the
     * first read.
     */
    static class StepCountReporter
    {
        // A listener that is invoked when the result of a request is available
        private final ResultListener<ReadResult> mListener = new ResultListener<ReadResult>()
        {
            @Override
            public void onResult(ReadResult result)
            {
                // In trend mode this holds the last positive count of a row dated today. It is the
                // fallback when the last row of today holds zero.
                int countLastPositive = 0;
                Cursor c = null;
                int count = 0;
                try
                {
                    c = result.getResultCursor();
                    if (c != null)
                    {
                        while (c.moveToNext())
                        {
                            try
                            {
                                if (mUseTrend)
                                {
                                    // Trend example: rows for yesterday (5000) and today (1200)
                                    // give count = 1200. If no row is dated today, count stays 0.
                                    long dayTime = c.getLong(c.getColumnIndex("day_time"));
                                    String d1 = m_dateFmtSimple.format(dayTime);
                                    String d2 = m_dateFmtSimple.format(System.currentTimeMillis());

                                    if (d1.equals(d2))
                                    {
                                        count = c.getInt(c.getColumnIndex("count"));
                                        if (count > 0)
                                            countLastPositive = count;
                                    }
                                }
                                else
                                {
                                    // In step_count mode, every row returned for today's range is
                                    // added together.
                                    count += c.getInt(c.getColumnIndex("count"));
                                }
                            }
                            catch (Exception ex)
                            {
                                Log.d("dd","cp1 ex " + ex);
                            }
                        }
                    }
                    else
                    {
                        Log.d("dd","cp1 the cursor is null.");
                    }
                }
                catch (Exception e)
                {
                    Log.d("dd","cp1 " + e.getClass().getName() + " - " + e.getMessage());
                }
                finally
                {
                    // The cursor is closed whether or not reading it threw an exception.
                    if (c != null)
                    {
                        c.close();
                    }
                }

                // A zero count is replaced by the fallback, so in trend mode a zero row for today
                // gives way to an earlier positive row for today.
                if (count == 0)
                {
                    count = countLastPositive;
                }

                Log.d("dd","cp1 count = " + count + "," + mNeedSendSteps);
                // In setup mode, the count is stored, shealth_configured is saved, and native code
                // is notified. Otherwise it is sent as "SetSteps>count". Clearing mNeedSendSteps
                // afterwards stops repeat sends from observer updates.
                if (mNeedSendSteps && count >= 0)
                {
                    SensorsManager.m_propSensorStepCount = count;

                    if (mIsSetup)
                    {
                        SlideUtil.SetPrefBool("shealth_configured", true);
                        GotStepCountSafe();
                    }
                    else
                    {
                        Log.d("dd","cp1 send " + count);
                        WatchManager.SendMessage("SetSteps>" + count);
                    }

                    mNeedSendSteps = false;
                }

                // disconnect after 500ms; the store is the one read here, even if a new request
                // has started since
                final HealthDataStore store = mStore;
                Handler handlerEnd = new Handler();
                handlerEnd.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            HealthDataObserver.removeObserver(store, mObserver);
                            store.disconnectService();
                        }
                        catch (Exception e)
                        {
                            Log.d("dd","cp1 error disconnecting " + e.getMessage());
                        }
                    }
                }, 500);
            }
        };

        // A HealthDataObserver is an abstract class that you can implement to listen
        // for changes to data within a particular type of data store
        private final HealthDataObserver mObserver = new HealthDataObserver(null)
        {
            // Update the step count when a change event is received
            @Override
            public void onChange(String dataTypeName)
            {
                // Any change to the observed data type triggers a fresh read through the same
                // listener.
                readTodayStepCount();
            }
        };

        public StepCountReporter()
        {
        }

        public void start()
        {
            HealthDataObserver.addObserver(mStore, mUseTrend ? "com.samsung.shealth.step_daily_trend" : "com.samsung.health.step_count", mObserver);
            readTodayStepCount();
        }

        // Read the today's step count on demand
        private void readTodayStepCount()
        {
            HealthDeviceManager manager = new HealthDeviceManager(mStore);
            Log.d("dd","cp1 readTodayStepCount");
            HealthDataResolver resolver = new HealthDataResolver(mStore, null);

            ReadRequest request;
            if (mUseTrend)
            {
                // Trend mode filters on source_type equal to -2 and has no time filter. The
                // listener picks today's row by date.
                Filter filter = Filter.eq("source_type", -2);
                HealthDataResolver.ReadRequest.Builder builder = new HealthDataResolver.ReadRequest.Builder();
                builder.setDataType("com.samsung.shealth.step_daily_trend");
                builder.setFilter(filter);
                request = builder.build();
            }
            else
            {
                // Set time range from start time of today to the current time
                long startTime = getStartTimeOfToday();
                long endTime = System.currentTimeMillis();
                Filter filter = Filter.and(Filter.greaterThanEquals("start_time", startTime), Filter.lessThanEquals("start_time", endTime));
                List<String> devices = new ArrayList<String>();
                devices.add(manager.getLocalDevice().getUuid());

                request = new ReadRequest.Builder().setDataType("com.samsung.health.step_count").setSourceDevices(devices).setFilter(filter).build();
            }

            try
            {
                resolver.read(request).setResultListener(mListener);
            }
            catch (Exception e)
            {
                // A failed read logs the stack trace and shows the error message, but only during
                // setup.
                Log.d("dd"," cp1 Getting step count fails." + SlideUtil.Stack2String(e));
                showGenericDialog("Step count could not be read:\n\n" + e.getMessage());
                HealthDataObserver.removeObserver(mStore, mObserver);
                mStore.disconnectService();
            }
        }
    }

    private static void showGenericDialog(String text_)
    {
        // A notice is shown only during setup and only when no other notice is open. OK clears the
        // open flag through m_closed.
        if (!mIsDialogOpen && mIsSetup)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(SlideUtil.m_context);
            alert.setTitle("Notice");
            alert.setMessage(text_);
            alert.setPositiveButton("OK", m_closed);
            alert.setCancelable(false);
            mIsDialogOpen = true;
            alert.show();
        }
    }

    private static void showConnectionFailureDialog(HealthConnectionErrorResult error)
    {
        if (!mIsDialogOpen && mIsSetup)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(SlideUtil.m_context);
            // The error is kept in a static field so the OK handler can call resolve on it later.
            mConnError = error;
            String message = "Connection with S Health is not available";

            // Specific messages are chosen only when the error has a resolution. Otherwise the
            // generic message above is kept.
            if (mConnError.hasResolution())
            {
                switch(error.getErrorCode())
                {
                    case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                        message = "Please install S Health";
                        break;
                    case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                        message = "Please upgrade S Health";
                        break;
                    case HealthConnectionErrorResult.PLATFORM_DISABLED:
                        message = "Please enable S Health";
                        break;
                    case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                        message = "Please agree with S Health policy";
                        break;
                    default:
                        message = "Please make S Health available";
                        break;
                }
            }

            alert.setMessage(message);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    mIsDialogOpen = false;
                    // OK always clears the dialog flag. It then launches the error's resolution
                    // when one exists, which needs the context to be an Activity.
                    if (mConnError.hasResolution())
                    {
                        mConnError.resolve((Activity) SlideUtil.m_context);
                    }
                }
            });

            if (error.hasResolution())
            {
                // Cancel is offered only when a resolution exists, and it just clears the dialog
                // flag.
                alert.setNegativeButton("Cancel", m_closed);
            }
            alert.setCancelable(false);

            mIsDialogOpen = true;
            alert.show();
        }
    }

    private static DialogInterface.OnClickListener m_closed = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            mIsDialogOpen = false;
        }
    };
    /**
     * Local midnight of the current day in the default time zone. For example, at 14:30 this
     * returns today's date at 00:00:00.000.
     */
    private static long getStartTimeOfToday()
    {
        Calendar today = Calendar.getInstance();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTimeInMillis();
    }

    /**** CALLBACKS *****/
    public static void GotStepCountSafe()
    {
        // Runs the native GotStepCount on the GL view's thread. If there is no GL view, the
        // notification is dropped.
        if (SlideUtil.mGLView != null)
        {
            SlideUtil.mGLView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    GotStepCount();
                }
            });
        }
    }

    public native static void GotStepCount();
}
