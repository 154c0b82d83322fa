/*
 * Keeps a static binding to SapService and forwards outgoing messages to it. OnCreate binds the
 * service, the connection callback stores the instance and starts peer discovery, and OnDestroy
 * closes the connection and unbinds. SendMessage sends only when both the binding flag and the
 * service instance are set; otherwise it starts a new bind, and that message is not sent.
 */
package slide.watchFrenzy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class SapManager
{
    private static SapService m_sapService = null;
    private static boolean m_isBound = false;

    public static void OnCreate()
    {
        try
        {
            if (SlideUtil.m_context != null)
            {
                // m_isBound holds bindService's return value, so it can be true before
                // onServiceConnected has supplied m_sapService.
                m_isBound = SlideUtil.m_context.bindService(new Intent(SlideUtil.m_context, SapService.class), m_connection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception ex)
        {
            Log.d("dd","cp1 cant SapManager.OnCreate");
        }
    }

    private static final ServiceConnection m_connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.d("dd","cp1 onServiceConnected");
            // The binder is cast to SapService.LocalBinder, which only works when the service runs
            // in the same process.
            m_sapService = ((SapService.LocalBinder) service).getService();
            m_sapService.findPeers();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            Log.d("dd","cp1 onServiceDisconnected");
            // After a disconnect, SendMessage triggers a rebind on its next call.
            m_sapService = null;
            m_isBound = false;
        }
    };

    public static void OnDestroy(Context context_)
    {
        try
        {
            // The connection is closed before unbinding, and each step's exceptions are ignored
            // separately.
            if (m_isBound && m_sapService != null)
            {
                m_sapService.closeConnection();
            }
        }
        catch (Exception ex)
        {
        }
        try
        {
            if (m_isBound)
            {
                context_.unbindService(m_connection);
                m_isBound = false;
            }
        }
        catch (Exception ex)
        {

        }
    }

    public static void SendMessage(String strMessage_)
    {
        if (m_sapService != null && m_isBound)
        {
            m_sapService.sendData(strMessage_);
        }
        else
        {
            OnCreate();
        }
    }
}
