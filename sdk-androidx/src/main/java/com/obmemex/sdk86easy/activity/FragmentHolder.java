/*
 * Hosts the SDK's calling screens in one activity that swaps call log, dial pad and contact list
 * fragments into a single container, styles its header per app variant, asks for runtime
 * permissions and records finished calls. Most state is static so other classes can act without an
 * instance: MissCallIntentActivity reads isActivityCreated and sets selectFragmentId before a
 * launch, replaceFragment reuses the fragmentManager stored in onCreate, and createRealmObject
 * writes a call-log row and, for a missed call, posts a notification that leads back through
 * MissCallIntentActivity. Showing the call log, or receiving a new intent, cancels all
 * notifications and resets the missed-call count.
 */
package com.obmemex.sdk86easy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.Linphone.CallStateValue;
import com.obmemex.sdk86easy.Linphone.LinphoneProxyConf;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.Linphone.SipCall;
import com.obmemex.sdk86easy.Linphone.SipCore;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.CallLogData;
import com.obmemex.sdk86easy.activity.components.ClipboardSelectionDialog;
import com.obmemex.sdk86easy.activity.components.GetPhoneContacts;
import com.obmemex.sdk86easy.activity.components.LanguageUtil;
import com.obmemex.sdk86easy.activity.components.SipRegAlertDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Handles clicks on its own nav buttons and long clicks on the user-number strip, and gets
 * permission results through the callback interface.
 */
public class FragmentHolder extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private ConnectivityManager connectivityManager;
    /**
     * Read once in onCreate, so onStart classifies the network as it was when the activity was
     * created, not as it is at each start.
     */
    private NetworkInfo networkInfo;
    public static boolean isPushIncoming = false;
    public static boolean wifiConnected = false;
    public static boolean mobileConnected = false;
    /**
     * True from onCreate until onDestroy; MissCallIntentActivity uses it to choose between
     * swapping the fragment in a live instance and launching a new one.
     */
    public static boolean isActivityCreated = false;
    /**
     * isStreamRunning is what lets createRealmObject tell an answered incoming call from a missed
     * one; createRealmObject sets it back to false after every logged call.
     */
    public static boolean isStreamRunning = false, isMakingCall = false;
    public static String pushAppearance, pushIncoming;
    private static NotificationManager notificationManager;
    private static SipRegAlertDialog sipRegAlertDialog;
    /**
     * The fragment currently in the container; switchFragment compares against it to skip a
     * transaction when the requested fragment is already showing.
     */
    static Fragment mCurrentFragment;
    public static DialPadFrag dialPadFragment;
    static CallScreenFrag callScreenFrag;
    public static FragmentManager fragmentManager;
    private static FragmentTransaction fragmentTransaction;
    public static SipCore sipCore;
    /**
     * Keyed by SIP user name; when an entry exists, createRealmObject logs its value instead of
     * the raw user name and then removes it, so each entry applies to one call only.
     */
    public static Map<String, String> dialNumMap = new HashMap<>();
    private static Realm mRealm;
    private static Smartline86EasyManager m86Manager;
    private static NotificationChannel channel;
    private CallStateValue.callState callState;
    private SipCall sipCurrentCall;
    /**
     * Bound to the main looper so static callers on any thread can post UI and Realm work onto the
     * main thread.
     */
    public static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Layout id of the first fragment onCreate shows; only the dial pad layout gives the dial pad,
     * and every other value, including the default 0, gives the call log.
     */
    public static int selectFragmentId;
    public static LinphoneProxyConf proxyConfig;
    private ViewGroup container;
    /**
     * Requested together at startup by requestPermissions; checkShowRationale walks the same
     * array.
     */
    private String[] permissionNeed = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    public static String phoneFromContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityCreated = true;
        getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getStatusBarColor(), null));
        // Set before any fragment is added below, so fragments that read contacts find the
        // application already in place.
        GetPhoneContacts.getInstance().setApplication(this.getApplication());
        setContentView(R.layout.activity_fragment_holder);
        // Passing 0 for both animations turns off the enter transition; onPause does the same for
        // the exit.
        overridePendingTransition(0, 0);
        // Permission dialogs are asynchronous, so onCreate carries on building the UI while the
        // user answers.
        requestPermissions();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network, which onStart treats as
        // neither Wi-Fi nor mobile.
        networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        //set up UI
        container = findViewById(R.id.fragmentDisplay);
        TextView appTitleLabel = findViewById(R.id.appTitle);
        appTitleLabel.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getAppTitleTextColor(), null));
        appTitleLabel.setText(AppVariantUtil.getAppTitleText());
        TextView userPhoneNumLabel = findViewById(R.id.userPhoneNum);
        userPhoneNumLabel.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getUserNumGroupTextColor(), null));
        RelativeLayout userPhoneNumGroup = findViewById(R.id.userPhoneNumGroup);
        userPhoneNumGroup.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getUserNumGroupBackgroundColor(), null));
        userPhoneNumGroup.setOnLongClickListener(this);
        ImageButton navBackBtn = findViewById(R.id.navBackBtn);
        ImageButton navOptionBtn = findViewById(R.id.navOptionBtn);
        navBackBtn.setOnClickListener(this);
        navOptionBtn.setOnClickListener(this);
        //end UI setting

        m86Manager = Smartline86EasyManager.getInstance();
        // The manager gets this activity before its SIP core and user id are read.
        m86Manager.setActivity(this);
        LinphoneStateManager.getInstance().setContext(this);
        sipCore = m86Manager.getSipCore();
        String userNum = m86Manager.getUserId(this);
        // The id must have at least 9 characters or substring throws.
        userNum = formatUsernumber(userNum);
        userPhoneNumLabel.setText(userNum);
        //end setUserNum

        SharedPreferences customerSharedPref = getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
        String appVariant = customerSharedPref.getString("appVariant", "");
        ImageView appLogo = findViewById(R.id.appLogo);
        ConstraintLayout navBar = findViewById(R.id.navBar);
        // An empty variant means nothing was stored under "appVariant"; the activity finishes and
        // returns before any fragment, Realm or notificationManager is set up.
        if (appVariant.equals("")) {
            finish();
            return;
        } else {
            if (appVariant.equals("clubsim")) {
                appTitleLabel.setVisibility(View.GONE);
                appLogo.setVisibility(View.VISIBLE);
                navOptionBtn.setVisibility(View.GONE);
                // Converts 57 dp to pixels; at a display density of 3.0 this gives 171 px.
                int navBarHeight = (int) (57 * getResources().getDisplayMetrics().density);
                navBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navBarHeight));
                navBar.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getNavBarColor(), null));
            } else {
                appTitleLabel.setVisibility(View.VISIBLE);
                appLogo.setVisibility(View.GONE);
                navBar.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getNavBarColor(), null));
            }
        }

        // Stored statically so replaceFragment and switchFragment can work later from static or
        // outside callers.
        fragmentManager = getSupportFragmentManager();
        // Showing the call log also clears notifications and the missed-call count, since the user
        // is now looking at the missed calls.
        if (selectFragmentId == R.layout.fragment_calllog) {
            mCurrentFragment = new CallLogFragment();
            clearAllNotificaions();
        } else if (selectFragmentId == R.layout.fragment_dial_pad) {
            // Kept in the static dialPadFragment so other classes can reach this instance.
            dialPadFragment = new DialPadFrag();
            mCurrentFragment = dialPadFragment;
        } else {
            mCurrentFragment = new CallLogFragment();
            clearAllNotificaions();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // Added without a back-stack entry, so Back from this first fragment leaves the activity.
        fragmentTransaction.add(R.id.fragmentDisplay, mCurrentFragment);
        fragmentTransaction.commit();
        // setUpRealm reuses the static Realm when createRealmObject has already opened it.
        mRealm = setUpRealm();
        // Assigned after the fragment choice above, so clearAllNotificaions there only cancels
        // notifications when an earlier instance or createRealmObject has already set the static
        // manager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Splits the id into groups of 2, 3 and 4 digits plus the rest; for example "85212345678"
     * becomes "85-212-3456-78".
     */
    private String formatUsernumber(String userNum) {
        return userNum.substring(0, 2) + "-" + userNum.substring(2, 5) + "-" + userNum.substring(5, 9) + "-" + userNum.substring(9);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only Wi-Fi and mobile types are recognised; any other connected type leaves both flags
        // false.
        if (networkInfo != null && networkInfo.isConnected()) {
            wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Cleared so MissCallIntentActivity stops routing into an instance that is going away and
        // launches a new one instead.
        isActivityCreated = false;
        super.onDestroy();
    }

    /**
     * Both tags must resolve to fragments in the manager, since showMe is dereferenced. The hidden
     * fragment stays attached with its state, and showMe is added the first time and merely shown
     * after that, so switching back and forth never recreates either one.
     */
    public void switchFragment(String hideFragment, String showFragment) {

        Fragment hideMe = fragmentManager.findFragmentByTag(hideFragment);
        Fragment showMe = fragmentManager.findFragmentByTag(showFragment);

        if (mCurrentFragment != showMe) {
            mCurrentFragment = showMe;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!showMe.isAdded()) {
                ft.hide(hideMe).add(R.id.fragmentDisplay, showMe).commit();
            } else {
                ft.hide(hideMe).show(showMe).commit();
            }
        }
    }

    /**
     * Static so a finished call can be logged even when no FragmentHolder exists; all work is
     * posted to the main thread because it stops the call-screen chronometer and uses the shared
     * Realm instance, which is confined to the thread that opened it.
     */
    public static void createRealmObject(final Context context, final SipCall sipCall) {
        FragmentHolder.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                String userName, callState;
                long systemElapsedRealTimeMillis = SystemClock.elapsedRealtime();
                Date date;
                String formattedCallTimeString;
                if (CallScreenFrag.callingTimer != null) {
                    // Stopping the chronometer freezes the call screen's displayed time at the
                    // moment the call is logged.
                    CallScreenFrag.callingTimer.stop();
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // A base of 0, or no call screen timer at all, is taken to mean the call was never
                // timed, so the log shows a duration of "00:00:00" and a start time of now.
                if (CallScreenFrag.callingTimer == null || CallScreenFrag.callingTimer.getBase() == 0) {
                    Date formattedDate = new Date(0);
                    formattedCallTimeString = simpleDateFormat.format(formattedDate);
                    date = new Date(System.currentTimeMillis());
                } else {
                    // Duration is elapsed real time minus the chronometer base; with
                    // elapsedRealtime 500000 and base 425000 the call lasted 75000 ms, which the
                    // GMT formatter renders as "00:01:15", and the start time is now minus 75000
                    // ms. Durations of 24 hours or more wrap around because only HH:mm:ss is kept.
                    long callDurationMillis = systemElapsedRealTimeMillis - CallScreenFrag.callingTimer.getBase();
                    Date formattedDate = new Date(callDurationMillis);
                    formattedCallTimeString = simpleDateFormat.format(formattedDate);
                    date = new Date(System.currentTimeMillis() - callDurationMillis);
                }
                // Incoming calls whose media stream ran are logged as "incall", incoming calls
                // that never streamed as "misscall", and every other direction as "outcall".
                if (sipCall.getDirection().equals("IncomingCall")) {
                    if (isStreamRunning) {
                        callState = "incall";
                    } else {
                        callState = "misscall";
                    }
                } else {
                    callState = "outcall";
                }
                if (dialNumMap.get(sipCall.getUserName()) == null) {
                    userName = sipCall.getUserName();
                } else {
                    userName = dialNumMap.get(sipCall.getUserName());
                }
                // Removed so a later call from the same user name is not logged under this dialled
                // label.
                dialNumMap.remove(sipCall.getUserName());
                // Opened lazily with the same name and configuration as setUpRealm, so both paths
                // use the same call_log.realm file; deleteRealmIfMigrationNeeded drops all stored
                // call logs when the schema changes instead of migrating them.
                if (mRealm == null) {
                    Realm.init(context.getApplicationContext());
                    RealmConfiguration config = new RealmConfiguration.
                            Builder().
                            name("call_log.realm").
                            deleteRealmIfMigrationNeeded().
                            build();
                    mRealm = Realm.getInstance(config);

                }
                // executeTransaction runs synchronously on this thread and commits the new row,
                // rolling it back if the block throws.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        CallLogData mCallLogData = realm.createObject(CallLogData.class);
                        mCallLogData.setCallLogData(userName, "China", callState, date, formattedCallTimeString);
                    }
                });
                isStreamRunning = false;
                if (callState.equals("misscall")) {
                    if (m86Manager == null) {
                        m86Manager = Smartline86EasyManager.getInstance();
                    }
                    // Counts the missed call in the manager; clearAllNotificaions resets this
                    // count when the call log is shown.
                    m86Manager.setMissCallNum();
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    }

                    Intent onTapIntent = new Intent(context, MissCallIntentActivity.class);
                    onTapIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE
                    // is used there and FLAG_UPDATE_CURRENT below it.
                    int flag = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_MUTABLE;
                    } else {
                        flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    // Request code 0 with the same target intent means every missed-call
                    // notification shares one PendingIntent, which opens MissCallIntentActivity.
                    PendingIntent onTapPendingIntent = PendingIntent.getActivity(context, 0, onTapIntent, flag);

                    // Notification channels exist from API 26; the channel object is built once,
                    // cached in the static field and registered again on each call, which does not
                    // duplicate an existing channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (channel == null) {
                            channel = new NotificationChannel("ServiceManager", "ServiceManager", NotificationManager.IMPORTANCE_HIGH);
                            channel.setDescription("ServiceManager");
                            channel.setShowBadge(true);
                        }
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                        Notification notification = new NotificationCompat.Builder(context.getApplicationContext(), "ServiceManager")
                                .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl))
                                .setAutoCancel(true)
                                .setContentIntent(onTapPendingIntent)
                                .setContentTitle("Missed call")
                                .setContentText("You missed a call from: " + userName)
                                .build();
                        if (notificationManager != null) {
                            if (m86Manager == null) {
                                m86Manager = Smartline86EasyManager.getInstance();
                            }
                            // notify replaces any visible notification that has the same id, so
                            // whether missed calls stack or overwrite depends on the ids
                            // getNotificationId returns.
                            notificationManager.notify(m86Manager.getNotificationId(), notification);
                        }

                    } else {
                        // Before API 26 there are no channels, so importance is expressed through
                        // the notification's own priority.
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl))
                                .setAutoCancel(true)
                                .setContentIntent(onTapPendingIntent)
                                .setContentTitle("Missed call")
                                .setContentText("You missed a call from: " + userName);
                        Notification notification = builder.build();
                        if (notificationManager != null) {
                            if (m86Manager == null) {
                                m86Manager = Smartline86EasyManager.getInstance();
                            }
                            notificationManager.notify(m86Manager.getNotificationId(), notification);
                        }
                    }
                }
            }

        });
    }

    /**
     * Same notification flow as the missed-call branch of createRealmObject, but with generic text
     * and its own channel id; both share the one static channel field, so whichever method creates
     * it first decides the channel object reused afterwards.
     */
    private void missCallNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        Intent onTapIntent = new Intent(this, MissCallIntentActivity.class);
        onTapIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent onTapPendingIntent = PendingIntent.getActivity(this, 0, onTapIntent, flag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel("86EasyMissCall", "86EasyMissCall", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Smartlline86Easy Miss Call Notification channel");
                channel.setShowBadge(true);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "86EasyMissCall")
                    .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl))
                    .setAutoCancel(true)
                    .setContentIntent(onTapPendingIntent)
                    .setContentTitle("Missed call")
                    .setContentText("You got a miss call")
                    .build();
            if (notificationManager != null) {
                notificationManager.notify(m86Manager.getNotificationId(), notification);
            }

        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl))
                    .setAutoCancel(true)
                    .setContentIntent(onTapPendingIntent)
                    .setContentTitle("Missed call")
                    .setContentText("You got a miss call");
            Notification notification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(m86Manager.getNotificationId(), notification);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while the call screen reports an active call, so the user
        // cannot leave mid-call with this key.
        if (!CallScreenFrag.isInCall) {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Needs the static fragmentManager stored by onCreate. An id that matches none of the three
     * layouts keeps mCurrentFragment and replaces the container with that same instance. The
     * back-stack entry lets Back return to the previous fragment, and commitAllowingStateLoss lets
     * callers such as MissCallIntentActivity switch fragments after this activity has saved its
     * state, at the cost of the change being lost if the activity is recreated.
     */
    public static void replaceFragment(int replaceFragmentId) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (replaceFragmentId == R.layout.fragment_contact_list) {
            mCurrentFragment = new ContactListFrag();

        } else if (replaceFragmentId == R.layout.fragment_dial_pad) {
            mCurrentFragment = new DialPadFrag();
        } else if (replaceFragmentId == R.layout.fragment_calllog) {
            mCurrentFragment = new CallLogFragment();
            clearAllNotificaions();
        }
        fragmentTransaction.replace(R.id.fragmentDisplay, mCurrentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the static Realm when it exists and otherwise opens call_log.realm; the caller
     * stores the result in the static field.
     */
    public Realm setUpRealm() {
        Realm mRealm = FragmentHolder.mRealm;
        if (mRealm == null) {
            Realm.init(getApplicationContext());
            RealmConfiguration config = new RealmConfiguration.
                    Builder().
                    name("call_log.realm").
                    deleteRealmIfMigrationNeeded().
                    build();

            mRealm = Realm.getInstance(config);
        }
        return mRealm;
    }

    /**
     * Returns true only when every permission in permissionNeed reports that a rationale should be
     * shown; one false makes the result false, and below Android M it is always true. The platform
     * reports false for a permission that was never asked or was denied with "don't ask again".
     */
    private boolean checkShowRationale() {

        boolean reject = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String dangerousPermission : permissionNeed) {
                PrintLog.print("ShouldShowRationale", dangerousPermission + ": " + shouldShowRequestPermissionRationale(dangerousPermission));
                reject = reject && shouldShowRequestPermissionRationale(dangerousPermission);
            }
        }
        return reject;
    }

    /**
     * The request code 101 is what onRequestPermissionsResult matches to open the contact list
     * once access is granted; below Android M access was granted at install, so the list opens.
     */
    public static void checkContactPermission(Activity thisActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_CONTACTS);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // show contact list
                replaceFragment(R.layout.fragment_contact_list);
            } else {
                // request for permission
                ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 101);
            }
        } else {
            // show contact list
            replaceFragment(R.layout.fragment_contact_list);
        }
    }

    /**
     * When permissions were refused and checkShowRationale is false, a non-cancelable dialog
     * appears whose OK button opens this app's settings page and whose Cancel button does not, but
     * both finish the activity; when a rationale is due for every permission, the request is
     * simply repeated.
     */
    private void checkPermission(boolean accepted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!accepted) {
                if (!checkShowRationale()) {
                    new AlertDialog.Builder(this)
                            .setMessage("Please enable permissions for app function.")
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", FragmentHolder.this.getPackageName(), null));
                                    startActivity(intent);
                                    dialog.dismiss();
                                    FragmentHolder.this.finish();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FragmentHolder.this.finish();
                        }
                    }).create()
                            .show();
                } else {
                    requestPermissions();
                }
            }
        }
    }

    /**
     * A result of -1 is PERMISSION_DENIED, so only the missing permissions are requested, under
     * code 100, which onRequestPermissionsResult does not act on. The overlay check is separate
     * because drawing over other apps is granted only from a system settings screen.
     */
    private void requestPermissions() {
        ArrayList<String> permissionNotAccept = new ArrayList<String>();
        for (String permission : permissionNeed) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                permissionNotAccept.add(permission);
            }
        }
        if (permissionNotAccept.size() != 0) {
            ActivityCompat.requestPermissions(this, permissionNotAccept.toArray(new String[permissionNotAccept.size()]), 100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the contacts request is handled, and only its first entry, READ_CONTACTS, is
        // checked, matching the order used in checkContactPermission.
        if (requestCode == 101 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //start contact list
            replaceFragment(R.layout.fragment_contact_list);
        }
    }

    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        if (clickedId == R.id.navBackBtn) {
            onBackPressed();
        } else if (clickedId == R.id.navOptionBtn) {
            // The option button has no local behaviour; the manager decides what it does, given
            // this activity and the button id.
            m86Manager.responseButtonEvent(this, R.id.navOptionBtn);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.userPhoneNumGroup) {
            new ClipboardSelectionDialog(this).show();
        }
        // Returning true consumes the long press so no click is delivered after it.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (m86Manager == null) {
            m86Manager = Smartline86EasyManager.getInstance();
        }

        String language = m86Manager.getLocale();
        if (language == null) {
            language = "en";
        }
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PrintLog.print("Fragment Holder onNewIntent");
        super.onNewIntent(intent);
        clearAllNotificaions();
    }

    /**
     * Cancels every notification this app has posted and resets the manager's missed-call count;
     * the manager is fetched lazily because static callers such as replaceFragment can run before
     * any onCreate.
     */
    private static void clearAllNotificaions() {
        if (FragmentHolder.notificationManager != null) {
            FragmentHolder.notificationManager.cancelAll();
        }
        if (FragmentHolder.m86Manager == null) {
            FragmentHolder.m86Manager = Smartline86EasyManager.getInstance();
        }
        FragmentHolder.m86Manager.clearMissCallNum();
    }

}
