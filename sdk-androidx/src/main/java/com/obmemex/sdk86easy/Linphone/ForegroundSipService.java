/*
 * Runs a started, non-bindable Android service that keeps SIP calling in the foreground. onCreate
 * fetches the shared Smartline86EasyManager and LinphoneStateManager singletons and hands this
 * service to the state manager as its context. onStartCommand sets up the SIP core, then promotes
 * the service with a low-priority ongoing notification built by foregroundNoti. onDestroy undoes
 * SIP registration if the state manager reports one, then removes the notification and its
 * channel. The channel id "86Easy_Background" must match across channel creation, the builder and
 * deletion.
 */
package com.obmemex.sdk86easy.Linphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;

public class ForegroundSipService extends Service {

    private Smartline86EasyManager m86Manager;
    private LinphoneStateManager stateManager;
    private NotificationManager notificationManager;
    private NotificationChannel channel;

    @Override
    public void onCreate() {
        PrintLog.print("Foreground service on create");
        m86Manager = Smartline86EasyManager.getInstance();
        stateManager = LinphoneStateManager.getInstance();
        stateManager.setContext(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        PrintLog.print("Foreground service on destroy");
        // Registration is undone only when the state manager reports it, so a service stopped
        // before registering skips undoSipReg.
        if (stateManager.getAlreadySipReg()) {
            PrintLog.print("Foreground service stop sip reg");
            m86Manager.undoSipReg();
        }
        stopForeground(true);
        // The manager is set only once a start got as far as building the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            notificationManager.deleteNotificationChannel("86Easy_Background");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrintLog.print("Foreground service on start command");
        try {
            // The SIP core is set up before going foreground. If it throws, the catch skips
            // startForeground, so the service is not promoted to the foreground for this start.
            m86Manager.setUpSipCore(this);
            startForeground(1, foregroundNoti());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns the default restart mode of Service for this start.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails with this exception, so clients can only start the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Notification foregroundNoti() {
        Notification notification;

        // Kept in a field so that onDestroy can reuse it to delete the channel.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel object is built once and reused. createNotificationChannel is still
            // called on every start, which Android accepts for an existing id.
            if (channel == null) {
                channel = new NotificationChannel("86Easy_Background", "86Easy_Background", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("86Easy_Background");
                channel.setShowBadge(false);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "86Easy_Background");
            // The texts are read from the manager's stored context, not from this service, so that
            // context must already be set when the service starts.
            builder.setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl)).setAutoCancel(false).setOngoing(true)
                    .setContentTitle(m86Manager.getmContext().getString(R.string.service_title))
                    .setContentText(m86Manager.getmContext().getString(R.string.service_content));
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setWhen(System.currentTimeMillis()).setShowWhen(true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl)).setAutoCancel(false).setOngoing(true)
                    .setContentTitle(m86Manager.getmContext().getString(R.string.service_title))
                    .setContentText(m86Manager.getmContext().getString(R.string.service_content));
            notification = builder.build();

            // This server log is sent only on the path for versions before Android O.
            PrintLog.printToServer("RunningNoti", "Created running notification");
        }

        return notification;
    }

}
