package com.obmemex.sdk86easy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.SystemCallback.JobSchedulerService;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;
import com.obmemex.sdk86easy.activity.CallScreenFrag;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.components.CallLogRecyclerViewAdapter;
import com.obmemex.sdk86easy.activity.components.GetPhoneContacts;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import servers.Servers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-ins, gives each test a fresh SDK (its singletons live as long as the
 * process, which here outlives a test) and a subscriber, and collects what the SDK calls back.
 */
public abstract class SdkTestSupport {
    protected static final String HK = "91234567", CN = "8613800138000", SESSION = "session-1";
    private static final List<ActivityController<?>> RUNNING = new ArrayList<>();
    protected Application app;
    protected Smartline86EasyManager sdk;
    protected Servers.Account account;
    /** Init results as "code msg", push results as "push result message". */
    protected final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void freshSdk() throws Exception {
        Servers.start();
        RUNNING.clear();
        Smartline86EasyManager old = (Smartline86EasyManager) field(Smartline86EasyManager.class, "Instance").get(null);
        if (old != null && field(Smartline86EasyManager.class, "linphoneStateManager").get(old) != null) old.undoSipReg();
        field(Smartline86EasyManager.class, "Instance").set(null, null);
        field(LinphoneStateManager.class, "INSTANCE").set(null, null);
        field(NetworkCallBack.class, "checkIpRequest").set(null, null);
        field(NetworkCallBack.class, "callback").set(null, null);
        field(JobSchedulerService.class, "count").set(null, 0);
        NetworkCallBack.setIsSendingRequest(false);
        for (String flag : new String[]{"isPushIncoming", "isStreamRunning", "isMakingCall", "isActivityCreated"}) {
            field(FragmentHolder.class, flag).set(null, false);
        }
        for (String cached : new String[]{"mRealm", "m86Manager", "notificationManager", "phoneFromContact"}) {
            field(FragmentHolder.class, cached).set(null, null);
        }
        FragmentHolder.dialNumMap.clear();
        CallScreenFrag.isInCall = false;
        CallLogRecyclerViewAdapter.isEditing = false;
        field(GetPhoneContacts.class, "mInstance").set(null, null);
        Servers.countries.clear();
        app = RuntimeEnvironment.getApplication();
        // A phone on vibrate, which has granted what the SDK asks for.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        sdk = Smartline86EasyManager.getInstance();
        account = Servers.addUser(HK, CN, SESSION, 10);
        sdk.addListener(new ButtonCallback() {
            public void SmsButtonCallback() { results.add("sms"); }
            public void HomeButtonCallBack() { results.add("home"); }
            public void SettingButtonCallBack() { results.add("setting"); }
            public void RegOrDeregGCMToken(boolean result, String stateMessage) { results.add("push " + result + " " + stateMessage); }
        });
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected String signIn(Context context, String userId, String variant, String language) throws InterruptedException {
        sdk.init86Easy(context, HK, userId, new Init86EasyCallback() {
            @Override
            public void onInit86EasyCallback(int resultCode, String msg) {
                results.add(resultCode + " " + msg);
            }
        }, SESSION, "sm", variant, language, true);
        String result = next();
        // The SDK marks the user signed in just after its success callback.
        if (result.startsWith("0 ")) {
            await("isLogin", () -> app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getBoolean("isLogin", false));
        }
        return result;
    }

    protected String next() throws InterruptedException {
        String result = results.poll(15, TimeUnit.SECONDS);
        assertNotNull("no callback from the SDK", result);
        return result;
    }

    /**
     * Waits for each of these callbacks, in any order. A test waits for all it causes, since the
     * host's button listener is one for the whole process.
     */
    protected void expect(String... callbacks) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        for (String callback : callbacks) {
            while (!seen.remove(callback)) seen.add(next());
        }
        assertTrue("unexpected callbacks " + seen, seen.isEmpty());
    }

    /**
     * The system reports a network, as Android does to a registered NetworkCallback, once the
     * SDK's previous geo-IP check has come back (until then it drops new ones).
     */
    protected void networkAvailable(int id) throws InterruptedException {
        await("the last geo-IP check", () -> !NetworkCallBack.getIsSendingRequest());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(id));
        }
    }

    /**
     * Waits, with the device's clock going on (handlers' delays, call timer) and what other
     * threads post to the main thread running meanwhile, as on a phone.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        runMainThread();
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            runMainThread();
        }
    }

    protected static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        await(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /**
     * Runs what is posted to the main thread, and destroys the activities that finished, as the
     * system does.
     */
    private static void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> running : new ArrayList<>(RUNNING)) {
            if (running.get().isFinishing()) {
                RUNNING.remove(running);
                running.pause().stop().destroy();
            }
        }
    }

    /**
     * The text of each shown row's view textId, once the screen is laid out.
     */
    protected static List<String> texts(RecyclerView list, int textId) {
        View screen = list.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /**
     * The system starts the activity the SDK asked for (the next one of that class); others that
     * were asked for meanwhile (permission or settings screens) are passed over.
     */
    protected <T extends Activity> T started(Class<T> type) throws InterruptedException {
        return startedController(type).get();
    }

    /**
     * As started, with the activity's controller, to do to it what the system does (recreate).
     */
    protected <T extends Activity> ActivityController<T> startedController(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(type.getSimpleName() + " started", () -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        ActivityController<T> activity = Robolectric.buildActivity(type, found[0]).setup();
        RUNNING.add(activity);
        return activity;
    }
}
