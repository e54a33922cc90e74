/*
 * Drives the React Native module CS86EasyModule through the bridge from RnTestSupport and checks
 * what it leaves behind. The module keeps its own copy of the sign-in in the "clubsim"
 * preferences, while the SDK keeps its state in "86EasyPreferences". The tests cover sign-in with
 * the voice switch, logout, a failed sign-in, number and language normalising, and push messages.
 * Sign-in finishes in the background, so results are polled with until.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;

import com.facebook.react.bridge.JavaOnlyMap;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hk.com.garmerel.clubsim.MainActivity;
import hk.com.garmerel.clubsim.RnTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app, bridge, until helper and the HK, CN and SESSION values all come from RnTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class CS86EasyModuleTest extends RnTestSupport {
    /**
     * Caller given as a SIP URI in call pushes.
     */
    private static final String CALLER = "sip:85261234567@sipdomain.example";

    /**
     * The module's own store of the sign-in details.
     */
    private SharedPreferences saved() {
        return app.getSharedPreferences("clubsim", Context.MODE_PRIVATE);
    }

    private SharedPreferences sdkPrefs() {
        return app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
    }

    /** JavaScript signs in with the China number as the user typed it, without the 86. */
    private void init(String chinaNumber) throws Exception {
        // Arguments in order: Hong Kong number, China number, session, language, push token.
        bridge.callNativeMethod("CS86EasyModule", "init86Easy", HK, chinaNumber, SESSION, "en", "fcm-token-1");
    }

    @Test
    public void init86EasySignsInAppliesTheVoiceSwitchAndLogoutClearsIt() throws Exception {
        init("13800138000");
        // The SDK marks the user signed in just after its success callback, which applies the switch.
        until("sign-in and the voice switch", () -> sdkPrefs().getBoolean("isLogin", false)
                && "fcm-token-1".equals(sdkPrefs().getString("fcmToken", null)));
        // A successful sign-in leaves the SDK's voice switch on, and the module saves the China
        // number as typed along with the token.
        assertTrue(sdkPrefs().getBoolean("voiceOn_Off", false));
        assertEquals("13800138000", saved().getString("86EASY_CN_NUM", null));
        assertEquals("fcm-token-1", saved().getString("86EASY_TOKEN", null));

        bridge.callNativeMethod("CS86EasyModule", "logout86Easy");
        // Logout empties the module's store completely and clears the SDK's flag; the default of
        // true means a missing key would fail the check.
        assertTrue(saved().getAll().isEmpty());
        assertFalse(sdkPrefs().getBoolean("isLogin", true));
    }

    @Test
    public void aFailedSignInShowsWhy() throws Exception {
        // This number has no account, so sign-in fails; the toast shows the server's code 101 and
        // the number with 86 added.
        init("13900000000");
        until("a toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Sign-in failed. Response Code: 101 Response description: User 8613900000000 not found", ShadowToast.getTextOfLatestToast());
        // A failed sign-in stores no push token.
        assertNull(sdkPrefs().getString("fcmToken", null));
    }

    @Test
    public void numbersAndLanguages() {
        // getCNNumber adds 86 only when it is missing: "13800138000" becomes "8613800138000", and
        // an already prefixed number stays as it is.
        CS86EasyModule.userChinaNum = "8613800138000";
        assertEquals("8613800138000", CS86EasyModule.getCNNumber());
        CS86EasyModule.userChinaNum = "13800138000";
        assertEquals("8613800138000", CS86EasyModule.getCNNumber());
        CS86EasyModule.language = "en";
        assertEquals("en", CS86EasyModule.getLang());
        // "zh-HK" maps to "zh-tw", while "en" passes through unchanged.
        CS86EasyModule.language = "zh-HK";
        assertEquals("zh-tw", CS86EasyModule.getLang());
    }

    @Test
    public void pushesNotifyRingAndUpdate() throws Exception {
        // A message push needs no sign-in and shows notification 1002, which opens MainActivity.
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", JavaOnlyMap.of("type", "ll_msg_in", "title", "ClubSIM", "payload", "A new message"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertEquals("A new message", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        init("13800138000");
        until("sign-in", () -> sdkPrefs().getString("fcmToken", null) != null);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The call push is sent here with its type in lower case; the test waits until it rings.
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", JavaOnlyMap.of("type", "bw_newcall", "callingNumber", CALLER,
                "appearance", "1", "callTo", CN, "callId", "call-1"));
        until("ringing", () -> shadowOf(vibrator).isVibrating());
        assertEquals("call-1", LinphoneStateManager.getInstance().getPushCallId());

        // An answered-elsewhere update replaces the pushed call id with its own.
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", JavaOnlyMap.of("type", "BW_CALLUPD", "reason", "call_answered_alt_location",
                "callingNumber", CALLER, "callTo", CN, "callId", "call-2"));
        assertEquals("call-2", LinphoneStateManager.getInstance().getPushCallId());
    }

    @Test
    public void callPushesNeedASavedSignInAndTheVoiceSwitchOn() throws Exception {
        JavaOnlyMap newCall = JavaOnlyMap.of("type", "BW_NEWCALL", "callingNumber", CALLER, "appearance", "1", "callTo", CN, "callId", "call-1");
        // The first push arrives with nothing saved; the second arrives with a saved sign-in whose
        // voice state is "false".
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", newCall);
        saved().edit().putString("86EASY_HK_NUM", HK).putString("86EASY_CN_NUM", CN).putString("86EASY_SID", SESSION)
                .putString("86EASY_LANG", "en").putString("86EASY_VOICE_STATE", "false").commit();
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", newCall);
        // Gives any background handling time to act before checking that nothing happened.
        Thread.sleep(500);
        // The SDK was not signed in, no activity started and no notification was posted.
        assertNull(sdkPrefs().getString("hkNumber", null));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002));
    }
}
