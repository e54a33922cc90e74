/*
 * Hosts the call screen in a fragment container, with a nav bar styled per app variant and the
 * user's number shown in groups. onCreate registers the activity with the singleton manager, adds
 * CallScreenFrag, asks for microphone permission, sets lock-screen and screen-on window flags and
 * takes transient audio focus. onDestroy undoes the flags, stops the ringtone and releases focus.
 * During a call, addDialPadInCall and backInCallScreen swap a dial pad over the hidden call screen
 * and must run in that order. Back is ignored while in a call, and a granted permission restarts
 * the activity.
 */
package com.obmemex.sdk86easy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.Linphone.SipCore;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.GetPhoneContacts;
import com.obmemex.sdk86easy.activity.components.LanguageUtil;

import java.util.ArrayList;

public class CallActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * These are static, so the manager and transaction outlive a single instance and are reused by
     * the dial pad swaps. Each swap begins a fresh transaction because a committed one cannot be
     * committed again.
     */
    private static FragmentManager fragmentManager;
    private static FragmentTransaction fragmentTransaction;
    private DialPadFrag dialPadFrag;
    private CallScreenFrag callScreenFrag;
    private Smartline86EasyManager m86Manager;
    private SipCore sipCore;
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    /**
     * The handler is bound to the main looper, so work posted from any thread runs on the UI
     * thread.
     */
    public static Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrintLog.print("CallActivity oncreate");
        getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getStatusBarColor(),null));
        // The application is handed to the contacts helper before any fragment is added.
        GetPhoneContacts.getInstance().setApplication(getApplication());
        setContentView(R.layout.activity_fragment_holder);
        overridePendingTransition(0,0);

        ViewGroup viewGroup = findViewById(R.id.fragmentDisplay);
        TextView appTitleText = findViewById(R.id.appTitle);
        ImageView appLogoView = findViewById(R.id.appLogo);
        ConstraintLayout navBarLayout = findViewById(R.id.navBar);
        RelativeLayout userPhoneNumGroupLayout = findViewById(R.id.userPhoneNumGroup);
        TextView userNumText = findViewById(R.id.userPhoneNum);
        ImageButton backBT = findViewById(R.id.navBackBtn);
        ImageButton optionBT = findViewById(R.id.navOptionBtn);
        appTitleText.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getAppTitleTextColor(),null));
        appTitleText.setText(AppVariantUtil.getAppTitleText());
        userNumText.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getUserNumGroupTextColor(),null));
        userPhoneNumGroupLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getUserNumGroupBackgroundColor(),null));
        backBT.setVisibility(View.GONE);
        optionBT.setVisibility(View.GONE);

        m86Manager = Smartline86EasyManager.getInstance();
        m86Manager.setActivity(this);
        sipCore = m86Manager.getSipCore();
        // If userId is null, the number text keeps whatever the layout gave it.
        String userId = m86Manager.getUserId(this);
        if(userId != null) userNumText.setText(formatUsernumber(userId));

        SharedPreferences sharedPreferences = getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
        String appVariant = sharedPreferences.getString("appVariant", "");
        // A missing key yields an empty string and so takes the else branch. The matching variant
        // swaps the title for a logo and sets the bar to 57 dp converted to pixels, e.g. 114 px at
        // density 2.0. The other branch keeps the title and the layout's bar height.
        if(appVariant.equals("clubsim")){
            appTitleText.setVisibility(View.GONE);
            appLogoView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(57* getResources().getDisplayMetrics().density));
            navBarLayout.setLayoutParams(params);
            navBarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getNavBarColor(),null));
        }else{
            appTitleText.setVisibility(View.VISIBLE);
            appLogoView.setVisibility(View.GONE);
            navBarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getNavBarColor(),null));
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // A new CallScreenFrag is added on every fresh creation, including the restart after
        // permission is granted; after a configuration change the restored one stays.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.fragmentDisplay, new CallScreenFrag());
        }
        fragmentTransaction.commit();
        checkPermission();
        setWindowFlag();
        // Window flags and audio focus are set last, and onDestroy reverses both.
        requestAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWindowFlag();
        m86Manager.stopRingTone();
        abandonAudioFocus();
    }

    /**
     * The ID needs at least 9 characters or substring throws. For example, "12345678901" becomes
     * "12-345-6789-01", with everything from index 9 on in the last group.
     */
    private String formatUsernumber(String userID) {
        return userID.substring(0,2) + "-" + userID.substring(2,5) + "-" + userID.substring(5,9) + "-" +userID.substring(9);
    }

    /**
     * This is static so callers need no activity reference. Posting to uiHandler means the timer
     * call runs on the UI thread whichever thread calls this.
     */
    public static void registerCallTimer(){
        uiHandler.post(new Runnable() {
            public void run() {
                CallScreenFrag.registerCallDurationTimer();
            }
        });
    }

    public void onBackPressed(){
        // While CallScreenFrag reports an active call the back key does nothing, so the call
        // screen cannot be left that way.
        if(!CallScreenFrag.isInCall){
            super.onBackPressed();
            overridePendingTransition(0,0);
        }
    }

    /**
     * The call screen is hidden rather than removed, so its state is kept and backInCallScreen can
     * show it again. The static dialPadInCall flag is set and the call screen is shared through
     * FragmentHolder before the commit.
     */
    public void addDialPadInCall(CallScreenFrag frag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        dialPadFrag = new DialPadFrag();
        callScreenFrag = frag;
        DialPadFrag.dialPadInCall=true;
        FragmentHolder.callScreenFrag = callScreenFrag;
        fragmentTransaction.hide(callScreenFrag).add(R.id.fragmentDisplay, dialPadFrag).commit();
    }

    /**
     * This relies on addDialPadInCall having run first, because both fragment fields are assigned
     * only there.
     */
    public void backInCallScreen() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(callScreenFrag).remove(dialPadFrag).commit();
        DialPadFrag.dialPadInCall=false;
    }

    /**
     * This is called before onCreate, hence the lazy manager lookup. A null locale falls back to
     * "en".
     */
    protected void attachBaseContext(Context newBase) {
        if (m86Manager==null) m86Manager = Smartline86EasyManager.getInstance();
        String locale = m86Manager.getLocale();
        if (locale==null) locale = "en";
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, locale));
    }

    private void checkPermission() {
        // Runtime permission checks apply from API 23 only. RECORD_AUDIO is the only permission
        // checked, and it is requested only when denied, using code 102, which
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(CallActivity.this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
                permissions.add(Manifest.permission.RECORD_AUDIO);
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(CallActivity.this,
                        permissions.toArray(new String[permissions.size()]),
                        102);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 102) {
            // Checking only the first result is enough because one permission is requested. On
            // grant the activity finishes and starts a fresh copy, so onCreate runs again. A
            // denial leaves the current instance running.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, CallActivity.class);
                finish();
                startActivity(intent);
            }
        }
    }

    private void setWindowFlag() {
        Window window = getWindow();
        PrintLog.print("activity.getWindow: " + window);
        // API 27 added setShowWhenLocked, so older versions use the window flag instead. The
        // screen-on flags are set the same way on every version.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            setShowWhenLocked(true);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PrintLog.print("set show_when_locked, keep_screen_on, turn_screen_on");
    }

    /**
     * This mirrors setWindowFlag with the same version split, so nothing set at creation stays on
     * the window.
     */
    private void clearWindowFlag() {
        Window window = getWindow();
        PrintLog.print("activity.getWindow: " + window);
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O_MR1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            setShowWhenLocked(false);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PrintLog.print("clear show_when_locked, keep_screen_on, turn_screen_on");
    }

    /**
     * Focus is transient and tagged as media. Below API 26 the request uses a null listener. From
     * API 26 the request object is stored, because abandonAudioFocus needs that same object to
     * release it. Delayed gain is off, so focus is granted or refused at once.
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager!=null) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(false)
                        .build();
                audioManager.requestAudioFocus(audioFocusRequest);
            }
        }
    }

    private void abandonAudioFocus() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager!=null) {
            // Must match the API level split used in requestAudioFocus
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(null);
            } else {
                // audioFocusRequest stays null if the audio service was unavailable at request
                // time, and then nothing is released.
                if (audioFocusRequest!=null)
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }
    }
}
