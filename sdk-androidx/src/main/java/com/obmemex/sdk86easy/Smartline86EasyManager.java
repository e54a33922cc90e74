/*
 * Singleton entry point of an Android calling SDK. The host app calls init86Easy to save session
 * values, create the SIP core and start user validation. A successful validation fetches user info
 * into a Realm store and reports through Init86EasyCallback. setCallState attaches a network
 * listener that, depending on whether the reported location is "CN", either runs a foreground SIP
 * service or registers or unregisters a push token on a worker thread. inComingCall turns push
 * payloads into a call screen and ringing, and setUpSipCore builds proxy and tunnel settings from
 * the stored record and starts the core. Most methods use the shared mContext, so init86Easy must
 * have run with a non-null context first.
 */
package com.obmemex.sdk86easy;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.obmemex.sdk86easy.API.BroadsoftNotification.BroadsoftPushNotification;
import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.API.UserInfo.RetrieveUserInfoCallback;
import com.obmemex.sdk86easy.API.UserInfo.UserInfoData;
import com.obmemex.sdk86easy.API.UserInfo.UserInfoRequest;
import com.obmemex.sdk86easy.API.UserInfo.UserInfoResponse;
import com.obmemex.sdk86easy.API.UserValidation.ValidationManager;
import com.obmemex.sdk86easy.API.UserValidation.ValidationManagerCallback;
import com.obmemex.sdk86easy.Linphone.ForegroundSipService;
import com.obmemex.sdk86easy.Linphone.LinphoneProxyConf;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.Linphone.SipCall;
import com.obmemex.sdk86easy.Linphone.SipCore;
import com.obmemex.sdk86easy.Linphone.TunnelConf;
import com.obmemex.sdk86easy.Linphone.TunnelInfo;
import com.obmemex.sdk86easy.SystemCallback.JobSchedulerService;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;
import com.obmemex.sdk86easy.activity.CallActivity;
import com.obmemex.sdk86easy.activity.CallScreenFrag;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.CallLogData;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * This class include all functions for 86Easy sdk.
 */
public class Smartline86EasyManager implements Smartline86EasyInterface, RetrieveUserInfoCallback {

    /**
     * Context saved by init86Easy and used by nearly every method to reach preferences, services,
     * Realm and activities.
     */
    private Context mContext;
    private Context FragmentHolderContext;
    /**
     * Set by setActivity when a CallActivity registers; endCallFragmentAction finishes its task.
     */
    private Activity callActivity;
    /**
     * Set by setActivity for a FragmentHolder; preferred over mContext when a pushed call is
     * saved.
     */
    private Activity mActivity;
    /**
     * Kept so stopRingTone can cancel the repeating pattern started in vibrate mode.
     */
    private Vibrator vibrator;
    /**
     * Single instance, created on the first getInstance call.
     */
    private static Smartline86EasyManager Instance;
    private Init86EasyCallback init86EasyCallback;
    private UserInfoResponse userInfoResponse;
    private String userId;
    private String userHkNum;
    /**
     * Cached copy of the stored user record. setUpSipCore and getUserId fill it, deleteAllInRealm
     * clears it when the profile store is wiped, and getCreditStartupDuration and getUserName read
     * it.
     */
    private UserInfoData userInfoData;
    private NotificationManager notificationManager;
    /**
     * Counter behind getNotificationId, which increments before returning, so the first id handed
     * out is 5.
     */
    private int notificationId = 4;
    private SipCore sipCore;
    private TunnelInfo tunnelInfo;
    private TunnelConf tunnelConf;
    /**
     * Second tunnel endpoint, added to the tunnel list after tunnelConf.
     */
    private TunnelConf tunnelConf1;
    private LinphoneProxyConf proxyConfig;
    private Ringtone ringtone;
    /**
     * Flag from setCallState. When true, the network listener starts background SIP in "CN" or
     * registers the push token elsewhere; when false, it stops the service or unregisters.
     */
    private static boolean voiceOn_Off;
    /**
     * Token last passed to setCallState, used for every push register and unregister.
     */
    private static String fcmToken;
    /**
     * Host listener for button events and for register or unregister results; each use is skipped
     * with a log line when it is null.
     */
    private static ButtonCallback buttonCallback;
    /**
     * Missed-call count: raised by setMissCallNum, read by getMissCallNum, reset by
     * clearMissCallNum and logout86Easy.
     */
    private int misscallNum = 0;
    private long previousTime = 0;
    private long currentTime = 0;
    /**
     * Location last applied by the network listener. It starts empty, so the first network report
     * always counts as a change.
     */
    private String ipLocation = "";
    /**
     * Locale after setLocale normalization, returned by getLocale.
     */
    private String language;
    /**
     * Listener created by setCallState; unregBroadcastReceiver unregisters it and drops the
     * reference.
     */
    private NetworkCallBack mNetworkCallBack;
    private BroadcastReceiver mBroadcastreceiver;
    /**
     * Shared state manager. It is fetched in init86Easy, given the push call id, added as a
     * listener to the started core and asked to cancel its notification in undoSipReg.
     */
    LinphoneStateManager linphoneStateManager;

    /**
     * Private so that callers go through getInstance.
     */
    private Smartline86EasyManager() {

    }

    /**
     * Returns the same object on every call after the first.
     */
    public static Smartline86EasyManager getInstance(){

        if (Instance == null){
            Instance = new Smartline86EasyManager();
        }

        return Instance;
    }

    @Override
    public synchronized void init86Easy(Context mContext, String userHkNum, String userId, Init86EasyCallback init86EasyCallback,
                            String validateSessionId, String validateChannel, String appVariant, String language, boolean changePW) {
        PrintLog.print("===========================================================");
        PrintLog.print("[SDK Version]: 3.1.36");
        PrintLog.print("[SDK Build]: 20221205_1430");
        PrintLog.print("[SDK DEBUG]: false");
        PrintLog.print("[SDK BYPASS_VALIDATION]: true");
        PrintLog.print("[SDK OUTPUTLOGCAT]: false");
        PrintLog.print("===========================================================");

        PrintLog.print("Init86Easy start here");
        PrintLog.print("AppVariant: " + appVariant + " Language: " + language + " ChangePW: " + changePW);
        // Callback and language are stored before the context check, so the null-context failure
        // below can still be reported.
        this.init86EasyCallback = init86EasyCallback;
        this.language = language;

        linphoneStateManager = LinphoneStateManager.getInstance();

        // With no context, nothing else is stored or started; the caller gets code -1 and the
        // method returns.
        if (mContext == null) {
            if (init86EasyCallback != null) {
                init86EasyCallback.onInit86EasyCallback(-1, "Init failed, context can not be null");
            }
            return;
        }
        this.userId = userId;
        this.userHkNum = userHkNum;

        // Session values go into the "86EasyPreferences" file that the rest of this class also
        // reads and writes; apply writes them asynchronously.
        mContext.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).edit()
                .putString("appVariant", appVariant)
                .putString("validateSessionId", validateSessionId)
                .putString("validateChannel", validateChannel)
                .putString("hkNumber", userHkNum).apply();
        this.mContext = mContext;
        // The core is created only once, so repeated init calls keep the existing core and its
        // user agent.
        if (sipCore == null) {
            sipCore = new SipCore(mContext, R.raw.linphonerc);
            //change user agent
            sipCore.setUserAgent("86Easy_And", "1.0.0");
        }

        // Validation starts only when more than 1000 ms separate previousTime and currentTime. The
        // success callback and user-info download both come from that path, not from this method.
        previousTime = System.currentTimeMillis();
        if (previousTime - currentTime > 1000) {
            validateUser(changePW, appVariant);
            previousTime = System.currentTimeMillis();
        }

        //set appVariant to AppVariantUtil class
        setAppVariant(appVariant);

        // Cached so that logout86Easy can cancel all notifications; the notification with id 2 is
        // cleared on every init.
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(2);
        }
    }

    /**
     * A non-null, non-empty number is parked in FragmentHolder's static field for the dial pad to
     * use. Null or "" leaves any earlier value in place.
     */
    @Override
    public void makeCall(String phoneFromContact, String locale) {
        // Locale is normalized before the screen opens, for example "en-us" becomes "en".
        setLocale(locale);
        if (phoneFromContact != null) {
            if (!phoneFromContact.equals("")) {
                FragmentHolder.phoneFromContact = phoneFromContact;
            }
        }
        startFragmentHolderWith(R.layout.fragment_dial_pad);
    }

    /**
     * Same flow as makeCall, but it opens the call log layout and sets no number.
     */
    @Override
    public void showCallLog(String locale) {
        setLocale(locale);
        startFragmentHolderWith(R.layout.fragment_calllog);
    }

    /**
     * Clears the login flag and undoes the location-specific background mode: in "CN" the
     * foreground SIP service is stopped, elsewhere the push token is unregistered. It then resets
     * the location, drops the network listener, cancels every notification and zeroes the
     * missed-call count. SIP registration itself is removed by undoSipReg, not here.
     */
    @Override
    public void logout86Easy() {
        NetworkCallBack.setIsSendingRequest(false);
        mContext.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).edit().putBoolean("isLogin", false).apply();
        if (getIPLocation().equals("CN")) {
            Intent intent = new Intent(mContext, ForegroundSipService.class);
            mContext.stopService(intent);
        }else{
            unreg_noti(fcmToken);
        }
        // An empty location makes the next network report count as a change again.
        setIPLocation("");
        unregBroadcastReceiver();
        // Falls back to a fresh lookup when init never cached the manager.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        } else {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
        clearMissCallNum();
        PrintLog.print("Logout 86-Easy");
    }

    /**
     * Add listener to receive SDK button click events
     * @param buttonCallback    listener for the button events
     */
    @Override
    public void addListener(ButtonCallback buttonCallback) {
        // Stored in a static field, so the worker threads in reg_noti and unreg_noti see the same
        // listener.
        this.buttonCallback = buttonCallback;
    }

    /**
     * Delete listener for receive SDK button event
     */
    @Override
    public void deleteListener() {
        this.buttonCallback = null;
    }

    /**
     * Handles a push payload after saving its call id in the state manager. A type containing
     * "NEWCALL", ignoring case, while no call is active opens the incoming-call path. Any other
     * type ends an active call unless it is exactly "call_answered_alt_location". For example,
     * "call_answered_alt_location" leaves the current call alone, while any other update type ends
     * it.
     */
    @Override
    public void inComingCall(String type, String callId, String callerNumber, String destination, String appearanceId, String language) {
        setLocale(language);
        linphoneStateManager.setPushCallId(callId);
        PrintLog.print("Receiving GCM/FCM Push: Type: " + type + " callID: " + callId + " callerNumber: " + callerNumber +
                " destination: " + destination + " appearanceID: " + appearanceId + " language: " + language);

        // Uppercasing makes "newcall" and "NewCall" match, but "new_call" does not, because of the
        // underscore.
        if (type.toUpperCase().contains("NEWCALL") && !CallScreenFrag.isInCall) {
            PrintLog.print("New_call incoming, startCallScreen, startRingTone");
                // Push-incoming state is passed to FragmentHolder through static fields, so the
                // call screen and endCallFragmentAction can read the caller and appearance.
                FragmentHolder.isPushIncoming = true;
                FragmentHolder.pushIncoming = callerNumber;
                FragmentHolder.pushAppearance = "#0322" + appearanceId;
                // The call screen opens only when no stream is running; ringing starts in either
                // case.
                if (!FragmentHolder.isStreamRunning) {
                    startCallScreen();
                    FragmentHolder.isStreamRunning = false;
                }

                startRingTone();
        } else {
            PrintLog.print("Call update push notification");
            // This comparison is exact and case-sensitive.
            if (!type.equals("call_answered_alt_location")) {
                PrintLog.print("Caller ended call");
                if (CallScreenFrag.isInCall) {
                    CallScreenFrag.endCall();
                }
            }
        }
    }

    /**
     * Saves the token and the on/off flag in static fields and in preferences, then builds a new
     * NetworkCallBack. Its listener does the real work each time network information or a loss is
     * reported.
     */
    @Override
    public void setCallState(boolean voiceOn_Off, String fcmToken) {
        PrintLog.print("setCallState start callState: " + voiceOn_Off + " Token: " + fcmToken);
        Smartline86EasyManager.fcmToken = fcmToken;
        Smartline86EasyManager.voiceOn_Off = voiceOn_Off;
        mContext.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).edit()
                .putString("fcmToken", fcmToken)
                .putBoolean("voiceOn_Off", voiceOn_Off)
                .apply();

        // The new listener replaces mNetworkCallBack, so unregBroadcastReceiver acts on the most
        // recent one.
        mNetworkCallBack = new NetworkCallBack(mContext).addListener(new NetworkCallBack.NetworkCallBackListener() {
            @Override
            public void onReceiveNetworkInfo(String location) {
                SipCore sipCore = Smartline86EasyManager.getInstance().getSipCore();
                if (sipCore != null) {
                    // Toggling reachability off and then on makes the core treat every network
                    // report as a fresh connection.
                    sipCore.setNetworkReachable(false); //Let's assume it's false...
                    sipCore.setNetworkReachable(true);  //...and now it must be true!
                }
                PrintLog.print("NetworkCallback: onReceiveNetworkInfo");
                // Branches on whether the reported location differs from ipLocation.
                if (!getIPLocation().equals(location)) {
                    PrintLog.print("Previous network: " + getIPLocation() + " Current network: " + location);
                    // Moving into "CN": the location is stored, the push token is unregistered,
                    // and background SIP runs through the foreground service instead. From Android
                    // O a foreground start is needed. The host is told the outcome with result
                    // true.
                    if (location.equals("CN")) {
                        PrintLog.print("networkChangeLocation: from non-cn to cn");
                        setIPLocation(location);
                        unreg_noti(Smartline86EasyManager.fcmToken);
                        Intent intent = new Intent(mContext, ForegroundSipService.class);
                        if (Smartline86EasyManager.voiceOn_Off) {
                            PrintLog.print("Manager start foreground service");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(intent);
                            } else {
                                mContext.startService(intent);
                            }
                        } else {
                            mContext.stopService(intent);
                        }
                        if (buttonCallback != null) {
                            String stateMessage = Smartline86EasyManager.voiceOn_Off ? "Background sip started": "Background sip stopped";
                            buttonCallback.RegOrDeregGCMToken(true, stateMessage);
                        } else {
                            PrintLog.print("buttonCallback is null");
                        }
                    } else {
                        // Leaving "CN" stops the foreground service. ipLocation is only updated on
                        // this path, so after starting from "" a non-CN location is never stored
                        // and each later non-CN report comes back into this branch.
                        if (getIPLocation().equals("CN")) {
                            PrintLog.print("networkChangeLocation: from cn to non-cn");
                            setIPLocation(location);
                            Intent intent = new Intent(mContext, ForegroundSipService.class);
                            mContext.stopService(intent);
                        }
                        // Outside "CN", registration depends only on voiceOn_Off.
                        if (Smartline86EasyManager.voiceOn_Off) {
                            reg_noti(Smartline86EasyManager.fcmToken);
                        }else{
                            unreg_noti(Smartline86EasyManager.fcmToken);
                        }
                    }
                } else {
                    PrintLog.print("Network previous and current are the same");
                    // Same location as before: the same actions are applied again, so each report
                    // re-applies the current flag.
                    if (location.equals("CN")) {
                        PrintLog.print("Network current is CN");
                        Intent intent = new Intent(mContext, ForegroundSipService.class);
                        if (Smartline86EasyManager.voiceOn_Off) {
                            PrintLog.print("StartForegroundService");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(intent);
                            } else {
                                mContext.startService(intent);
                            }
                        } else {
                            PrintLog.print("StopForegroundService");
                            mContext.stopService(intent);
                        }
                        if (buttonCallback != null) {
                            String stateMessage = Smartline86EasyManager.voiceOn_Off ? "Background sip started": "Background sip stopped";
                            buttonCallback.RegOrDeregGCMToken(true, stateMessage);
                        } else {
                            PrintLog.print("buttonCallback is null");
                        }
                    } else {
                        PrintLog.print("Network current is not CN");
                        if (Smartline86EasyManager.voiceOn_Off) {
                            PrintLog.print("regToken");
                            reg_noti(Smartline86EasyManager.fcmToken);
                        }else{
                            PrintLog.print("unregToken");
                            unreg_noti(Smartline86EasyManager.fcmToken);
                        }
                    }
                }
            }

            // On network loss, an active call is ended at once, and in "CN" the foreground service
            // is stopped. Push registration outside "CN" is left as it is.
            @Override
            public void onNetworkLost() {
                SipCore sipCore = Smartline86EasyManager.getInstance().getSipCore();
                if (sipCore != null) {
                    if(sipCore.isInCall()){
                        PrintLog.print("disconnectTimer1", "end call when is not reconnected");
                        sipCore.endCall();
                    }
                }
                if (getIPLocation().equals("CN")) {
                    PrintLog.print("onNetworkLost: Stop foreground service");
                    Intent intent = new Intent(mContext, ForegroundSipService.class);
                    if (mContext != null) {
                        mContext.stopService(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getMissCallNum() {
        return misscallNum;
    }

    /**
     * Called back by UserInfoRequest after retrieveUserInfo registers this object; it hands the
     * response to getUserInfo.
     */
    @Override
    public void onReceiveUserInfoResponse(UserInfoResponse userInfoResponse) {
        getUserInfo(userInfoResponse);
    }

    /**
     * On a pass, validation continues to retrieveUserInfo with the same changePW flag. On a fail,
     * the init callback gets -1 and the validateFail string.
     */
    private void validateUser(final boolean  changePW, final String appVariant) {
        ValidationManager validationManager = new ValidationManager(mContext, new ValidationManagerCallback() {
            @Override
            public void onValidatedUser(boolean IsValidatePass) {
                if (IsValidatePass) {
                    retrieveUserInfo(userId, changePW);
                } else {
                    if (init86EasyCallback != null) {
                        init86EasyCallback.onInit86EasyCallback(-1, mContext.getResources().getString(R.string.validateFail));
                    }
                }
            }
        });

        validationManager.validateUser();
    }

    /**
     * call this function by APP, return country location code need check
     * @return the country Codes
     */
    public ArrayList<String> getSIMLocation() {
        // Always returns a new one-element list holding "HK".
        ArrayList<String> simCountryCode = new ArrayList<>();
        simCountryCode.add("HK");
        return simCountryCode;
    }


    /**
     * Holds "" before the first network report and after logout86Easy.
     */
    public String getIPLocation() {
        return ipLocation;
    }

    private void setIPLocation(String networkLocation) {
        PrintLog.print("setIPLocation: " + networkLocation);
        ipLocation = networkLocation;
    }

    /**
     * Registers the token on a new thread so the network call stays off the caller's thread. The
     * callback is also invoked on that thread. Outcomes: TRUE gives (true, "") and schedules the
     * daily job; E401 gives (false, "Reg Error code: 401"); any other status gives (false, "Reg
     * Error not 401").
     */
    private void reg_noti(final String appToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Constants.XSPStatusEnum xspStatus = BroadsoftPushNotification.pushNotificationRegister(mContext, appToken);
                boolean result = false;
                String stateMessage = "";

                if (xspStatus == Constants.XSPStatusEnum.TRUE) {
                    // The periodic job is scheduled only after a successful registration.
                    regJobScheduler();
                    result = true;
                }
                if (xspStatus == Constants.XSPStatusEnum.E401) {
                    stateMessage = "Reg Error code: 401";
                } else if (xspStatus != Constants.XSPStatusEnum.TRUE) {
                    stateMessage = "Reg Error not 401";
                }
                if (buttonCallback != null) {
                    buttonCallback.RegOrDeregGCMToken(result, stateMessage);
                } else {
                    PrintLog.print("buttonCallback is null");
                }
            }
        });
        thread.start();
    }

    /**
     * Mirrors reg_noti with the unregister call and the "Unreg" messages, and schedules no job.
     * With no context, nothing runs and no callback fires.
     */
    private void unreg_noti(final String appToken) {
        if (mContext != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Constants.XSPStatusEnum xspStatus = BroadsoftPushNotification.pushNotificationUnregister(mContext, appToken);
                    boolean result = false;
                    String stateMessage = "";

                    if (xspStatus == Constants.XSPStatusEnum.TRUE) {
                        result = true;
                    }
                    if (xspStatus == Constants.XSPStatusEnum.E401) {
                        stateMessage = "Unreg Error code: 401";
                    } else if (xspStatus != Constants.XSPStatusEnum.TRUE) {
                        stateMessage = "Unreg Error not 401";
                    }
                    if (buttonCallback != null) {
                        buttonCallback.RegOrDeregGCMToken(result, stateMessage);
                    } else {
                        PrintLog.print("buttonCallback is null");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * schedule a periodic background job for re-registration
     */
    private void regJobScheduler() {
        // JobScheduler replaces a pending job with the same id, so repeated successful
        // registrations keep a single job with id 100.
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            ComponentName jobService = new ComponentName(mContext, JobSchedulerService.class);

            JobInfo jobInfo = new JobInfo.Builder(100, jobService)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //Any active network connection is required for this job to run.
                    .setPeriodic(86400000) // periodic time in milliseconds, call every 24 hours
                    .setPersisted(true) //Set whether this job will be persisted across device reboots.
                    .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_LINEAR) //linear backoff starting at 5 seconds
                    .build();
            jobScheduler.schedule(jobInfo);
        } else {
            PrintLog.print("JobScheduler is null");
        }
    }

    /**
     * remove all sip registration after logout
     */
    public synchronized void undoSipReg() {
        // Unregisters through the core and then drops it, so the next getSipCore or setUpSipCore
        // builds a fresh core. The state manager's notification is cancelled even when no core
        // existed.
        if (sipCore != null) {
            sipCore.undoSipReg();
            sipCore = null;
        }
        linphoneStateManager.setAlreadySipReg(false);
        linphoneStateManager.cancelNotification();
    }

    /**
     * to make sure that the linphone sip core is setup before start making call, a utility method
     * @param context           context used when the manager has no context yet
     */
    public void setUpSipCore(Context context) {
        // The core is created from mContext when known, otherwise from the argument. When both are
        // null and no core exists, sipCore stays null.
        PrintLog.print("[setUpSipCore] start here");
        if (sipCore == null && mContext != null) {
            sipCore = new SipCore(mContext, R.raw.linphonerc);
            //change user agent
            sipCore.setUserAgent("86Easy_And", "1.0.0");
        } else if (sipCore == null && context != null) {
            sipCore = new SipCore(context, R.raw.linphonerc);
            //change user agent
            sipCore.setUserAgent("86Easy_And", "1.0.0");
        }

        Realm realm;
        if (context != null) {
            realm = initRealmForUserInfo(context);
        } else {
            realm = initRealmForUserInfo(null);
        }

        PrintLog.print("[Query RealmResults] for userInfoData");
        int index = 0;
        // The first stored record becomes userInfoData; the loop below only logs each record, with
        // the password masked.
        RealmResults<UserInfoData> realmResults = realm.where(UserInfoData.class).findAll();
        userInfoData = realmResults.size() > 0 ? realmResults.get(0) : null;
        PrintLog.print("[Query RealmResults] result size: " + realmResults.size());
        for (UserInfoData realmResult : realmResults) {
            PrintLog.print("[" + index + "] =========================");
            PrintLog.print("[userName] " + realmResult.realmGet$userName());
            PrintLog.print("[sipPassword] ******");
            PrintLog.print("[sipDomain] " + realmResult.realmGet$sipDomain());
            PrintLog.print("[sipAuthenUser] " + realmResult.realmGet$sipAuthenUser());
            PrintLog.print("[sbcIP] " + realmResult.realmGet$sbcIP());
            PrintLog.print("[sbcPort] " + realmResult.realmGet$sbcPort());
            index++;
        }
        if (userInfoData != null) {
            PrintLog.print( "[userInfoData] is not null with below details ========================================");
            PrintLog.print("[userInfoData] [userName] " + userInfoData.realmGet$userName());
            PrintLog.print("[userInfoData] [sipPassword] ******");
            PrintLog.print("[userInfoData] [sipDomain] " + userInfoData.realmGet$sipDomain());
            PrintLog.print("[userInfoData] [sipAuthenUser] " + userInfoData.realmGet$sipAuthenUser());
            PrintLog.print("[userInfoData] [sbcIP] " + userInfoData.realmGet$sbcIP());
            PrintLog.print("[userInfoData] [sbcPort] " + userInfoData.realmGet$sbcPort());

            // The proxy address joins the stored SBC host and port as "host:port".
            proxyConfig = new LinphoneProxyConf(userInfoData.realmGet$userName(), userInfoData.realmGet$sipPassword(), userInfoData.realmGet$sipDomain(), userInfoData.realmGet$sipAuthenUser(), userInfoData.realmGet$sbcIP() + ":" + userInfoData.realmGet$sbcPort());
            tunnelInfo = new TunnelInfo(TunnelInfo.TunnelMode.auto);
            // The tunnel and SBC ports are stored as strings and parsed here; a non-numeric value
            // throws NumberFormatException before the core is initialized.
            tunnelConf = new TunnelConf(userInfoData.realmGet$tunnelIP1(), Integer.parseInt(userInfoData.realmGet$tunnelPort1()), Integer.parseInt(userInfoData.realmGet$sbcPort()));
            tunnelConf1 = new TunnelConf(userInfoData.realmGet$tunnelIP2(), Integer.parseInt(userInfoData.realmGet$tunnelPort2()), Integer.parseInt(userInfoData.realmGet$sbcPort()));
            // The two endpoints are added only when TunnelInfo has no list yet, so an existing
            // list is kept as it is.
            if (tunnelInfo.tunnelConfs == null) {
                tunnelInfo.tunnelConfs = new ArrayList<TunnelConf>();
                tunnelInfo.tunnelConfs.add(tunnelConf);
                tunnelInfo.tunnelConfs.add(tunnelConf1);
            }

            // Mode auto was passed above, so the plain proxy setup is used only if
            // getTunnelSetMode reports disable.
            if (tunnelInfo.getTunnelSetMode().equals(TunnelInfo.TunnelMode.disable)) {
                sipCore.initLinphoneCore(proxyConfig);
            } else {
                sipCore.initLinphoneCore(proxyConfig, tunnelInfo);
            }
            // Any exception from starting the core or adding the listener is printed and
            // swallowed, and the method returns normally.
            try {
                sipCore.startSipCore();
                sipCore.initLinphone.addListener(linphoneStateManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * return SipCore object that manage all sip calls
     * @return SipCore object
     */
    public SipCore getSipCore() {
        // Creates the core lazily from mContext. It returns null when there is neither a core nor
        // a context.
        if (sipCore == null && mContext != null) {
            sipCore = new SipCore(mContext, R.raw.linphonerc);
            //change user agent
            sipCore.setUserAgent("86Easy_And", "1.0.0");
        }
        return sipCore;
    }

    /**
     * to init Realm for the User Info Realm Storage
     * @return realm object
     */
    private Realm initRealmForUserInfo(Context context) {
        // Falls back to mContext when no context is given. deleteRealmIfMigrationNeeded means a
        // schema change discards the stored user data instead of migrating it.
        if (context == null) {
            Realm.init(mContext);
        } else {
            Realm.init(context);
        }
        RealmConfiguration config = new RealmConfiguration.Builder().name("userInfo.realm").deleteRealmIfMigrationNeeded().build();
        return Realm.getInstance(config);
    }

    /**
     * to init Realm for the Call Log Data Realm Storage
     * @return realm object
     */
    public Realm initRealmForCallLog() {
        // Uses a separate file from the user-info store, so profile wipes leave call logs intact
        // unless deleteAllInRealm is asked to clear both.
        Realm.init(mContext);
        RealmConfiguration config = new RealmConfiguration.Builder().name("call_log.realm").deleteRealmIfMigrationNeeded().build();
        return Realm.getInstance(config);
    }

    /**
     * this method is to delete 1 or all Realm Storage, call log realm storage or user info realm storage
     * @param callLog           delete call log realm storage
     * @param userInfo          delete user info realm storage
     */
    private void deleteAllInRealm(boolean callLog, boolean userInfo) {
        // Each store is cleared in its own transaction, because Realm only allows deletes inside a
        // write transaction.
        if (callLog) {
            Realm realm = initRealmForCallLog();
            RealmResults<CallLogData> resultsCallLog = realm.where(CallLogData.class).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    resultsCallLog.deleteAllFromRealm();
                }
            });
        }

        if (userInfo) {
            Realm realm = initRealmForUserInfo(null);
            RealmResults<UserInfoData> resultsUserInfo = realm.where(UserInfoData.class).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    resultsUserInfo.deleteAllFromRealm();
                }
            });
            // The cached record is dropped too, so getters do not read an object that has just
            // been deleted.
            userInfoData = null;
        }
    }

    /**
     * clear stored user info and wait for the user info response for the user id
     * @param userId            user's login id
     * @param changePW          change password flag passed to the user info request
     */
    private synchronized void retrieveUserInfo(String userId, boolean changePW) {
        // Wipes the stored profile first, and also the call log when a different user logs in. It
        // then builds the query string, which is only logged here, and registers this object so
        // the response arrives through onReceiveUserInfoResponse.
        Realm realm = initRealmForUserInfo(null);
        //empty all user info realm storage before adding user data to realm storage
        deleteDuplicatedUserInfo(realm);
        PrintLog.print("Realm is empty");
        String queryString = UserInfoRequest.generateQueryString(userId, changePW);
        PrintLog.print("User info Encrypt results: " + queryString);
        //register for the user info response
        UserInfoRequest.addRetrieveUserInfoCallBack(this);
    }

    /**
     * the utility method for deleting duplicate user info in the user info realm storage
     * @param realm             Realm object
     */
    private void deleteDuplicatedUserInfo(Realm realm) {
        // An empty store or a matching user deletes only the profile; a different user deletes
        // both stores. For example, stored sipAuthenUser "A" with a login as "B" clears the call
        // log as well. The comparison uses the userId field set by init86Easy.
        if (!realm.isEmpty()) {
            PrintLog.print("Realm storage is not empty");
            RealmResults<UserInfoData> realmResults = realm.where(UserInfoData.class).findAll();
            // When the first record is null, nothing is deleted.
            if (realmResults.get(0) != null) {
                if (!realmResults.get(0).realmGet$sipAuthenUser().equals(userId)) {
                    //if realm store is not empty and login with a different user id then delete all user info data
                    PrintLog.print("Realm user ID not match current user ID, different user login");
                    PrintLog.print("Delete call log and userprofile in realm");
                    deleteAllInRealm(true, true);
                } else {
                    PrintLog.print("Delete userprofile in realm");
                    deleteAllInRealm(false, true);
                }
            }
        } else {
            PrintLog.print("Delete userprofile in realm");
            deleteAllInRealm(false, true);
        }
    }

    /**
     * store user detail info from the user info response
     * @param userInfoResponse  user info response get from user backend
     */
    private synchronized void getUserInfo(UserInfoResponse userInfoResponse) {
        // Code "0" is the only success: the profile is replaced, credentials are copied to
        // preferences, the callback gets 0 and isLogin becomes true. Any other code reports -1
        // with the code and description and drops the network listener.
        this.userInfoResponse = userInfoResponse;
        String code = this.userInfoResponse.code;
        PrintLog.print(code);
        PrintLog.print(this.userInfoResponse.description);

        if (code.equals("0")) {
            Realm realm = initRealmForUserInfo(null);

            // Wiping again right before the insert keeps at most one record, which the getters
            // read with get(0).
            deleteDuplicatedUserInfo(realm);

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    PrintLog.print("Create Realm UserInfoData Object");
                    // The record is created inside the transaction, as Realm requires. bwPassword
                    // and sipAuthenUser are copied into preferences within the same step.
                    UserInfoData userInfoData = realm.createObject(UserInfoData.class);
                    userInfoData.setUserInfoData(userInfoResponse);// set user data before add to realm
                    // save broadworks password and sipAuthenUser
                    mContext.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).edit()
                            .putString("bwPassword", userInfoData.realmGet$bwPassword())
                            .putString("sipAuthenUser", userInfoData.realmGet$sipAuthenUser()).apply();
                }
            });

            if (init86EasyCallback != null) {
                init86EasyCallback.onInit86EasyCallback(0, mContext.getResources().getString(R.string.initSuccess));
            }
            // isLogin is set only after the success callback; logout86Easy sets it back to false.
            mContext.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).apply();
        } else {
            if (init86EasyCallback != null) {
                init86EasyCallback.onInit86EasyCallback(-1, mContext.getResources().getString(R.string.initFail) +
                        " Response Code: " + code + " Response description: " + userInfoResponse.description);
            }
            unregBroadcastReceiver();
        }
    }

    /**
     * get outgoing call credit duration
     * @return int
     */
    public int getCreditDuration() {
        // Returns 60 when the store is empty or the first record is null; otherwise it parses the
        // stored string, for example "120" returns 120.
        Realm realm = initRealmForUserInfo(null);
        if (realm.isEmpty()) { //when user info realm is empty
            return 60;
        }
        RealmResults<UserInfoData> realmResults = realm.where(UserInfoData.class).findAll();
        UserInfoData userInfoData = realmResults.get(0);
        if (userInfoData != null) {
            return Integer.parseInt(userInfoData.realmGet$creditDuration());
        }
        return 60;
    }

    /**
     * get outgoing call credit start up duration
     * @return int
     */
    public int getCreditStartupDuration() {
        // Reads the cached userInfoData, not the store, so setUpSipCore or getUserId must have
        // filled it first.
        return Integer.parseInt(userInfoData.realmGet$creditStartupDuration());
    }

    /**
     * get broad work password for access xsp server
     * @return the stored password, or an empty string if none
     */
    public String getBroadworksPw() {
        // Reads straight from the store, so it works without the cached record and returns "" when
        // nothing is stored.
        Realm realm = initRealmForUserInfo(null);
        if (realm.isEmpty()) { //when user info realm is empty
            return "";
        }
        RealmResults<UserInfoData> realmResults = realm.where(UserInfoData.class).findAll();
        UserInfoData userInfoData = realmResults.get(0);
        if (userInfoData != null) {
            return userInfoData.realmGet$bwPassword();
        }
        return "";
    }

    /**
     * start callactivity for background process
     */
    public void startCallScreen() {
        // NEW_TASK is required because mContext may not be an Activity. NO_ANIMATION opens the
        // call screen without a transition.
        Intent intent = new Intent(mContext, CallActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PrintLog.print("mContext check null: " + mContext + "start CallActivity here");
        mContext.startActivity(intent);
    }

    /**
     * to start fragmentHolder to show different fragment by different user action
     * @param selectFragmentId      type of fragment
     */
    private void startFragmentHolderWith(final int selectFragmentId) {
        // The layout id goes through a static field, not an intent extra, so FragmentHolder can
        // pick the fragment to show.
        FragmentHolder.selectFragmentId = selectFragmentId;

        startFragmentHolder();
    }

    private void startFragmentHolder() {
        Intent intent = new Intent(mContext, FragmentHolder.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * save the call for push incoming calls and close the call activity when a call ends
     * @param call              sip call object data
     */
    public void endCallFragmentAction(SipCall call) {
        PrintLog.print("endCallFragmentAction");
        // A call record is saved only for push-initiated calls while no stream is running. It uses
        // the registered FragmentHolder when there is one, otherwise mContext.
        if (FragmentHolder.isPushIncoming && !FragmentHolder.isStreamRunning) {
            if (call != null) {
                Context context = mActivity == null ? mContext : mActivity;
                FragmentHolder.createRealmObject(context, call);
            }
        }

        // Closes the registered CallActivity and removes its task from recents.
        if (callActivity != null) {
            callActivity.finishAndRemoveTask();
        }

    }

    /**
     * Normal ringer mode plays the default ringtone with ringtone usage. Vibrate mode runs the
     * pattern {0, 500, 500}: no delay, 500 ms on, 500 ms off, and a repeat index of 0 loops it
     * until cancelled. Silent mode does nothing.
     */
    public synchronized void startRingTone() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int ringerMode = audioManager.getRingerMode();
            //only sound mode
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(mContext, ringtoneUri);
                ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                ringtone.play();
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE){
                vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    long[] pattern = {0, 500, 500};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
                        vibrator.vibrate(vibrationEffect);
                    } else {
                        vibrator.vibrate(pattern, 0);
                    }
                }
            }
        }
    }

    /**
     * Each part is stopped only if it was started, so calling this with no ringtone or vibrator
     * does nothing.
     */
    public synchronized void stopRingTone() {
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void setActivity(Activity activity) {
        // Activities are sorted by type; any activity that is neither a FragmentHolder nor a
        // CallActivity is ignored.
        if (activity instanceof FragmentHolder) {
            this.mActivity = activity;
        } else if (activity instanceof CallActivity) {
            this.callActivity = activity;
        }
    }

    public Context getmContext() {
        return this.mContext;
    }

    /**
     * Synchronized so concurrent callers never get the same id; the calls return 5, 6, 7 and so
     * on.
     */
    public synchronized int getNotificationId() {
        notificationId++;
        return notificationId;
    }

    /**
     * Adds one per call, despite the setter-style name.
     */
    public synchronized void setMissCallNum() {
        misscallNum++;
    }

    public synchronized void clearMissCallNum() {
        misscallNum = 0;
    }

    private void setLocale(String locale) {
        // Only the exact string "en-us" is mapped; "en-US" is kept unchanged.
        this.language = locale.equals("en-us") ? "en" : locale;
    }

    public String getLocale() {
        return this.language;
    }

    private void setAppVariant(String appVariant) {
        AppVariantUtil.setAppVariant(appVariant);
    }

    @Override
    public void addAccount(String ip, String port, String transportType) {
    }

    @Override
    public String sdk_version() {
        return "3.1.36";
    }

    public String getUserHkNum() {
        return this.userHkNum;
    }

    public String getUserName() {
        return this.userInfoData.realmGet$userName();
    }

    /**
     * Only when userId is unknown, the first stored record supplies sipAuthenUser, and both it and
     * the record are cached. With no record, "" is cached so later calls skip the query.
     */
    public String getUserId(Context context) {
        if (userId == null) {
            Realm realm = initRealmForUserInfo(context);
            RealmResults<UserInfoData> realmResults = realm.where(UserInfoData.class).findAll();
            userInfoData = realmResults.size() > 0 ? realmResults.get(0) : null;
            if (userInfoData != null) {
                userId = userInfoData.realmGet$sipAuthenUser();
            }else{
                userId = "";
            }
        }
        return userId;
    }

    /**
     * this method is to response button click event when user press any button in Activity
     * @param activity          Current Activity, finished after the event is handled
     * @param viewId            View id
     */
    public void responseButtonEvent(Activity activity, int viewId) {
        // View ids are mapped to listener calls, and the home button is ignored during a call. The
        // activity is finished in every case, even when there is no listener.
        if (buttonCallback != null) {
            if (viewId == R.id.smsSegment) {
                buttonCallback.SmsButtonCallback();
            } else if (viewId == R.id.navOptionBtn && !CallScreenFrag.isInCall) {
                buttonCallback.HomeButtonCallBack();
            } else if (viewId == R.id.settingBtn || viewId == R.id.settingBtn_dialPad) {
                buttonCallback.SettingButtonCallBack();
            }
        } else {
            PrintLog.print("buttonCallback is null");
        }

        activity.finish();
    }



    private void regBroadcastReceiver() {
    }

    private void unregBroadcastReceiver() {
        // Clears the field after unregistering, so further calls do nothing until setCallState
        // builds a new listener.
        if (mNetworkCallBack != null) {
            mNetworkCallBack.unregNetworkCallback();
            mNetworkCallBack = null;
        }
    }

}
