package com.obmemex.sdk86easy;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.SystemCallback.JobSchedulerService;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;

import org.junit.Before;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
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
    protected Application app;
    protected Smartline86EasyManager sdk;
    protected Servers.Account account;
    /** Init results as "code msg", push results as "push result message". */
    protected final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void freshSdk() throws Exception {
        Servers.start();
        Smartline86EasyManager old = (Smartline86EasyManager) field(Smartline86EasyManager.class, "Instance").get(null);
        if (old != null && field(Smartline86EasyManager.class, "linphoneStateManager").get(old) != null) old.undoSipReg();
        field(Smartline86EasyManager.class, "Instance").set(null, null);
        field(LinphoneStateManager.class, "INSTANCE").set(null, null);
        field(NetworkCallBack.class, "checkIpRequest").set(null, null);
        field(NetworkCallBack.class, "callback").set(null, null);
        field(JobSchedulerService.class, "count").set(null, 0);
        NetworkCallBack.setIsSendingRequest(false);
        Servers.countries.clear();
        app = RuntimeEnvironment.getApplication();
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

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }
}
