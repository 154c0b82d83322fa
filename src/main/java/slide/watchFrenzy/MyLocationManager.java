/*
 * Starts and stops fused location updates and forwards new fixes to the watch side. CheckListener
 * is the one method that decides whether updates should run, by comparing the shared static flags
 * and timestamps with the running state. It is called from the lifecycle hooks, SetNeedsLocation,
 * RequestLocation, the watchdog thread and the client's onConnected callback. Updates run while
 * the phone is awake and location is needed, or for about 15 s after a RequestLocation call.
 * OnCreate must create m_listener before updates start, because the same listener is passed both
 * to request and to remove them.
 */
package slide.watchFrenzy;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class MyLocationManager
{
	public static boolean m_isPhoneAwake = false;
	public static boolean m_isRunning = false;
	public static long m_lastRequestLocation, m_lastStartLocation;
	public static long m_lastSendLocation;
	/**
	 * This is the length of the window after RequestLocation in which updates may run. It is also
	 * the minimum gap between two starts triggered by requests.
	 */
	private static final int MILLISECS_AWAKE = 15000;
	private static String m_lastLocation = "";
	/**
	 * Cached interval in milliseconds. GetLocUpdateInterval reloads it from preferences only while
	 * m_needCheckLocUpdateInterval is set.
	 */
	private static long m_locUpdateInterval = -1;
	private static boolean m_needCheckLocUpdateInterval = true;
	public static Thread m_threadNeedStop;
	public static MyLocationListener m_listener;

	private static GoogleApiClient m_googleApiLocClient;
	/**
	 * Builds the client once, then reconnects it on any call that finds it neither connecting nor
	 * connected. Updates can only start after onConnected sets the connected flag and runs
	 * CheckListener again.
	 */
	public static GoogleApiClient MyGoogleApiLocClient()
	{
		if(m_googleApiLocClient == null)
		{
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(SlideUtil.m_context)
			.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
			{
				@Override
				public void onConnected(Bundle bundle)
				{
					Log.d("dd", "cp1 MyGoogleApiLocClient onConnected");
					Globals.IsGoogleAPILocClientConnected = true;
					MyLocationManager.CheckListener();
				}
				
				@Override
				public void onConnectionSuspended(int i)
				{
					Log.d("dd", "cp1 MyGoogleApiLocClient onConnectionSuspended");
				}
			})
			.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
			{
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult)
				{
					Log.d("dd", "cp1 MyGoogleApiLocClient onConnectionFailed");
					if(connectionResult != null)
						Log.d("dd", "cp1 " + connectionResult);
				}
			});

			builder.addApi(LocationServices.API);
			
			m_googleApiLocClient = builder.build();
		}
		
		if(!m_googleApiLocClient.isConnecting() && !m_googleApiLocClient.isConnected())
		{
			m_googleApiLocClient.connect();
			Log.d("dd", "cp1 MyGoogleApiLocClient connect");
		}
		return m_googleApiLocClient;
	}
	
	public static void OnCreate()
	{
		if(m_listener == null)
			m_listener = new MyLocationListener();
	}
	/**
	 * Resume and pause only flip m_isPhoneAwake; CheckListener then starts or stops updates to
	 * match.
	 */
	public static void OnResume()
	{
		// GPS
		m_isPhoneAwake = true;
		CheckListener();
	}
	public static void OnPause()
	{
		// GPS
		m_isPhoneAwake = false;
		CheckListener();
	}
	public static void SetNeedsLocation(boolean needsLocation_)
	{
		Globals.NeedsLocation = needsLocation_;
		CheckListener();
	}
	public static void SetNeedCheckLocUpdateInterval()
	{
		// This only marks the cache as stale. A running request keeps its old interval until
		// updates are stopped and started again.
		m_needCheckLocUpdateInterval = true;
	}
	public static void RequestLocation()
	{
		Log.d("dd", "cp1 RequestLocation");
		// This timestamp opens the request window that CheckListener and the watchdog thread
		// measure against.
		m_lastRequestLocation = System.currentTimeMillis();
		CheckListener();
		// Only one watchdog runs at a time. Because it rereads m_lastRequestLocation every second,
		// a later request extends the wait of the thread already running.
		if(m_threadNeedStop == null)
		{
			CreateThreadNeedStop();
		}
		else if(!m_threadNeedStop.isAlive())
		{
			m_threadNeedStop = null;
			CreateThreadNeedStop();
		}
	}
	public static void CreateThreadNeedStop()
	{
		m_threadNeedStop = new Thread()
		{
			public void run()
			{
				// Wait until the request has expired, then re-check whether updates are still needed
				while(true)
				{
					SlideUtil.Sleep(1000);
					// 15500 ms is past the 15000 ms window, so the final CheckListener sees the
					// request as expired and can stop updates. The check runs once, and then the
					// thread ends.
					if(System.currentTimeMillis() - m_lastRequestLocation > 15500)
					{
						MyLocationManager.CheckListener();
						break;
					}
				}
			}
		};
		m_threadNeedStop.start();
	}
	public static void CheckListener()
	{
		try
		{
			// GPS
			MyGoogleApiLocClient();
			// The request window only starts updates if the previous start was over 15 s ago, e.g.
			// a second request 5 s after a start does not restart them, but keeps running ones on.
			boolean needRun = (Globals.IsGoogleAPILocClientConnected && ((m_isPhoneAwake && Globals.NeedsLocation) || (System.currentTimeMillis() - m_lastRequestLocation < MILLISECS_AWAKE) && (m_isRunning || System.currentTimeMillis() - m_lastStartLocation > MILLISECS_AWAKE)));
			// Example with the screen off: a request at 0 s starts updates, and at 15.5 s the
			// watchdog finds the window closed and stops them. A new request at 20 s restarts
			// them, because the last start was 20 s earlier. Java precedence makes the connected
			// flag a condition for both alternatives.
			if(needRun && !m_isRunning)
			{
				Log.d("dd", "cp1 start gps");
				m_lastStartLocation = System.currentTimeMillis();

				// Any preference value other than balanced or low selects high accuracy. With no
				// value set, balanced is used.
				int locUpdatePriorityInt = LocationRequest.PRIORITY_HIGH_ACCURACY;
				String locUpdatePriority = SlideUtil.GetPrefString("pref_loc_update_priority", "balanced");
				if(locUpdatePriority.equals("balanced"))
					locUpdatePriorityInt = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
				else if(locUpdatePriority.equals("low"))
					locUpdatePriorityInt = LocationRequest.PRIORITY_LOW_POWER;
				
				LocationRequest locationRequest = LocationRequest.create()
				.setPriority(locUpdatePriorityInt)
				.setInterval(GetLocUpdateInterval()); // in milliseconds

				// Updates are delivered on the main looper, so onLocationChanged runs on the main
				// thread.
				LocationServices.FusedLocationApi.requestLocationUpdates(MyLocationManager.MyGoogleApiLocClient(), locationRequest, MyLocationManager.m_listener, Looper.getMainLooper());

				m_isRunning = true;
			}
			else if(!needRun && m_isRunning)
			{
				Log.d("dd", "cp1 stop gps");
				LocationServices.FusedLocationApi.removeLocationUpdates(MyLocationManager.MyGoogleApiLocClient(), MyLocationManager.m_listener);
				m_isRunning = false;
			}
		}
		catch(Exception e)
		{
			// Any failure, including a non-numeric interval preference, is logged and leaves
			// m_isRunning unchanged.
			Log.d("dd", "cp1 CheckListener exception " + e);
		}
	}
	private static long GetLocUpdateInterval()
	{
		if(m_needCheckLocUpdateInterval)
		{
			String locUpdateInterval = SlideUtil.GetPrefString("pref_loc_update_interval", "30");
			// The preference holds seconds, so the default 30 becomes 30000 ms.
			m_locUpdateInterval = Long.parseLong(locUpdateInterval) * 1000;
			m_needCheckLocUpdateInterval = false;
		}
		return m_locUpdateInterval;
	}
	public static class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			GotLocation(location);
		}
	}
	private static void GotLocation(Location location_)
	{
		// The fields are joined with backticks as longitude`latitude`altitude, the same text that
		// SetLocation sends.
		String str = location_.getLongitude() + "`" + location_.getLatitude() + "`" + location_.getAltitude();
		// LastTimeGotLocation is updated on every fix, including fixes that are not sent below.
		Globals.LastTimeGotLocation = System.currentTimeMillis();
		// Example with a 30000 ms interval: a new fix 10 s after a send is dropped, and
		// m_lastLocation is not updated. An identical fix arriving later can therefore still be
		// sent.
		if(!str.equals(m_lastLocation)) // Already sent this location
		{
			if(System.currentTimeMillis() - m_lastSendLocation >= GetLocUpdateInterval()) // Respect the update interval
			{
				SlideUtil.SetPrefString("location_lon", location_.getLongitude() + "");
				SlideUtil.SetPrefString("location_lat", location_.getLatitude() + "");
				SlideUtil.SetPrefString("location_alt", location_.getAltitude() + "");
				WatchManager.TagsChangedSafe("{alon,{alat,{aalt");
				WatchManager.SendMessage("SetLocation>" + str);
				m_lastLocation = str;
				m_lastSendLocation = System.currentTimeMillis();
			}
		}
	}
}
