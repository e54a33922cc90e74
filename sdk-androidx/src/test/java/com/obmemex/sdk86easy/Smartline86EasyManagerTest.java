package com.obmemex.sdk86easy;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obmemex.sdk86easy.API.UserInfo.UserInfoData;
import com.obmemex.sdk86easy.Linphone.ForegroundSipService;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.SystemCallback.JobSchedulerService;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Smartline86EasyManagerTest extends SdkTestSupport {
    private static final String TOKEN = "fcm-token-1";

    private SharedPreferences prefs() {
        return app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void signInStoresTheSipAccountAndReportsTheServersRefusal() throws Exception {
        assertEquals("0 Signed in.", signIn(app, CN, "clubsim", "en"));
        // Realm needs the context before any instance opens; the SDK's stored user is read from
        // its "userInfo.realm" file.
        Realm.init(app);
        UserInfoData stored = Realm.getInstance(new RealmConfiguration.Builder().name("userInfo.realm").build())
                .where(UserInfoData.class).findAll().get(0);
        assertEquals(CN, stored.realmGet$sipAuthenUser());
        assertEquals(account.sipPassword, stored.realmGet$sipPassword());
        assertEquals(account.bwPassword, prefs().getString("bwPassword", ""));
        assertTrue(prefs().getBoolean("isLogin", false));

        // An unknown user gets code -1, with the server's response code and description carried
        // into the message.
        assertEquals("-1 Sign-in failed. Response Code: 101 Response description: User 8600000000000 not found",
                signIn(app, "8600000000000", "clubsim", "en"));
        // A null context is refused with -1 before the server is asked.
        assertEquals("-1 Init failed, context can not be null", signIn(null, CN, "clubsim", "en"));
    }

    @Test
    public void signInGoesOnWhateverTheValidationAnswers() throws Exception {
        // With no sessions known to the server, validation cannot succeed, yet both variants still
        // sign in.
        Servers.sessions.clear();
        assertEquals("0 Signed in.", signIn(app, CN, "csl", "en"));
        assertEquals("0 Signed in.", signIn(app, CN, "sun", "en"));
    }

    @Test
    public void outsideChinaTheSwitchRegistersAndUnregistersThePushToken() throws Exception {
        signIn(app, CN, "clubsim", "en");
        Servers.countries.put("127.0.0.1", new String[]{"HK", "Hong Kong"});
        // Turning the switch on only records the token; registration follows the next network
        // report, once the geo-IP answer is in.
        sdk.setCallState(true, TOKEN);
        networkAvailable(1);
        expect("push true ");
        assertEquals(TOKEN, Servers.pushRegistrations.get(CN + "@sipdomain.example_csl86easy"));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A registered token leaves a scheduled job with id 100.
        assertEquals(100, jobs.getAllPendingJobs().get(0).getId());

        // Turning it off unregisters on the next report, and that result also arrives as "push
        // true ".
        sdk.setCallState(false, TOKEN);
        networkAvailable(2);
        expect("push true ");
        assertTrue(Servers.pushRegistrations.isEmpty());
    }

    @Test
    public void inChinaTheSwitchRunsTheForegroundSipServiceWhichRegisters() throws Exception {
        signIn(app, CN, "clubsim", "en");
        Servers.countries.put("127.0.0.1", new String[]{"HK", "Hong Kong"});
        sdk.setCallState(true, TOKEN);
        networkAvailable(1);
        expect("push true ");

        // The device moves to a network in China: the next network report re-checks.
        Servers.countries.put("127.0.0.1", new String[]{"CN", "China"});
        // Report 2 answers CN, so the token is unregistered (the first callback) and background
        // SIP is started instead (the second); they may arrive in either order.
        networkAvailable(2);
        expect("push true ", "push true Background sip started");
        assertTrue(Servers.pushRegistrations.isEmpty());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundSipService.class.getName(), start.getComponent().getClassName());
        // Built from the very intent the SDK started; its start command leads to the SIP
        // registration that the await watches through LinphoneStateManager.
        ServiceController<ForegroundSipService> service = Robolectric.buildService(ForegroundSipService.class, start).create().startCommand(0, 1);
        await("SIP registration", () -> LinphoneStateManager.getInstance().getAlreadySipReg());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 appears once registration has gone through.
        await("registration notification", () -> shadowOf(notifications).getNotification(0) != null);
        // The location reads the country from the last geo-IP check.
        assertEquals("CN", sdk.getIPLocation());

        sdk.setCallState(false, TOKEN);
        networkAvailable(3);
        expect("push true Background sip stopped");
        assertEquals(ForegroundSipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the stopped service takes the registration's notification away.
        service.destroy();
        assertNull("registration undone", shadowOf(notifications).getNotification(0));
    }

    @Test
    public void signOutUnregistersAndClearsTheState() throws Exception {
        signIn(app, CN, "clubsim", "en");
        Servers.countries.put("127.0.0.1", new String[]{"HK", "Hong Kong"});
        sdk.setCallState(true, TOKEN);
        networkAvailable(1);
        expect("push true ");
        sdk.setMissCallNum();

        // Sign-out unregisters the token, which reports "push true ", and clears isLogin, the
        // location and the missed-call count.
        sdk.logout86Easy();
        expect("push true ");
        assertTrue(Servers.pushRegistrations.isEmpty());
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals("", sdk.getIPLocation());
        assertEquals(0, sdk.getMissCallNum());
    }

    @Test
    public void eachNewNetworkCallBackTellsItsOwnListenerTheCountry() throws Exception {
        signIn(app, CN, "clubsim", "en");
        Servers.countries.put("127.0.0.1", new String[]{"HK", "Hong Kong"});
        for (String listener : new String[]{"first", "second"}) {
            // The listener name is captured per pass, so the second pass shows that a newly made
            // NetworkCallBack reports to its own listener.
            new NetworkCallBack(app).addListener(new NetworkCallBack.NetworkCallBackListener() {
                public void onReceiveNetworkInfo(String countryCode) { results.add(listener + " " + countryCode); }
                public void onNetworkLost() { results.add(listener + " lost"); }
            });
            networkAvailable(1);
            expect(listener + " HK");
        }
    }

    @Test
    public void theDailyJobReRegistersThePushTokenEveryFiftiethRunAndLogsIt() throws Exception {
        signIn(app, CN, "clubsim", "en");
        Servers.countries.put("127.0.0.1", new String[]{"HK", "Hong Kong"});
        sdk.setCallState(true, TOKEN);
        // onStartJob is called directly with null parameters, and the count starts at 0 from the
        // base class's reset.
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        // Runs 1 to 49 return false, finishing at once without registering anything.
        for (int run = 1; run < 50; run++) assertFalse(job.onStartJob(null));
        assertTrue(Servers.pushRegistrations.isEmpty());
        assertFalse("no backoff asked for", shadowOf(job).getIsRescheduleNeeded());

        // The 50th run stays under way until the re-registration is done.
        assertTrue(job.onStartJob(null));
        // The re-registration puts the token back under the SIP address.
        await("re-registration", () -> TOKEN.equals(Servers.pushRegistrations.get(CN + "@sipdomain.example_csl86easy")));
        // Its outcome is then sent to the remote log as this exact line.
        await("remote log", () -> Servers.log.contains("JobScheduler: reg_again_result:TRUE"));
    }
}
