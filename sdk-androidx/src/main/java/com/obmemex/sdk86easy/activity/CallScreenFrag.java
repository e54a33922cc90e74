/*
 * Drives the in-call screen for a SIP call, from an incoming ring or an outgoing dial through to
 * hang-up. When the host activity is ready, the fragment finds the call, either from a
 * push-notification number held in FragmentHolder or from the first call in the Linphone core. It
 * fills in the caller labels and then enters "in-call mode": it saves the audio state, starts the
 * proximity screen-off sensor and posts an ongoing notification, and onDestroy undoes all of this.
 * Button taps go through onClick to the SipCore. Answering an incoming call first runs a
 * user-credit check, and its outcome decides whether the call is accepted or ended. Much of the
 * state is static so that other screens can reach the timer, the current call and the end-call
 * logic without a fragment reference.
 */
package com.obmemex.sdk86easy.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.obmemex.sdk86easy.API.BroadsoftNotification.BroadsoftPushNotification;
import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditCallback;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditRequest;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditResponse;
import com.obmemex.sdk86easy.Linphone.InitLinphone;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.Linphone.SipCall;
import com.obmemex.sdk86easy.Linphone.SipCore;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.ContactItem;
import com.obmemex.sdk86easy.activity.components.GetPhoneContacts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class CallScreenFrag extends BaseFragment implements View.OnClickListener, SensorEventListener {

    private TextView callingNum, callingName, callingRegion, directionLabel;
    private ImageButton muteBtn, speakerBtn, numberPadBtn, endCallBtn, acceptCallBtn;
    private FrameLayout  acceptCallGroup;
    /**
     * Static so registerCallDurationTimer can start it without an instance. It stays null until
     * initView has run.
     */
    public static Chronometer callingTimer;
    private LinphoneCore linphoneCore;
    private static LinphoneStateManager linphoneStateManager;
    /**
     * The first Linphone call at the time the screen was set up. It stays null for push-incoming
     * calls, where no SIP call exists yet.
     */
    public static LinphoneCall currentCall;
    private SipCall sipCall;
    /**
     * Shown in the region label. checkRegion fills it in.
     */
    public String currentCallRegion = "";

    private Sensor mSensor;
    private SensorManager sensorManager;
    private PowerManager.WakeLock mWakelock;
    private PowerManager powerManager;
    private NotificationManager notificationManager;
    /**
     * Id of the ongoing-call notification. inCallNotification sets it to 2, and cancelNoti cancels
     * that same id.
     */
    private int notiId;
    private NotificationChannel channel;
    private AudioManager am;
    /**
     * The audio mode and speakerphone state saved when the screen opened, so resetAudio can put
     * the device back as it found it.
     */
    private int originalAudioMode;
    private boolean originalSpeakerMode;

    private static Smartline86EasyManager m86Manager;
    private static SipCore sipCore;
    private String callDirection;

    /**
     * Contact name, or several names joined by commas. It is an empty string when the caller isn't
     * in the phone book, and then the notification title falls back to currentCallNumber.
     */
    public static String currentCallName = "";
    public static String currentCallNumber = "";

    /**
     * Set true whenever the screen opens for an incoming call. endCall then rejects through the
     * SipCore instead of ending the call, unless the call came in by push.
     */
    public static boolean rejectCall = false;
    /**
     * Raised when the view is built and lowered in onDestroy.
     */
    public static boolean isInCall = false;

    @Override
    public View initView() {
        // Each widget below takes its colour or icon from AppVariantUtil, so the same layout
        // serves each app variant.
        View view = View.inflate(getActivity(), R.layout.fragment_in_call_screen, null);

        callingNum = view.findViewById(R.id.callingNum);
        callingNum.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallScreenCallingNumTextColor(), null));

        callingTimer = view.findViewById(R.id.callingTimer);
        // Zero base is only a placeholder. registerCallDurationTimer resets the base to the moment
        // it runs and starts counting.
        callingTimer.setBase(0);

        callingName = view.findViewById(R.id.callingName);
        callingName.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallScreenCallingNameTextColor(), null));

        callingRegion = view.findViewById(R.id.callingRegion);
        callingRegion.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallScreenRegionTextColor(), null));

        numberPadBtn = view.findViewById(R.id.dialPadBtn);
        numberPadBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.keypad));

        muteBtn = view.findViewById(R.id.muteBtn);
        muteBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.mute2));

        speakerBtn = view.findViewById(R.id.speakerBtn);
        speakerBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.speaker));

        endCallBtn = view.findViewById(R.id.endCallBtn);
        acceptCallBtn = view.findViewById(R.id.acceptCallBtn);
        acceptCallGroup = view.findViewById(R.id.acceptCallBtnGroup);

        directionLabel = view.findViewById(R.id.directionLabel);

        LinearLayout callingGroup = view.findViewById(R.id.currentCall_info);
        callingGroup.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallScreenCallingInfoColor(), null));
        LinearLayout inCallBtnLayout = view.findViewById(R.id.inCallBtn_group);
        inCallBtnLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getInCallScreen_background_color(), null));
        LinearLayout answerBtnLayout = view.findViewById(R.id.answerBtn_group);
        answerBtnLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getInCallScreen_background_color(), null));

        isInCall = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m86Manager = Smartline86EasyManager.getInstance();
        linphoneStateManager = LinphoneStateManager.getInstance();
        linphoneCore = InitLinphone.instance().getLinphoneCore();
        // A push-incoming call has no Linphone call yet, so the number comes from FragmentHolder.
        // The screen starts in ringing form: accept button and direction label shown, timer
        // hidden, and rejectCall set.
        if (FragmentHolder.isPushIncoming){
            currentCallNumber = FragmentHolder.pushIncoming;
            // When dialNumMap has an entry for the number, that value is used for the contact
            // search and for the number label. Otherwise the raw number is used.
            currentCallName = getDisplayName(FragmentHolder.dialNumMap.get(currentCallNumber) == null ? currentCallNumber : FragmentHolder.dialNumMap.get(currentCallNumber));
            currentCallRegion = checkRegion(currentCallNumber);
            acceptCallGroup.setVisibility(View.VISIBLE);
            directionLabel.setVisibility(View.VISIBLE);
            callingTimer.setVisibility(View.GONE);
            rejectCall = true;
        } else {
            sipCore = m86Manager.getSipCore();
            // Only the first call in the core is shown. If the core has no calls, currentCall
            // stays null, none of the labels are filled, and the setText calls below receive
            // whatever the static fields held before.
            if (linphoneCore.getCalls() == null || linphoneCore.getCalls().length == 0)
                currentCall = null;
            else
                currentCall = linphoneCore.getCalls()[0];

            if (currentCall != null) {
                sipCall = new SipCall(currentCall);
                currentCallNumber = sipCall.getUserName();
                currentCallName = getDisplayName(FragmentHolder.dialNumMap.get(currentCallNumber) == null ? currentCallNumber : FragmentHolder.dialNumMap.get(currentCallNumber));
                currentCallRegion = checkRegion(currentCallNumber);
                callingTimer.setVisibility(View.INVISIBLE);
                callDirection = sipCall.getDirection();
                // Only the direction string "OutgoingCall" hides the answer controls. Any other
                // direction is treated as a ringing incoming call.
                if (callDirection.equals("OutgoingCall")) {
                    acceptCallGroup.setVisibility(View.GONE);
                    directionLabel.setVisibility(View.GONE);
                } else {
                    //the call is incoming
                    acceptCallGroup.setVisibility(View.VISIBLE);
                    directionLabel.setVisibility(View.VISIBLE);
                    callingTimer.setVisibility(View.GONE);
                    rejectCall = true;
                }
            }
        }

        // StringBuffer wrappers pass the text as a CharSequence copy of the chosen string.
        callingNum.setText(new StringBuffer(FragmentHolder.dialNumMap.get(currentCallNumber) == null ? currentCallNumber : FragmentHolder.dialNumMap.get(currentCallNumber)));
        callingName.setText(new StringBuffer(currentCallName));
        callingRegion.setText(new StringBuffer(currentCallRegion));

        // The end button is made clickable again because onClick greys it out and disables it
        // after a tap.
        endCallBtn.setClickable(true);
        endCallBtn.setOnClickListener(this);
        muteBtn.setOnClickListener(this);
        speakerBtn.setOnClickListener(this);
        numberPadBtn.setOnClickListener(this);
        acceptCallBtn.setOnClickListener(this);
        numberPadBtn.setOnClickListener(this);
        // Runs last, because displayMute, displaySpeaker and the notification read linphoneCore
        // and the caller fields set above.
        enterInCallMode();
    }

    /* If the callee number is in the phone book, then return the display name
       if not, the return "" empty string*/
    private String getDisplayName (String dialNumber) {
        // Stays empty when READ_CONTACTS isn't granted or nothing matches, so callers can test for
        // "" to fall back to the number.
        String contactName = "";
        List<ContactItem> contactList = new ArrayList<ContactItem> ();
        // Check READ_CONTACTS permission
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            GetPhoneContacts m_GetPhoneContacts = GetPhoneContacts.getInstance();
            contactList = m_GetPhoneContacts.searchContacts(dialNumber, true);
            if (contactList.size() > 0) {
                contactName = contactList.get(0).getContactName();
                // Several matching contacts are joined in search order. For example, matches named
                // X and Y give "X, Y".
                if (contactList.size() > 1) {
                    for (int i = 1; i < contactList.size(); i++) {
                        contactName = contactName + ", " + contactList.get(i).getContactName();
                    }
                }
            }
        }
        return contactName; //empty string if not in the phone book
    }

    /**
     * The visibility change is posted to CallActivity.uiHandler, while the base and start are
     * applied straight away on the calling thread. The elapsedRealtime base makes the display
     * count from 00:00 at this call.
     */
    public static void registerCallDurationTimer() {
        CallActivity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
            callingTimer.setVisibility(View.VISIBLE);
            }
        });

        callingTimer.setBase(SystemClock.elapsedRealtime());
        callingTimer.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.endCallBtn) {
            // The buttons are greyed and made unclickable on the UI thread before the call is
            // ended, so repeated taps while hang-up is in progress do nothing.
            CallActivity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    endCallBtn.setClickable(false);
                    endCallBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);

                    muteBtn.setClickable(false);
                    muteBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);

                    speakerBtn.setClickable(false);
                    speakerBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);

                    numberPadBtn.setClickable(false);
                    numberPadBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
            });
            endCall();
        } else if (id == R.id.muteBtn) {
            PrintLog.print("muteBtn is clicked");
            // sipCore is fetched lazily because the push-incoming path in onActivityCreated never
            // sets it.
            if (sipCore == null) {
                sipCore = m86Manager.getSipCore();
            }
            sipCore.toggleMuteMic();
            // The icon is redrawn from the core's mic state after the toggle, rather than flipped
            // locally, so it matches what the core reports.
            displayMute();
        } else if (id == R.id.speakerBtn) {
            PrintLog.print("speakerBtn is clicked");
            if (sipCore == null) {
                sipCore = m86Manager.getSipCore();
            }
            sipCore.toggleSpeaker();
            displaySpeaker();
        } else if (id == R.id.acceptCallBtn) {
            acceptCall();
        } else if (id == R.id.dialPadBtn && mActivity != null) {
            mActivity.addDialPadInCall(this);
        }
    }

    public void acceptCall() {
        // While NetworkCallBack has an IP check in flight, answering is refused and
        // AlertDialogActivity is opened with code "998".
        if (NetworkCallBack.getIsSendingRequest()) {
            AlertDialogActivity.code = "998";
            PrintLog.print("check ip processing, not allow to accept call");
            Intent intent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } else {
            // The session id is the current time as a 14-digit yyyyMMddHHmmss string in UTC+8. For
            // example, 3:07:09 pm in that zone gives an id ending "150709". It is stored in
            // linphoneStateManager and sent with the credit check.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            final String session_id = dateFormatter.format(new Date());
            linphoneStateManager.setCallSessionId(session_id);
            PrintLog.print("CallScreenFrag sessionID: " + session_id);
            CheckUserCreditRequest userCreditRequest = new CheckUserCreditRequest(m86Manager.getUserHkNum(),
                    m86Manager.getUserId(null), currentCallNumber, "I", "0", linphoneStateManager.getCallSessionId(), new CheckUserCreditCallback() {
                @Override
                public void onReceiveCreditStatus(CheckUserCreditResponse checkUserCreditResponse) {
                    final String code = checkUserCreditResponse.code;
                    String description = checkUserCreditResponse.description;
                    final double credit;
                    final double price;
                    // Any code other than "0" means the check itself failed. The call is ended and
                    // the alert shows that code.
                    if (!code.equals("0")) {
                        PrintLog.print("Check user credit", code + ": " + description);
                        endCall();
                        if (m86Manager.getmContext() != null) {
                            AlertDialogActivity.code = code;
                            // The credit callback runs on a thread without a looper, so one is
                            // prepared before creating the Handler. The alert opens 500 ms later,
                            // and Looper.loop then keeps that thread servicing the queue.
                            Looper.prepare();
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    PrintLog.print("start AlertDialogActivity when check credit in call screen, code != 0");
                                    Intent intent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    m86Manager.getmContext().startActivity(intent);
                                }
                            }, 500);
                            Looper.loop();
                        }
                    } else {
                        String allow = checkUserCreditResponse.allow;
                        credit = checkUserCreditResponse.credit;
                        price = checkUserCreditResponse.price;
                        // A successful check can still refuse the call. If allow is "N", or credit
                        // is zero or less, the call is ended and the alert is shown with code "0".
                        // If credit is positive and allow is neither "Y" nor "N", nothing happens.
                        if (allow.equals("N") || credit <= 0) {
                            endCall();
                            if (m86Manager.getmContext() != null) {
                                AlertDialogActivity.code = code;
                                Looper.prepare();
                                new Handler().postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        PrintLog.print("start AlertDialogActivity when check credit in call screen, allow = n");
                                        Intent intent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        m86Manager.getmContext().startActivity(intent);
                                    }
                                }, 500);
                                Looper.loop();
                            }
                        } else if (allow.equals("Y")) {
                            // On an incoming call the local user is the called party, so the user
                            // id is stored as called number and the remote number as caller.
                            linphoneStateManager.setCalledNumber(m86Manager.getUserId(null));
                            linphoneStateManager.setCallerNumber(currentCallNumber);
                            linphoneStateManager.setCallType("I");
                            CallActivity.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    acceptCallGroup.setVisibility(View.GONE);
                                    directionLabel.setVisibility(View.GONE);
                                    // INVISIBLE rather than GONE keeps the timer's space in the
                                    // layout until registerCallDurationTimer makes it visible.
                                    callingTimer.setVisibility(View.INVISIBLE);
                                }
                            });
                            // If it is Push incoming, set up the SIP core; otherwise accept through the SIP core
                            if (FragmentHolder.isPushIncoming) {
                                // A push-incoming call only exists on the server, so the SIP core
                                // is set up here instead of accepting a local call.
                                m86Manager.setUpSipCore(null);
                            } else {
                                if (sipCore == null) {
                                    sipCore = m86Manager.getSipCore();
                                }
                                sipCore.acceptCall();
                            }
                        }
                    }
                }
            });
            userCreditRequest.sendPost();
            PrintLog.print("Check user credit Encrypt results: " + userCreditRequest.getEncryptedString());
        }
    }

    /**
     * Static so other screens can hang up. It relies on the static m86Manager and
     * linphoneStateManager set in onActivityCreated. The ringtone is stopped first on every
     * branch.
     */
    public static void endCall() {
        // Stop the ringing of the phone when reject call
        m86Manager.stopRingTone();

        if (FragmentHolder.isPushIncoming) {
            // The push is rejected before any SIP stream exists, so there is nothing to end
            // locally. The call is reported straight to the fragment action as an incoming call,
            // and the push flag is cleared.
            if (!FragmentHolder.isStreamRunning) {
                SipCall sipCall = new SipCall(currentCallNumber, currentCallName, "IncomingCall");
                // When it is push incoming and stream is not running, call broadcast immediately.
                m86Manager.endCallFragmentAction(sipCall);
                FragmentHolder.isPushIncoming = false;
                // delete call leg on BW server when reject
                if (linphoneStateManager.getPushCallId() != null) {
                    // The server-side delete is an HTTP request, so it runs on a new thread. A
                    // null response means no log line is sent.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpResponse response = BroadsoftPushNotification.deleteCall(linphoneStateManager.getPushCallId());
                            if (response != null) {
                                PrintLog.printToServer("XSI delete", "BroadSoftXSIAction_delete Result: "
                                        + response.getStatusLine().getStatusCode() + " Reason phrase: "
                                        + response.getStatusLine().getReasonPhrase() + " Entity:"
                                        + response.getEntity());
                            }
                        }
                    }).start();
                }
            } else {
                // Once the stream is running, the call is ended through the SipCore only if the
                // core really holds a call. With no call, nothing reaches the SIP core or the call
                // history.
                if (InitLinphone.instance().getLinphoneCore().getCalls() == null || InitLinphone.instance().getLinphoneCore().getCalls().length == 0) {
                    // There is no call, don't send action to SIP core and don't send action to call history.
                } else {
                    if (sipCore == null) {
                        sipCore = m86Manager.getSipCore();
                    }
                    sipCore.endCall();
                }
            }
        } else if (rejectCall) {
            if (sipCore == null) {
                sipCore = m86Manager.getSipCore();
            }
            sipCore.rejectCall();
        } else {
            // An outgoing or already-answered call. The null-core check comes first, so the
            // getCalls checks never run on a null core.
            if (InitLinphone.instance().getLinphoneCore() == null
                    || InitLinphone.instance().getLinphoneCore().getCalls() == null
                    || InitLinphone.instance().getLinphoneCore().getCalls().length == 0) {
                // There is no call, don't send action to SIP core and don't send action to call history.
            } else {
                if (sipCore == null) {
                    sipCore = m86Manager.getSipCore();
                }
                sipCore.endCall();
            }
        }
    }

    @Override
    public void onStop() {
        // Clears the flag that marks the dial pad as opened from this screen.
        DialPadFrag.dialPadInCall = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isInCall = false;
        // Undoes enterInCallMode: audio state, proximity wake lock and notification.
        leaveInCallMode();
        super.onDestroy();
    }

    /**
     * Shows the muted icon only when the core reports the mic muted. Without a core it shows the
     * unmuted icon.
     */
    private void displayMute() {
        PrintLog.print("DisplayMute linphoneCore: " + linphoneCore);
        if (linphoneCore == null) {
            muteBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.mute2));
        } else if (linphoneCore.isMicMuted()) {
            muteBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.mute));
        } else {
            muteBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.mute2));
        }

        //check runtime permission
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            PrintLog.print("incallMuteBtn set non clickable");
            muteBtn.setClickable(false);
        } else {
            PrintLog.print("incallMuteBtn set clickable");
            muteBtn.setClickable(true);
        }
    }

    /**
     * A grey tint marks the speaker as on and no tint as off. A missing core also leaves the
     * button grey.
     */
    private void displaySpeaker() {
        PrintLog.print("DisplaySpeaker linphoneCore: " + linphoneCore);
        if (linphoneCore == null) {
            speakerBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
            PrintLog.print("linphoneCore isSpeakerEnabled = false");
        } else if (!linphoneCore.isSpeakerEnabled()) {
            speakerBtn.clearColorFilter();
            PrintLog.print("linphoneCore isSpeakerEnabled = true");
        } else {
            speakerBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
            PrintLog.print("linphoneCore isSpeakerEnabled = false");
        }

    }

    private void startProximitySensor() {
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

            // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while held. onSensorChanged
            // acquires it when something is near the sensor, so the face can't press buttons
            // during the call.
            mWakelock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "86Easy:ProximityWakeLock");
        }
        // On devices without a proximity sensor no listener is registered, and the wake lock is
        // created but never acquired.
        if (mSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Needs startProximitySensor to have run. It reads sensorManager and mWakelock, which are
     * created only there.
     */
    private void stopProximitySensor() {
        sensorManager.unregisterListener(this);
        if (mWakelock.isHeld()) {
            mWakelock.release();
        }
        mWakelock = null;
        powerManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of 0 is taken as "near". Any other distance counts as far and lets the screen
        // come back on. Each branch checks isHeld, so repeated readings don't acquire or release
        // the lock twice.
        if (event.values[0] == 0) {
            if (!mWakelock.isHeld()) {
                mWakelock.acquire();
            }
        } else {
            if (mWakelock.isHeld()) {
                mWakelock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void cancelNoti() {
        // notificationManager is set only by inCallNotification, so nothing is cancelled if no
        // notification was posted.
        if (notificationManager != null) {
            notificationManager.cancel(notiId);
        }
    }

    /**
     * Needs enterInCallMode to have set am and saved the original mode and speaker state.
     */
    private void resetAudio() {
        am.setMode(originalAudioMode);
        am.setSpeakerphoneOn(originalSpeakerMode);
    }

    private void inCallNotification() {
        if (notificationManager == null )
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification brings CallActivity forward. SINGLE_TOP reuses the instance
        // already on top instead of stacking a new one.
        Intent notifyIntent = new Intent(getActivity(), CallActivity.class);

        notifyIntent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int mPendingIntentFlag;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is used
        // there. Older versions get FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPendingIntentFlag = PendingIntent.FLAG_MUTABLE;
        } else {
            mPendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 1, notifyIntent, mPendingIntentFlag);

        // Android 8 and later need a notification channel. It is built once and registered with
        // low importance and no badge, so the ongoing-call notice stays quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel("86Easy_Background", "86Easy_Background", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("86Easy_Background");
                channel.setShowBadge(false);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity().getApplicationContext(), "86Easy_Background")
                    .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl)).setAutoCancel(false).setOngoing(true).setContentIntent(pIntent)
                    .setContentText("Ongoing voice call");
            // The title is the contact name when one was found, otherwise the number.
            if (currentCallName.equals("")) {
                builder.setContentTitle(currentCallNumber);
            } else {
                builder.setContentTitle(currentCallName);
            }
            Notification notification = builder.build();
            if (notificationManager != null) {
                notiId = 2;
                notificationManager.notify(notiId, notification);
            }
        } else {
            // Before channels existed, low priority plays the role of the channel's low
            // importance.
            Notification.Builder builder = new Notification.Builder(getActivity());
            builder.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl)).setAutoCancel(false).setOngoing(true)
                    .setContentIntent(pIntent).setContentText("Ongoing voice call");

            if (currentCallName.equals("")) {
                builder.setContentTitle(currentCallNumber);
            } else {
                builder.setContentTitle(currentCallName);
            }
            Notification notification = builder.build();
            if (notificationManager != null) {
                notiId = 2;
                notificationManager.notify(notiId, notification);
            }
        }
    }

    private void enterInCallMode() {
        // Volume keys control the voice call stream while on the call screen
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // The audio mode and speaker state are saved before enableSpeaker(false) changes them, so
        // resetAudio restores the device's own settings and not the in-call ones.
        am = (getActivity() == null ? null : (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));
        if (am != null) {
            originalAudioMode = am.getMode();
            originalSpeakerMode = am.isSpeakerphoneOn();
            PrintLog.print("Audio mode at first: " + originalAudioMode + " isSpeakerOn: " + originalSpeakerMode);
        }

        if (linphoneCore != null) {
            displayMute();
            // Every call screen starts on the earpiece, and displaySpeaker is called afterwards so
            // the button matches.
            linphoneCore.enableSpeaker(false);
            displaySpeaker();
        }
        startProximitySensor();
        inCallNotification();
    }

    private void leaveInCallMode() {
        // Restore the default volume control stream when the call screen is destroyed
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        resetAudio();
        stopProximitySensor();
        cancelNoti();
    }

    /**
     * The label is the same for every number passed in.
     */
    public String checkRegion(String number) {
        return "China";
    }
}
