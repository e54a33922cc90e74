/*
 * Watches system network changes through a ConnectivityManager.NetworkCallback and tells a
 * listener the country of the current network, or that the network was lost. Whenever a connected
 * network exists after an onAvailable or onLost event, checkIP sends a CheckIpRequest and passes
 * the response's country code on, using "HK" when the code is empty. Losing the network that was
 * last reported available starts a 5-second timer. If nothing is connected when it fires, the
 * timer calls onNetworkLost. The callback, the request, and the sending flag are static, so they
 * are shared by every instance. The constructor unregisters any earlier callback and drops the
 * earlier request before registering its own.
 */
package com.obmemex.sdk86easy.SystemCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.obmemex.sdk86easy.API.Location.CheckIpCallback;
import com.obmemex.sdk86easy.API.Location.CheckIpRequest;
import com.obmemex.sdk86easy.API.Location.CheckIpResponse;
import com.obmemex.sdk86easy.API.PrintLog;

import java.util.Timer;
import java.util.TimerTask;

//listens for network changes through ConnectivityManager.NetworkCallback
public class NetworkCallBack
{
    /**
     * Static so that a newly built instance can unregister the callback left registered by an
     * earlier one.
     */
    private static ConnectivityManager.NetworkCallback callback;
    /**
     * True from the moment a request is sent until a response arrives or setIsSendingRequest
     * changes it. While it is true, new checks are dropped.
     */
    private static boolean isSendingRequest;
    /**
     * Created by an instance's first check and then reused. Its response handler belongs to the
     * instance that created it, so each new instance drops it to have its own listener receive
     * country codes.
     */
    private static CheckIpRequest checkIpRequest;
    private ConnectivityManager connectivityManager;
    private NetworkCallBackListener listener;
    private Timer disconnectTimer;
    private Context mContext;
    private boolean isAvailable;  //is a network connected when callback triggered
    private String availableNetwork; //record the network name which is available (not lost)
    private SharedPreferences sharedPreferences;
    public NetworkCallBack(Context context)
    {
        // With a null context, connectivityManager stays null, so regNetworkCallback registers
        // nothing.
        if(context != null)
        {
            mContext = context;
            connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            sharedPreferences = context.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
        }

        // unregister any callback left registered by a previous instance
        unregNetworkCallback();
        checkIpRequest = null;

        PrintLog.print("NetworkCallBack is created");
        callback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onAvailable(final Network network)
            {
                super.onAvailable(network);
                // Records which network was announced last. onLost compares against it, so the
                // loss timer starts only for that network.
                availableNetwork = network.toString();
                PrintLog.print("Network is now available: "+ network.toString());
                isAvailable = true;
                if(connectivityManager != null)
                {
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    if(netInfo != null)
                    {
                        PrintLog.print("onAvailable getActiveNetworkInfo: "+netInfo.getState().toString());
                    }

                    // An available event starts an IP check only when the active network is
                    // actually connected, and only the network that was just announced counts.
                    boolean isConnected = (netInfo != null && netInfo.isConnected());
                    if(isConnected)
                    {
                        PrintLog.print("Network is connected in onAvailable");
                        checkIP();
                    }
                }
                else
                {
                    PrintLog.print("connectivityManager is null, cannot get network info");
                }
            }

            @Override
            public void onLost(final Network network)
            {
                super.onLost(network);
                PrintLog.print("Network is now lost: "+ network.toString());
                isAvailable = false;
                // For example, if Wi-Fi becomes available and then cellular does, availableNetwork
                // holds the cellular network. Losing Wi-Fi then starts no timer, while losing
                // cellular does.
                if(network.toString().equals(availableNetwork))
                {
                    startDisconnectTimer();
                }
                if(connectivityManager != null)
                {
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    if(netInfo != null)
                    {
                        PrintLog.print("onLost getActiveNetworkInfo: "+netInfo.getState().toString());
                    }
                    else
                    {
                        PrintLog.print("onLost NetworkInfo = null");
                    }

                    boolean isConnected = (netInfo != null && netInfo.isConnected());
                    //work round if lose one network, but there is still another network connected
                    if(isConnected)
                    {
                        PrintLog.print("Network onLost but there is still a connected network");
                        isAvailable = true;
                        checkIP();
                    }
                    else
                    {
                        PrintLog.print("Network onLost and there is no connected network");
                        isAvailable = false;;
                    }
                }
                else
                {
                    PrintLog.print("connectivityManager is null, cannot get network info");
                }
            }
        };
        regNetworkCallback();
    }

    /**
     * Synchronized because the network callback thread and the timer thread can both call this,
     * and the null check and sending flag must not interleave.
     */
    private synchronized void checkIP()
    {
        final boolean isLogin = sharedPreferences.getBoolean("isLogin",false);
        final boolean voiceOn_Off = sharedPreferences.getBoolean("voiceOn_Off", false);
        // Only the login state decides whether a check is sent. voiceOn_Off is read just for the
        // log line.
        if(isLogin)
        {
            if(checkIpRequest == null)
            {
                PrintLog.print("CheckIpRequest is created");
                checkIpRequest = new CheckIpRequest(mContext);
                checkIpRequest.addCheckIpListner(new CheckIpCallback()
                {
                    @Override
                    public void onReceiveCheckIpResponse(CheckIpResponse response)
                    {
                        PrintLog.print("onReceiveCheckIpResponse: " + response.toString());
                        PrintLog.print("responseCode: " + response.code + " responseDescription: " + response.description);
                        PrintLog.print("checkIP: " + response.ip);
                        PrintLog.print("checkCountryCode: " + response.countryCode);
                        PrintLog.print("checkCountryName: " + response.countryName);

                        if (listener != null)
                        {
                            PrintLog.print("NetworkCallback is not null, callback start");
                            // An empty country code is reported to the listener as "HK".
                            if(!response.countryCode.equals(""))
                            {
                                listener.onReceiveNetworkInfo(response.countryCode);
                            }
                            else
                            {
                                listener.onReceiveNetworkInfo("HK");
                            }
                        }
                        else
                        {
                            PrintLog.print("NetworkCallback is null");
                        }
                        // The flag is cleared here, after the listener has been called, so another
                        // check can be sent.
                        isSendingRequest = false;
                    }
                });
            }

            // When a request is already outstanding, this call is dropped rather than queued, and
            // later results come only from the outstanding request.
            if (!(isSendingRequest))
            {
                PrintLog.print("NetworkCallBack is not sending request, send now");
                checkIpRequest.sendPost();
                isSendingRequest = true;
            }
            else
            {
                PrintLog.print("NetworkCallBack is sending request, ignore any new request");
            }
        }
        else
        {
            PrintLog.print("NetworkCallback" + " isLogin:" + isLogin + " voiceOn_Off:" + voiceOn_Off + ", do not check ip");
        }
    }

    private void regNetworkCallback()
    {
        if(connectivityManager != null && callback != null)
        {
            PrintLog.print("regNetworkCallback here");
            // An empty builder registers for the platform's default network request.
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(request, callback);
        }
    }

    public void unregNetworkCallback()
    {
        if(connectivityManager != null && callback != null)
        {
            PrintLog.print("unregNetworkCallback here");
            connectivityManager.unregisterNetworkCallback(callback);
            // Clearing the shared reference makes later unregister and register calls do nothing
            // until a new instance builds a new callback.
            callback = null;
        }
    }

    /**
     * Waits 5000 ms before deciding the network is lost, so a network that comes back within that
     * time is handled as a fresh check instead of a loss.
     */
    private void startDisconnectTimer()
    {
        PrintLog.print("startDisconnectTimer");
        final Timer timer = new Timer("disconnectTimer1");
        TimerTask task = new TimerTask() {
            public void run() {
                // If an onAvailable or onLost event set isAvailable back to true during the wait,
                // the task does nothing except stop the timer.
                if(!isAvailable)
                {
                    if(connectivityManager != null)
                    {
                        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                        if(netInfo != null)
                        {
                            PrintLog.print("disconnectTimer getActiveNetworkInfo: "+netInfo.getState().toString());
                        }
                        else
                        {
                            PrintLog.print("disconnectTimer NetworkInfo = null");
                        }

                        boolean isConnected = (netInfo != null && netInfo.isConnected());
                        if(isConnected)
                        {
                            PrintLog.print("disconnectTimer: there is still a connected network");
                            isAvailable = true;
                            // A network that connected without firing onAvailable is picked up
                            // here with a new IP check.
                            checkIP();
                        }
                        else
                        {
                            PrintLog.print("disconnectTimer: there is no connected network");
                            isAvailable = false;
                            PrintLog.print("network is not available after 5s");
                            if (listener != null)
                            {
                                listener.onNetworkLost();
                            }
                        }
                    }
                    else
                    {
                        PrintLog.print("connectivityManager is null, cannot get network info");
                        PrintLog.print("network is not available after 5s");
                        if (listener != null)
                        {
                            listener.onNetworkLost();
                        }
                    }
                }
                // The task runs only once, so cancelling its timer here ends its thread.
                timer.cancel();
            }
        };
        disconnectTimer = timer;
        disconnectTimer .schedule(task, 5000);
    }

    /**
     * Returns this so the listener can be attached in the same expression that constructs the
     * object.
     */
    public NetworkCallBack addListener(NetworkCallBackListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Reads the static flag that all instances share.
     */
    public static boolean getIsSendingRequest()
    {
        return isSendingRequest;
    }

    /**
     * Lets code outside this class reset or set the static guard, which changes whether the next
     * checkIP call sends a request.
     */
    public static void setIsSendingRequest(boolean sendingRequest)
    {
        isSendingRequest = sendingRequest;
    }

    public interface NetworkCallBackListener
    {
        void onReceiveNetworkInfo(String countryCode);
        void onNetworkLost();
    }
}
