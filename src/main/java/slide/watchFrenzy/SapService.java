/*
 * Connects this app to Samsung watches through the Samsung Accessory SDK and carries strings both
 * ways. A find request is answered in onFindPeerAgentsResponse, which asks for a connection to
 * each peer. Each successful answer stores its socket in m_connection, so with several peers the
 * last one to connect is the one sendData writes to. sendData does nothing while no connection is
 * held and logs a send failure instead of throwing. closeConnection, also run when the link drops,
 * clears both the socket and Globals.IsSapConnected.
 */
package slide.watchFrenzy;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.nio.charset.StandardCharsets;

/**
 * Samsung Accessory provider for Samsung watches. SapManager binds it in this process, then
 * findPeers connects to each watch found; strings go both ways as UTF-8 on one channel, and what
 * the watch sends goes to WatchManager.OnReceived.
 */
public class SapService extends SAAgent
{
    private static final int CHANNEL_ID = 104;
    private final IBinder m_binder = new LocalBinder();
    private SapConnection m_connection = null;

    public class LocalBinder extends Binder
    {
        public SapService getService()
        {
            return SapService.this;
        }
    }

    public SapService()
    {
        // Gives the agent name and the socket class the SDK creates for each accepted connection,
        // which is why the socket can be cast to SapConnection on success.
        super("SapService", SapConnection.class);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_binder;
    }

    public void findPeers()
    {
        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peers, int result)
    {
        if (result == PEER_AGENT_FOUND && peers != null)
        {
            for (SAPeerAgent peer : peers)
                requestServiceConnection(peer);
        }
        else
            Log.d("dd", "cp1 sap no peers " + result);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peer, SASocket socket, int result)
    {
        if (result == CONNECTION_SUCCESS && socket != null)
        {
            m_connection = (SapConnection)socket;
            Globals.IsSapConnected = true;
        }
        else
            Log.d("dd", "cp1 sap connection failed " + result);
    }

    public void sendData(String data_)
    {
        try
        {
            if (m_connection != null)
                m_connection.send(CHANNEL_ID, data_.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception ex)
        {
            Log.d("dd", "cp1 sap sendData ex " + ex);
        }
    }

    public void closeConnection()
    {
        if (m_connection != null)
            m_connection.close();
        // Cleared even when no connection was held, so the field and the flag below stay in step.
        m_connection = null;
        Globals.IsSapConnected = false;
    }

    public class SapConnection extends SASocket
    {
        public SapConnection()
        {
            super(SapConnection.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data)
        {
            // The connected peer's id is passed on as the sender's node id.
            WatchManager.OnReceived(new String(data, StandardCharsets.UTF_8), getApplicationContext(), getConnectedPeerAgent().getPeerId());
        }

        @Override
        protected void onServiceConnectionLost(int reason)
        {
            closeConnection();
        }
    }
}
