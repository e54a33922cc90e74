package com.obmemex.clubsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The profile jobs, from the bottom menu's My SIM tab, logged in as ben (two SIMs). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    Backend backend;
    Profile profile;

    @Before
    public void openMySimAsBen() throws Exception {
        backend = AppRun.startBackend();
        backend.state.savedCards.put("92345678", "4111 XXXX XXXX 1111");
        backend.state.dataUsedMb.put("92345678", 700);
        prefs("ClubSIM_Login").edit().putString("sid", backend.state.newSession("ben")).putString("mrtlist",
                "[{\"mrt\":\"92345678\",\"status\":\"ACTIVE\"},{\"mrt\":\"93456789\",\"status\":\"DELIVERING\"}]").apply();
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", "92345678").apply();
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "0").apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menu_profile_tv).performClick();
        profile = AppRun.launch(shadowOf(home).getNextStartedActivity());
        awaitProfileOf("92345678");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
    }

    void awaitProfileOf(String mrt) throws InterruptedException {
        AppRun.await(() -> AppRun.texts(profile).stream().anyMatch(t -> t.contains("Mobile number: " + mrt)));
    }

    String record(int position) {
        return ((android.widget.TextView) profile.viewPager.findViewWithTag("tvRecord" + position)).getText().toString();
    }

    /** Fills the open dialog's fields (id, text, id, text, ...) and presses its OK button. */
    static void answer(Object... fields) {
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        for (int i = 0; i < fields.length; i += 2) ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void setPassword(String password, String again) {
        profile.viewPager.findViewWithTag("profileSetPWBtn0").performClick();
        answer(R.id.editText1, password, R.id.editText2, again);
    }

    /** Picks an item of the open list dialog (the SIM chooser is a framework dialog, the others support ones). */
    static void pick(int item) {
        Dialog dialog = AppRun.dialog();
        shadowOf(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView())
                .performItemClick(item);
    }

    @Test
    public void mySimsShowUsageAndPointsSwipeSwitchAndTakeANickname() throws Exception {
        assertTrue(record(0).contains("Local data used: 700 MB\nClub points: 40"));
        assertEquals("40", prefs("ClubSIM_Login").getString("cpbal", ""));

        profile.viewPager.setCurrentItem(1);
        awaitProfileOf("93456789");
        assertEquals("93456789", prefs("ClubSIM_selectedMRT").getString("selectedMRT", ""));
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.no_ceks_title)));

        profile.findViewById(R.id.changeCardBtn).performClick();
        pick(0);
        awaitProfileOf("92345678");
        assertEquals(0, profile.viewPager.getCurrentItem());
        assertEquals("92345678", prefs("ClubSIM_selectedMRT").getString("selectedMRT", ""));

        profile.viewPager.findViewWithTag("profileNameBtn0").performClick();
        answer(R.id.input, "Ben's phone");
        assertTrue(record(0).startsWith("Ben's phone\nMobile number: 92345678"));
        assertEquals("Ben's phone", prefs("ClubSIM_Profile_UserName").getString("92345678", ""));
    }

    @Test
    public void theSimPasswordNeedsTwiceTheSameSixCharacters() throws Exception {
        setPassword("1234", "1234");
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.profile_setPassword_invalid)));
        AppRun.dialog().dismiss();

        setPassword("123456", "123457");
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.profile_setPassword_invalid2)));
        AppRun.dialog().dismiss();
        assertFalse(backend.state.simPasswords.containsKey("92345678"));

        setPassword("654321", "654321");
        AppRun.await(() -> AppRun.texts(profile).contains(profile.getString(R.string.profile_setPassword_success)));
        assertEquals("654321", backend.state.simPasswords.get("92345678"));
    }

    @Test
    public void theSavedCardIsExplainedAndDeleted() throws Exception {
        LinearLayout cards = profile.findViewById(R.id.payment_methods_pack_ll);
        assertTrue(AppRun.texts(profile).contains("4111 XXXX XXXX 1111"));
        cards.getChildAt(0).performLongClick();
        pick(0);
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.profile_payment_about)));
        AppRun.dialog().dismiss();

        cards.getChildAt(0).performLongClick();
        pick(1);
        pick(0);
        AppRun.await(() -> AppRun.texts(profile).contains(profile.getString(R.string.no_ceks_title)));
        assertFalse(backend.state.savedCards.containsKey("92345678"));
    }

    @Test
    public void anExpiredSessionTakesTheProfileBackThroughLogin() throws Exception {
        backend.state.sessions.clear();
        profile.viewPager.setCurrentItem(1);
        Intent login = AppRun.awaitNext(profile);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(70000020, login.getIntExtra("page_id", 0));
        assertEquals("", prefs("ClubSIM_Login").getString("sid", ""));
    }
}
