/*
 * Reacts to SIP registration and call-state events from the Linphone layer and drives the SDK's
 * call flow through the shared Smartline86EasyManager. A successful registration places a pending
 * push-answered or outgoing call. A failed or stalled registration outside CN undoes the
 * registration and opens AlertDialogActivity with an error code. Call-state events save the
 * finished call, reset the static flags on FragmentHolder and CallScreenFrag, and control the
 * ringtone. Once media streams run, a timer repeatedly posts a credit check and ends the call when
 * credit runs out. Callers must set calledNumber, callerNumber, callType and callSessionId before
 * the call reaches StreamsRunning, because the credit request is built from them at that moment.
 */
package com.obmemex.sdk86easy.Linphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditCallback;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditRequest;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditResponse;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.activity.AlertDialogActivity;
import com.obmemex.sdk86easy.activity.CallActivity;
import com.obmemex.sdk86easy.activity.CallScreenFrag;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LinphoneStateManager implements LinphoneCallStateListener {
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * instance and its call fields.
     */
    private static LinphoneStateManager INSTANCE;
    private Smartline86EasyManager m86Manager;
    /**
     * Static and overwritten on every registration event, so the 5-second progress timer reads the
     * latest state rather than the state at the time it was scheduled.
     */
    private static SipRegistrationState.sipRegState sipRegistrationState;
    /**
     * Set true on OK and false on a failure, a progress timeout or an undone registration; read
     * through getAlreadySipReg.
     */
    private boolean alreadySipReg = false;
    /**
     * Stops a second call from being placed when OK is reported again while a call is already
     * being placed; cleared on Released and Error.
     */
    private boolean isOutgoingCalling = false;
    /**
     * Kept by setContext only for a ForegroundSipService; regStateNotification prefers it when the
     * IP location is CN.
     */
    private Context ForegroundServiceContext;
    private Context FragmentHolderContext;
    /**
     * Holds the manager from the most recent regStateNotification, so cancelNotification can
     * remove notification id 0 later.
     */
    private NotificationManager notificationManager;
    /**
     * Static, so a new start can cancel a timer that is still running before it replaces it.
     */
    private static Timer checkCreditTimer;
    private static TimerTask checkCreditTask;
    /**
     * Used as the dial target when FragmentHolder.isMakingCall is set, and sent in every credit
     * check.
     */
    private String calledNumber;
    private String callerNumber;
    private String callType;
    private String callSessionId;
    public String appVariant;
    private String pushCallId;

    private LinphoneStateManager() {
        m86Manager = Smartline86EasyManager.getInstance();
    }

    public static LinphoneStateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LinphoneStateManager();
        }
        return INSTANCE;
    }

    /**
     * Called for every registration change; the branches below depend on the state and, for Failed
     * and Progress, on the IP location string from the manager.
     */
    @Override
    public void registrationState(SipRegistrationState.sipRegState sipRegState, String message) {
        PrintLog.printToServer("SIP Reg State","State:"+sipRegState+";Message:"+message);
        // Receives the new state as an argument, so it may run before the static field is updated.
        regStateNotification(sipRegState);
        sipRegistrationState = sipRegState;
        PrintLog.print("sipRegistrationState: " + sipRegistrationState);

        // A pending push call takes priority over a pending outgoing call. The push call dials
        // FragmentHolder.pushAppearance; the outgoing call dials calledNumber and also opens the
        // call screen.
        if(sipRegistrationState.equals(SipRegistrationState.sipRegState.OK)) {
            alreadySipReg = true;
            if(FragmentHolder.isPushIncoming && !isOutgoingCalling) {
                m86Manager.getSipCore().voipCall(FragmentHolder.pushAppearance);
                isOutgoingCalling = true;
            } else if(FragmentHolder.isMakingCall && !isOutgoingCalling) {
                m86Manager.getSipCore().voipCall(calledNumber);
                isOutgoingCalling = true;
                m86Manager.startCallScreen();
            }
        } else if(sipRegistrationState.equals(SipRegistrationState.sipRegState.Failed) && !message.equals("io error")) {
            // A failure whose message is exactly "io error" skips this branch, so flags and
            // registration stay as they are.
            alreadySipReg = false;
            // Set flags to false, otherwise will start call automatically when reg again.
            FragmentHolder.isPushIncoming = false;
            FragmentHolder.isMakingCall = false;
            // In CN a failure only clears the flags; there is no undo and no dialog.
            if(!m86Manager.getIPLocation().equals("CN")) {
                PrintLog.printToServer("Sip Reg State", "sipRegState=failed,undosipreg");
                m86Manager.undoSipReg();
                if(CallScreenFrag.isInCall) {
                    m86Manager.endCallFragmentAction(null);
                }
                if (m86Manager.getmContext() != null) {
                    PrintLog.print("start AlertDialogActivity when sip reg fail");
                    // AlertDialogActivity gets its error code through this static field, so the
                    // field must be set before startActivity.
                    AlertDialogActivity.code = "552";
                    Intent dialogIntent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                    // Required because the manager's context is not necessarily an Activity.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    m86Manager.getmContext().startActivity(dialogIntent);
                }
            }
        } else if (sipRegistrationState.equals(SipRegistrationState.sipRegState.Progress)
                && !m86Manager.getIPLocation().equals("CN")
                && !m86Manager.getIPLocation().equals("")) {
            //start Timer task to display the timeout dialog if it is still in progress state
            PrintLog.print("Prepare sipreg progress timer for location: " + m86Manager.getIPLocation());
            // Scheduled only when the location is known and is not CN; an empty location skips the
            // timeout. The daemon timer does not keep the process alive.
            Timer timerSipReg_Progress = new Timer(true);
            timerSipReg_Progress.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Re-checks after 5 s. Example: Progress at 0 s and OK at 1 s with a call
                    // under way means no action. OK with no call in progress gives code 553. Still
                    // Progress gives code 554.
                    PrintLog.print("sipreg progress timer: IP location: " + m86Manager.getIPLocation()
                            +  " sipregState: " + sipRegistrationState);
                    //start timeout Activity if location != china and sipregstate == progress after 5 seconds
                    //start timeout Activity if already sipreg ok but not in a call
                    if (!m86Manager.getIPLocation().equals("CN") &&
                            (sipRegistrationState.equals(SipRegistrationState.sipRegState.Progress) || (sipRegistrationState
                                    .equals(SipRegistrationState.sipRegState.OK) && m86Manager.getSipCore() != null && !m86Manager.getSipCore().isInCall() ))) {
                        PrintLog.printToServer("Sip Reg State","sipRegState still in progress or not calling, undosipreg");
                        // Same reset as the Failed branch, so a later successful registration does
                        // not start a call on its own.
                        alreadySipReg = false;
                        // Set flags to false, otherwise will start call automatically when reg again.
                        FragmentHolder.isPushIncoming = false;
                        FragmentHolder.isMakingCall = false;
                        //undoSipreg if location != china and sipregstate == progress after 5 seconds
                        m86Manager.undoSipReg();
                        if(CallScreenFrag.isInCall) {
                            m86Manager.endCallFragmentAction(null);
                        }
                        if(sipRegistrationState.equals(SipRegistrationState.sipRegState.Progress)){
                            AlertDialogActivity.code = "554";
                        }else if(sipRegistrationState.equals(SipRegistrationState.sipRegState.OK) && m86Manager.getSipCore()!=null){
                            AlertDialogActivity.code = "553";
                        }
                        if (m86Manager.getmContext() != null) {
                            PrintLog.print("start AlertDialogActivity after 5s");
                            Intent dialogIntent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            m86Manager.getmContext().startActivity(dialogIntent);
                        }
                    }
                }
            }, 5000);
            PrintLog.print("sipreg progress 5s timer is scheduled");
        }
    }

    /**
     * Runs on the Linphone callback thread; the Released and Error branches post their delayed
     * work to FragmentHolder.uiHandler on the main thread, so the callback thread goes on at once
     * and keeps no Looper.
     */
    @Override
    public void callStateChange(SipCall sipCall, CallStateValue.callState callState, final String message) {
        PrintLog.printToServer("Call State value",callState.toString());
        PrintLog.printToServer("Call State message",message);
        // Billing stops first, then the call is saved through FragmentHolder.createRealmObject.
        if(callState.equals(CallStateValue.callState.Released)) {
            stopPeriodicCheckCredit();
            if(!FragmentHolder.isPushIncoming) {
                FragmentHolder.createRealmObject(m86Manager.getmContext(), sipCall);
            } else {
                //if it is Push incoming call, the call values are taken from CallScreenFrag
                SipCall pushCall = new SipCall(CallScreenFrag.currentCallNumber,CallScreenFrag.currentCallName,"IncomingCall");
                FragmentHolder.createRealmObject(m86Manager.getmContext(), pushCall);
            }
            isOutgoingCalling = false;
            m86Manager.stopRingTone();
            // If this flow started the call (outgoing or push), registration is also undone 200 ms
            // later. Otherwise only the call screen is closed.
            if (FragmentHolder.isMakingCall || FragmentHolder.isPushIncoming) {
                FragmentHolder.isMakingCall = false;
                FragmentHolder.isPushIncoming = false;
                FragmentHolder.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrintLog.printToServer("Call released", "undosipreg");
                        m86Manager.undoSipReg();
                        m86Manager.endCallFragmentAction(null);
                    }
                }, 200);

            } else {
                FragmentHolder.isPushIncoming = false;
                m86Manager.endCallFragmentAction(null);
            }
        } else if (callState.equals(CallStateValue.callState.IncomingReceived)) {
            // Shows the call screen and starts ringing; isStreamRunning is reset so no credit
            // check acts before media starts.
            m86Manager.startCallScreen();
            FragmentHolder.isStreamRunning = false;
            m86Manager.startRingTone();
        } else if (callState.equals(CallStateValue.callState.OutgoingProgress)) {
            CallScreenFrag.rejectCall = false;
            FragmentHolder.isStreamRunning = false;
        } else if (callState.equals(CallStateValue.callState.StreamsRunning)) {
            // isStreamRunning gates the credit callback's end-call action. Check type "1" is sent
            // with each periodic request.
            FragmentHolder.isStreamRunning = true;
            CallActivity.registerCallTimer();
            m86Manager.stopRingTone();
            startPeriodicCheckCredit(m86Manager.getUserHkNum(), calledNumber, callerNumber, callType, "1", callSessionId);
        } else if (callState.equals(CallStateValue.callState.Error)) {
            // The dialog delay defaults to 4 s. In CN it is 0.5 s, and the SIP core is torn down
            // right away and cleared with setUpSipCore(null).
            stopPeriodicCheckCredit();
            m86Manager.stopRingTone();
            isOutgoingCalling = false;
            FragmentHolder.isMakingCall = false;
            FragmentHolder.isPushIncoming = false;
            long timeDelayStartDialog = 4*1000;
            if (m86Manager.getIPLocation().equals("CN")) {
                timeDelayStartDialog = 500;
                m86Manager.undoSipReg();
                m86Manager.setUpSipCore(null);
            }
            // An exact "Busy here" message gives code 556. Anything else gives 555, with error "0"
            // for "Temporarily Unavailable" (any case) and "1" otherwise.
            if(message.equals("Busy here")) {
                AlertDialogActivity.code = "556";
                PrintLog.printToServer("Call State Error", "Busy_Here");
            }
            else {
                AlertDialogActivity.code="555";
                if (message.equalsIgnoreCase("Temporarily Unavailable")) {
                    AlertDialogActivity.error="0";
                    PrintLog.printToServer("Call State Error", "Temporarily_Unavailable");
                } else {
                    AlertDialogActivity.error="1";
                    PrintLog.printToServer("Call State Error", "Unknown");
                }
            }
            // An open call screen closes at once in CN; elsewhere it closes after 200 ms together
            // with undoing the registration.
            if(CallScreenFrag.isInCall) {
                if (m86Manager.getIPLocation().equals("CN")){
                    m86Manager.endCallFragmentAction(null);
                } else {
                    FragmentHolder.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrintLog.printToServer("Call State Error","UndoSipReg");
                            m86Manager.undoSipReg();
                            m86Manager.endCallFragmentAction(null);
                        }
                    }, 200);
                }
            }
            // Outside CN the dialog appears 4 s after the error, well after the 200 ms teardown
            // above.
            FragmentHolder.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m86Manager.getmContext() != null) {
                        PrintLog.print("callStateChange: call state = error");
                        Intent dialogIntent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        m86Manager.getmContext().startActivity(dialogIntent);
                    }
                }
            }, timeDelayStartDialog);
        }
    }

    /**
     * Picks the context that posts the notification: the foreground service in CN when one is set,
     * otherwise FragmentHolder, otherwise the manager's context. The title string always comes
     * from the manager's context.
     */
    private void regStateNotification(SipRegistrationState.sipRegState sipRegistrationState) {
        Context context;
        if (m86Manager.getIPLocation().equals("CN") &&
                ForegroundServiceContext != null) {
            notificationManager = (NotificationManager) ForegroundServiceContext.getSystemService(Context.NOTIFICATION_SERVICE);
            context = ForegroundServiceContext;
        } else {
            if (FragmentHolderContext != null) {
                notificationManager = (NotificationManager) FragmentHolderContext.getSystemService(Context.NOTIFICATION_SERVICE);
                context = FragmentHolderContext;
            } else {
                notificationManager = (NotificationManager) m86Manager.getmContext().getSystemService(Context.NOTIFICATION_SERVICE);
                context = m86Manager.getmContext();
            }
        }

        // Only OK shows the notification; any other state removes notification id 0.
        if (sipRegistrationState.equals(SipRegistrationState.sipRegState.OK) && context != null) {
            // Android 8.0 and later require a channel. Creating a channel whose id already exists
            // does not add a second one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mNotifyChannel = new NotificationChannel("86Easy_Background", "86Easy_Background", NotificationManager.IMPORTANCE_LOW);
                mNotifyChannel.setDescription("86Easy_Background");
                mNotifyChannel.setShowBadge(false);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mNotifyChannel);    // Register channel to system
                }
                Notification notification_26 = new NotificationCompat.Builder(context.getApplicationContext(), "86Easy_Background")
                        .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl))
                        .setAutoCancel(false)
                        .setContentTitle(m86Manager.getmContext().getString(R.string.regOk_title))
                        .build();
                if (notificationManager != null) {
                    notificationManager.notify(0, notification_26);
                }
            } else {
                // Before Android 8.0 the low priority is set on the notification itself, because
                // channels are not available there.
                Notification.Builder builder = new Notification.Builder(context);
                builder.setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setPriority(Notification.PRIORITY_LOW)
                        .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl))
                        .setAutoCancel(false)
                        .setContentTitle(m86Manager.getmContext().getString(R.string.regOk_title));
                Notification notification = builder.build();
                if (notificationManager != null) {
                    notificationManager.notify(0, notification);
                }
            }
        } else {
            cancelNotification();
        }
    }

    /**
     * Has an effect only after regStateNotification has stored a NotificationManager.
     */
    public void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }
    }

    /**
     * One request object is built from the current call values and posted on every tick. The first
     * post runs immediately, then once every getCreditDuration() seconds. Example: a duration of
     * 60 gives a period of 60000 ms.
     */
    private void startPeriodicCheckCredit(final String userHkNum, final String calledNumber, final String callerNumber, final String callType, String checkType, String callSessionId) {

        final CheckUserCreditRequest mCheckCreditRequest = new CheckUserCreditRequest(userHkNum, calledNumber, callerNumber, callType, checkType, callSessionId, new CheckUserCreditCallback() {


            @Override
            public void onReceiveCreditStatus(CheckUserCreditResponse checkUserCreditResponse) {
                // The call ends when code is not "0", allow is not "Y", or credit is not above
                // zero, but only while media streams are running.
                if(!checkUserCreditResponse.code.equals("0") ||
                        (!checkUserCreditResponse.allow.equals("Y") || !(checkUserCreditResponse.credit > 0)) ) {
                    if(FragmentHolder.isStreamRunning) {
                        // The response arrives on a thread that needs a Looper before the Handler
                        // below can post to it.
                        Looper.prepare();
                        stopPeriodicCheckCredit();
                        final String code = checkUserCreditResponse.code;
                        // With exactly zero credit, the call runs one more credit period before it
                        // ends. Example: a duration of 60 ends it 60 s later. Other failures end
                        // it at once.
                        if(checkUserCreditResponse.credit == 0) {
                            // with zero credit, end the call after one more credit duration
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    endCall(code);
                                }
                            }, m86Manager.getCreditDuration() * 1000);
                        } else {
                            endCall(code);
                        }
                        Looper.loop();
                    }

                }
            }

            // Ends the call through CallScreenFrag, then shows the dialog with the server's code
            // after 500 ms in CN or 4000 ms elsewhere.
            private void endCall(String code) {
                CallScreenFrag.endCall();
                long timedelay = m86Manager.getIPLocation().equals("CN")? 500 : 4000;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrintLog.print("start AlertDialogActivity in periodicCheck");
                        AlertDialogActivity.code = code;
                        Intent dialogIntent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        m86Manager.getmContext().startActivity(dialogIntent);
                        // the last runnable on the Looper prepared for this response
                        Looper.myLooper().quit();
                    }
                }, timedelay);
            }

        }   );


        checkCreditTask = new TimerTask(){
            @Override
            public void run() {
                PrintLog.print("Deduct 1 credit now");
                mCheckCreditRequest.sendPost();
            }
        };

        // Cancels any earlier timer so only one check schedule runs at a time.
        if (checkCreditTimer != null) {
            checkCreditTimer.cancel();
        }
        checkCreditTimer = new Timer("checkCreditTimer");
        checkCreditTimer.schedule(checkCreditTask, 0, m86Manager.getCreditDuration()*1000);

    }

    /**
     * Stops future credit checks; when nothing is scheduled it does nothing.
     */
    private void stopPeriodicCheckCredit() {
        if(checkCreditTimer != null) {
            PrintLog.print("StopPeriodicCheckCredit here");
            checkCreditTimer.cancel();
            checkCreditTimer=null;
            checkCreditTask.cancel();
            checkCreditTask=null;
        }
    }

    public boolean getAlreadySipReg() {
        return this.alreadySipReg;
    }

    public void setAlreadySipReg(boolean alreadySipReg) {
        this.alreadySipReg = alreadySipReg;
    }

    /**
     * Only ForegroundSipService and FragmentHolder contexts are kept; any other context is
     * ignored.
     */
    public void setContext(Context context) {
        if (context instanceof ForegroundSipService) {
            this.ForegroundServiceContext = context;
        } else if (context instanceof FragmentHolder) {
            this.FragmentHolderContext = context;
        }
    }

    public String getPushCallId() {
        return pushCallId;
    }

    public void setPushCallId(String pushCallId) {
        this.pushCallId = pushCallId;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    /**
     * Read when registration turns OK to dial the outgoing call, and again when streams start for
     * the credit check.
     */
    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public void setCallSessionId(String callSessionId) {
        this.callSessionId = callSessionId;
    }
}
