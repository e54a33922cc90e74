/*
 * Walks a host app through the SDK end to end under Robolectric: local servers get a registered
 * user, the SDK signs in, incoming calls are switched on and off in two countries, one outgoing
 * call is placed and ended, and the user logs out. SDK callback results land in the answers queue
 * and are printed in arrival order by print. networkReport plays the system's part in reporting a
 * network, started builds whichever activity the SDK asked to start, and run moves the phone's
 * clock forward while draining its main looper. The calls must stay in this order, because each
 * step reads state that the earlier ones left behind.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdk86easy.ButtonCallback;
import com.obmemex.sdk86easy.Init86EasyCallback;
import com.obmemex.sdk86easy.Linphone.ForegroundSipService;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;
import com.obmemex.sdk86easy.activity.CallActivity;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.components.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import servers.Servers;

import static org.robolectric.Shadows.shadowOf;

/**
 * README example: the host app's part, with the server, SIP and Realm stand-ins. Run it with
 * mvn -q test -pl sdk-androidx -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Filled from SDK callbacks that may run on other threads; print takes entries in order, waits
     * up to 15 seconds for each and prints null if nothing arrives.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private Application app;

    @Test
    public void hostApp() throws Exception {
        System.out.println("servers at " + Servers.start());
        Servers.addUser("91234567", "8613800138000", "session-1", 10);
        app = RuntimeEnvironment.getApplication();
        Smartline86EasyManager sdk = Smartline86EasyManager.getInstance();
        // Only the push registration result is recorded; the button callbacks have nothing to
        // report here.
        sdk.addListener(new ButtonCallback() {
            public void SmsButtonCallback() { }
            public void HomeButtonCallBack() { }
            public void SettingButtonCallBack() { }
            public void RegOrDeregGCMToken(boolean result, String message) { answers.add("push registration: " + result + " " + message); }
        });

        sdk.init86Easy(app, "91234567", "8613800138000", new Init86EasyCallback() {
            public void onInit86EasyCallback(int code, String msg) { answers.add("init86Easy: " + code + " " + msg); }
        }, "session-1", "sm", "clubsim", "en", true);
        // Waits for the init answer, then polls the SDK's "isLogin" preference every 10 ms,
        // because that flag is set after the callback rather than before it.
        print(1);
        while (!app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getBoolean("isLogin", false)) Thread.sleep(10);

        // The geo-IP lookup for the loopback address now answers Hong Kong, so the network report
        // below is located there.
        Servers.countries.put("127.0.0.1", new String[]{"HK", "Hong Kong"});
        System.out.println("-- in Hong Kong, incoming calls on");
        sdk.setCallState(true, "fcm-token-1");
        // Each report passes a different network id, 1 to 4, and waits for the SDK's geo-IP lookup
        // before printing its answer.
        networkReport(1);
        print(1);
        System.out.println("XSI push registrations: " + Servers.pushRegistrations);
        System.out.println("-- incoming calls off");
        sdk.setCallState(false, "fcm-token-1");
        networkReport(2);
        print(1);
        System.out.println("XSI push registrations: " + Servers.pushRegistrations);

        System.out.println("-- a call to a mainland China number (the user taps call on the dial pad, then hangs up)");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        sdk.makeCall("13800138001", "en");
        // makeCall only asks for FragmentHolder; pressing its call button is what asks for
        // CallActivity.
        started(FragmentHolder.class).findViewById(R.id.callBtn).performClick();
        // The call counts as connected once the call timer becomes visible, polled here in 20 ms
        // steps of phone time.
        CallActivity call = started(CallActivity.class);
        while (call.findViewById(R.id.callingTimer).getVisibility() != View.VISIBLE) run(20);
        System.out.println("call screen: " + ((TextView) call.findViewById(R.id.callingNum)).getText()
                + ", SIP core: " + sdk.getSipCore().initLinphone.getLinphoneCore());
        // Three seconds of phone time give the call a duration to charge and log, and 500 ms after
        // hang-up let the end be processed.
        run(3000);
        call.findViewById(R.id.endCallBtn).performClick();
        run(500);
        System.out.println("credit left: " + Servers.accounts.get("8613800138000").credit);
        // Opens the SDK's call-log store and reads its first entry, the call just made.
        CallLogData logged = sdk.initRealmForCallLog().where(CallLogData.class).findAll().get(0);
        System.out.println("call log (what showCallLog lists): " + logged.realmGet$number() + " " + logged.realmGet$type() + " " + logged.realmGet$duration());

        Servers.countries.put("127.0.0.1", new String[]{"CN", "China"});
        System.out.println("-- in China, incoming calls on");
        sdk.setCallState(true, "fcm-token-1");
        networkReport(3);
        // Two callback answers are awaited after this report, against one after each of the
        // others.
        print(2);
        // Robolectric only records a service start, so the test builds the service from the
        // recorded intent and delivers its start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + started.getComponent().getShortClassName());
        Robolectric.buildService(ForegroundSipService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        while (shadowOf(notifications).getNotification(0) == null) Thread.sleep(10);
        System.out.println("notification: " + shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        System.out.println("SIP core: " + sdk.getSipCore().initLinphone.getLinphoneCore());
        System.out.println("-- incoming calls off");
        sdk.setCallState(false, "fcm-token-1");
        networkReport(4);
        print(1);
        // Switching incoming calls off is expected to stop the same foreground service.
        System.out.println("service stopped: " + shadowOf(app).getNextStoppedService().getComponent().getShortClassName());

        System.out.println("-- logout86Easy");
        sdk.logout86Easy();
        // The default of true means the printed value is false only if logout stored false.
        System.out.println("isLogin: " + app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getBoolean("isLogin", true)
                + ", location: '" + sdk.getIPLocation() + "', missed calls: " + sdk.getMissCallNum());
        // Gives the remote logger time to send its lines before Servers.log is read.
        Thread.sleep(500);
        System.out.println("remote log, " + Servers.log.size() + " lines, the last: " + Servers.log.get(Servers.log.size() - 1));
    }

    /** Android reports the network to the SDK's callback; the SDK then asks the geo-IP server. */
    private void networkReport(int network) throws InterruptedException {
        while (NetworkCallBack.getIsSendingRequest()) Thread.sleep(10);
        // The wait before this lets the SDK finish any request still in flight; then every network
        // callback the SDK registered is told that a network with this id is available.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(network));
        }
    }

    /** The system starts the activity the SDK asked for. */
    private <T extends Activity> T started(Class<T> type) throws InterruptedException {
        // Loops without end. On each pass it drains the queue of started activities, discarding
        // those of other classes, then lets 20 ms of phone time pass; the first match is built
        // with its intent and taken through setup.
        for (Intent intent; ; run(20)) {
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent without a component compares against null and never matches.
                if (type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                    return Robolectric.buildActivity(type, intent).setup().get();
                }
            }
        }
    }

    /** Time passes on the phone: its clock goes on and its main thread runs what was posted to it. */
    private static void run(long millis) throws InterruptedException {
        // Time moves in 20 ms steps and rounds up, so run(30) takes two steps and 40 ms. The real
        // sleep lets SDK background threads move on alongside the simulated clock.
        for (long step = 0; step < millis; step += 20) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) System.out.println(answers.poll(15, TimeUnit.SECONDS));
    }
}
