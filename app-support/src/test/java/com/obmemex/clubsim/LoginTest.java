/*
 * Checks Login as reached from the store home. Setup starts the backend, skips the terms and the
 * banners through prefs, checks the page_id carried by the toolbar button's and the profile menu's
 * intents, and launches Login from the profile one. One test logs in a user with two SIMs, picks
 * the second from the chooser and checks what is stored. The other checks the error shown for a
 * blank password and for a wrong one.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Backend backend;
    Login login;

    @Before
    public void openLoginFromTheStoreHomesMenu() throws Exception {
        backend = AppRun.startBackend();
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "0").apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.toolbar_rightBtn).performClick();
        // The toolbar button's target is only checked for its page_id and is not launched.
        assertEquals(70000061, shadowOf(home).getNextStartedActivity().getIntExtra("page_id", 0));
        home.findViewById(R.id.menu_profile_tv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(70000020, next.getIntExtra("page_id", 0));
        login = AppRun.launch(next);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    void logIn(String id, String password) {
        ((EditText) login.findViewById(R.id.login_id_et)).setText(id);
        ((EditText) login.findViewById(R.id.login_pw_et)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void loggingInWithTwoSimsAsksWhichToUseThenOpensTheProfile() throws Exception {
        // Ticking "remember" is what makes the login ID get saved under ClubSIM_LoginSetting.
        login.findViewById(R.id.login_remember_checkbox).performClick();
        // The ID is padded with spaces and still logs in as ben, so Login trims it.
        logIn(" ben ", "ben123");
        AppRun.await(() -> AppRun.dialog() != null);
        AlertDialog chooser = (AlertDialog) AppRun.dialog();
        assertEquals(2, chooser.getListView().getCount());
        // The chooser lists ben's two SIMs; item 1 is 93456789, which becomes the selected SIM.
        shadowOf(chooser.getListView()).performItemClick(1);

        assertEquals("93456789", prefs("ClubSIM_selectedMRT").getString("selectedMRT", ""));
        // The stored sid must be one the backend maps to ben, not just any non-empty value.
        assertEquals("ben", backend.state.sessions.get(prefs("ClubSIM_Login").getString("sid", "")));
        assertTrue(prefs("ClubSIM_LoginSetting").getBoolean("saveLoginID", false));
        assertEquals("ben", prefs("ClubSIM_LoginSetting").getString("loginID", ""));
        assertEquals(Profile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsWhyTheLoginFailed() throws Exception {
        // A password of one space counts as empty: the error dialog shows at once, with no wait
        // for the backend.
        logIn("amy", " ");
        assertTrue(AppRun.texts(login).contains(login.getString(R.string.login_error_message)));
        AppRun.dialog().dismiss();

        logIn("amy", "wrong");
        AppRun.await(() -> AppRun.dialog() != null);
        assertTrue(AppRun.texts(login).contains("Incorrect login ID or password."));
        // After the rejected login no sid is stored.
        assertEquals("", prefs("ClubSIM_Login").getString("sid", ""));
    }
}
