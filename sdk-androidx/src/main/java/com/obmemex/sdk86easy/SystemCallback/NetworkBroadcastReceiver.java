/*
 * Reacts to connectivity broadcasts for the shared SipCore. When a network is active, the core is
 * told the network became unreachable and then reachable again. When no network is active, a
 * one-shot 5-second timer checks again and ends any call in progress if there is still no network.
 */
package com.obmemex.sdk86easy.SystemCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.Linphone.SipCore;
import com.obmemex.sdk86easy.Smartline86EasyManager;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkBroadcastReceiver extends BroadcastReceiver
{
    Timer disconnectTimer;
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        PrintLog.print("NetworkBroadcast is received");
        NetworkInfo netInfo = null;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager leaves netInfo null, so neither the timer nor the
        // reachability change happens.
        if(connMgr != null)
        {
            netInfo= connMgr.getActiveNetworkInfo();
            if(netInfo == null)
            {
                startDisconnectTimer(context);
            }
        }
        if (netInfo != null)
        {
            SipCore sipCore = Smartline86EasyManager.getInstance().getSipCore();
            if (sipCore != null)
            {
                // Setting false before true passes a reachability change to the core even when the
                // network was already marked reachable.
                sipCore.setNetworkReachable(false);
                sipCore.setNetworkReachable(true);
            }
        }
    }
    /**
     * Schedules a single check 5000 ms later, so a brief outage that recovers within that time
     * leaves the call running.
     */
    private void startDisconnectTimer(final Context context)
    {
        final Timer timer = new Timer("disconnectTimer2");
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connMgr != null)
                {
                    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                    // A network that came back during the delay leaves the call alone.
                    if (netInfo == null)
                    {
                        SipCore sipCore = Smartline86EasyManager.getInstance().getSipCore();
                        if(sipCore != null)
                        {
                            if(sipCore.isInCall())
                            {
                                PrintLog.print("disconnectTimer2","end call when is not reconnected");
                                sipCore.endCall();
                            }
                        }
                    }
                }
                // Cancelling its timer after the task has run stops the timer's background thread,
                // because the task is never repeated.
                timer.cancel();
            }
        };
        disconnectTimer = timer;
        disconnectTimer.schedule(task, 5000);
    }
}
