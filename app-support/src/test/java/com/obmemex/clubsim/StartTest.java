/*
 * Covers the start sequence against the in-process backend, which is started before each test and
 * stopped after it. The tests check the first start through the terms screen to the store home, a
 * later start that refreshes the stored session, and a splash that stops on a server refusal or a
 * forced update. They also check that each home screen's carousel timer thread ends when the
 * activity is destroyed.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void firstStartShowsTheTermsThenTheStoreHomeWithTheServersCategoriesAndBanners() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing accepted yet, the splash leads to the terms screen, and accepting stores
        // tncAccepted.
        TNC tnc = AppRun.launch(AppRun.awaitNext(splash));
        tnc.findViewById(R.id.tnc_acceptBtn).performClick();
        assertTrue(prefs("ClubSIM_TNC").getBoolean("tncAccepted", false));

        MainActivity home = AppRun.launch(AppRun.awaitNext(tnc));
        LinearLayout cards = home.findViewById(R.id.dynamic_store_content_ll);
        // The home screen builds one card per backend category, and the second card is Travel
        // Pack.
        assertEquals(backend.state.categories.size(), cards.getChildCount());
        assertEquals("Travel Pack", ((TextView) cards.getChildAt(1).findViewById(R.id.store_cat_content_title)).getText().toString());
        // The banners load in the background. The test waits for the second image to be stored,
        // then idles a second so the pager's adapter holds both.
        AppRun.await(() -> !prefs("ClubSIM_BANNER").getString("banner_image#1", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.banner_viewpager)).getAdapter().getCount());
        assertTrue(AppRun.texts(home).contains("Travel data from $38"));

        // java.util.Timer names its threads "Timer-" plus a number. Counting them shows that each
        // MainActivity adds one thread and that destroying it ends that thread again.
        long timers = timerThreads();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(timers + 1, timerThreads());
        again.pause().stop().destroy();
        AppRun.await(() -> timerThreads() == timers);
    }

    /** The carousels' timer threads still running. */
    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void theStoreHomeOpensWithNoBannerCountStored() throws Exception {
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no banner count stored, the banner progress bar stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.banner_progressbar).getVisibility());
    }

    @Test
    public void laterStartRefreshesTheStoredSessionThenOpensTheStoreHome() throws Exception {
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        String sid = backend.state.newSession("amy");
        prefs("ClubSIM_Login").edit().putString("sid", sid).apply();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the terms accepted and a valid sid, the splash goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), AppRun.awaitNext(splash).getComponent().getClassName());
        String newSid = prefs("ClubSIM_Login").getString("sid", "");
        // The refreshed session has a new id that maps to the same account, and the mrtlist is
        // rewritten from the backend so it includes that account's SIM.
        assertNotEquals(sid, newSid);
        assertEquals("amy", backend.state.sessions.get(newSid));
        assertTrue(prefs("ClubSIM_Login").getString("mrtlist", "").contains("91234567"));
    }

    @Test
    public void aRefusalWithoutBannersShowsTheServersReason() throws Exception {
        // Every request for action -1 now fails with code 9999. The splash shows the server's
        // reason in a dialog.
        backend.register("-1", request -> Backend.fail("9999", "The service is under maintenance."));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.await(() -> AppRun.dialog() != null);
        assertTrue(AppRun.texts(splash).contains("The service is under maintenance."));
    }

    @Test
    public void aForcedUpdateStopsTheStartAtTheUpdateDialog() throws Exception {
        // With the backend requiring version 2.0, the splash shows the forced-update message
        // without the later option. After five idle seconds it has still started no activity.
        backend.state.minimumVersion = "2.0";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.await(() -> AppRun.dialog() != null);
        assertTrue(AppRun.texts(splash).contains(splash.getString(R.string.force_update_message)));
        assertFalse(AppRun.texts(splash).contains(splash.getString(R.string.minor_update_later)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
