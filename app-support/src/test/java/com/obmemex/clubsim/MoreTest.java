/*
 * Each test starts the backend and a fresh, logged-out More screen. logInAsAmy stores a backend
 * session, club id C1001, the SIM list and the selected SIM in prefs, then rebuilds More so it
 * reads them. next() waits for the screen an activity starts and launches it, so tests follow the
 * app button by button and assert on the visible texts, the prefs and the backend state. Two tests
 * replace a backend handler (keys "220" and "-1") with a reply missing its list, to check the
 * empty case.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;

/** The More tab's jobs: transaction history, chat, settings (language, push, info pages), logout and The Club. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    Backend backend;
    /**
     * Replaced by logInAsAmy, so after that call the tests click on the rebuilt screen.
     */
    More more;

    @Before
    public void openMore() throws Exception {
        backend = AppRun.startBackend();
        more = Robolectric.buildActivity(More.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** amy's login as Login stores it, on a session the backend knows; then More again. */
    String logInAsAmy() {
        String sid = backend.state.newSession("amy");
        prefs("ClubSIM_Login").edit().putString("sid", sid).putString("clubid", "C1001")
                .putString("mrtlist", "[{\"mrt\":\"91234567\",\"status\":\"ACTIVE\"}]").apply();
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", "91234567").apply();
        // More reads the login prefs when built, so the screen built in setup would still show the
        // logged-out state.
        more = Robolectric.buildActivity(More.class).setup().get();
        return sid;
    }

    <T extends Activity> T next(Activity from) throws Exception {
        // Casts to whatever screen the caller expects; the wrong class fails only where the result
        // is used.
        return AppRun.launch(AppRun.awaitNext(from));
    }

    @Test
    public void transactionHistoryAsksForALoginThenListsTheSimsPurchasesNewestFirst() throws Exception {
        // Two purchases are for 91234567, the SIM amy selects after login; the 92345678 one must
        // not be listed.
        backend.state.purchases.add(new State.Purchase("91234567", "D5", "Data Pack 5GB", "HK$68", "Credit card", "r1", "2024-05-01 10:00"));
        backend.state.purchases.add(new State.Purchase("92345678", "V1", "Voice Pack", "HK$30", "Credit card", "r2", "2024-05-02 11:00"));
        backend.state.purchases.add(new State.Purchase("91234567", "T1", "Travel Pack Japan", "300 CP", "Club points", "r3", "2024-06-11 09:30"));
        more.findViewById(R.id.transactionHistoryBtn).performClick();
        // Logged out, the button leads to Login first, carrying the page_id checked next.
        Login login = next(more);
        assertEquals(7000041, login.getIntent().getIntExtra("page_id", 0));
        ((EditText) login.findViewById(R.id.login_id_et)).setText("amy");
        ((EditText) login.findViewById(R.id.login_pw_et)).setText("amy123");
        login.findViewById(R.id.loginBtn).performClick();

        TransactionHistory history = next(login);
        ListView list = (ListView) history.findViewById(R.id.tranactionhistory_listview);
        AppRun.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        String texts = String.join(" | ", AppRun.texts(history));
        // Newest first: the later travel pack comes before the earlier data pack.
        assertTrue(texts, texts.contains("Travel Pack Japan | 300 CP | 2024-06-11 09:30 | Club points | Data Pack 5GB | HK$68"));

        // a reply without the history list shows an empty one
        backend.register("220", request -> Backend.success());
        // A new TransactionHistory is launched so it sends its request again and gets the
        // registered reply.
        TransactionHistory none = AppRun.launch(new Intent(history, TransactionHistory.class));
        ListView empty = (ListView) none.findViewById(R.id.tranactionhistory_listview);
        AppRun.await(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void chatShowsTheDisclaimerThenTheLoggedInUsersChatPage() throws Exception {
        logInAsAmy();
        more.findViewById(R.id.menu_chat_tv).performClick();
        Chat chat = next(more);
        // The disclaimer comes up as a dialog over the chat screen before any chat page shows.
        assertTrue(AppRun.texts(chat).contains(chat.getString(R.string.chat_disclaimer_message)));
        ((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String texts = String.join(" | ", AppRun.texts(chat));
        // The page greets the logged-in user with the name and number from the session, and the
        // topic the More tab passes.
        assertTrue(texts, texts.contains("Hello Amy Chan (91234567), how can we help you? Topic: CLUBSIM_APP_MORE"));
    }

    @Test
    public void switchingToChineseReloadsBannersAndCategoriesInChineseAndBackToEnglish() throws Exception {
        more.findViewById(R.id.settingsBtn).performClick();
        Setting setting = next(more);
        // Stale banner entries are seeded so the test can see that switching language replaces
        // them.
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "3").putString("banner_image#2", "old").apply();
        setting.findViewById(R.id.zhBtn).performClick();
        Setting chinese = next(setting);
        // The language switch restarts Setting with changeLang set, and the reload of banners and
        // categories follows.
        assertTrue(chinese.getIntent().getBooleanExtra("changeLang", false));
        AppRun.await(() -> !prefs("ClubSIM_STORE").getString("store_cat", "").isEmpty()
                && !prefs("ClubSIM_BANNER").getString("banner_image#1", "").isEmpty());
        assertEquals("旅遊數據 $38 起", prefs("ClubSIM_BANNER").getString("banner_text#0", ""));
        // The stale image for index 2 is cleared by the reload.
        assertEquals("", prefs("ClubSIM_BANNER").getString("banner_image#2", ""));
        assertTrue(prefs("ClubSIM_STORE").getString("store_cat", "").contains("數據包"));
        assertTrue(AppRun.texts(chinese).contains("版本 1.0 (1)"));

        chinese.findViewById(R.id.engBtn).performClick();
        Setting english = next(chinese);
        assertEquals("en", english.getLanguage());
        assertTrue(AppRun.texts(english).contains("Version 1.0 (1)"));
        english.findViewById(R.id.toolbar_leftBtn).performClick();
        // The toolbar's left button goes to MainActivity.
        assertEquals(MainActivity.class.getName(), AppRun.awaitNext(english).getComponent().getClassName());

        // a reply without banners leaves none and goes on to the categories
        prefs("ClubSIM_STORE").edit().clear().apply();
        // The reply keeps the three link fields but has no banners.
        backend.register("-1", request -> Backend.reply("noupdate", "0000", "").put("abc_voucher_txn_link", "t")
                .put("abc_voucher_status_link", "s").put("abc_roaming_status_link", "r"));
        english.findViewById(R.id.zhBtn).performClick();
        next(english);
        AppRun.await(() -> !prefs("ClubSIM_STORE").getString("store_cat", "").isEmpty());
        // With no banners in the reply, the stored count becomes "0" and the categories still
        // load.
        assertEquals("0", prefs("ClubSIM_BANNER").getString("num_of_banner", ""));
    }

    @Test
    public void pushTurnsOffAndItsLanguageGoesToTheBackendWhileLoggedIn() throws Exception {
        more.findViewById(R.id.settingsBtn).performClick();
        // Logged out, the push-language row is hidden.
        assertEquals(View.GONE, ((Setting) next(more)).findViewById(R.id.pushlang_ll).getVisibility());

        logInAsAmy();
        more.findViewById(R.id.settingsBtn).performClick();
        Setting setting = next(more);
        setting.findViewById(R.id.pushOnOffBtn).performClick();
        // Turning push off is stored locally as isON false.
        assertFalse(prefs("ClubSIM_notification").getBoolean("isON", true));
        setting.findViewById(R.id.zhBtn_push).performClick();
        // The push language goes to the backend under the club id stored at login, and the local
        // choice is stored as "zh".
        AppRun.await(() -> "zh".equals(backend.state.pushLanguages.get("C1001")));
        assertEquals("zh", prefs("ClubSIM_notification").getString("lang", ""));
    }

    @Test
    public void termsPrivacyAndFaqOpenTheirPages() throws Exception {
        more.findViewById(R.id.settingsBtn).performClick();
        Setting setting = next(more);
        int[] buttons = {R.id.tncBtn, R.id.policyBtn, R.id.faqBtn};
        // Each entry is the start of the text of the page opened by the button at the same index.
        String[] pages = {"Terms and Conditions Use of ClubSIM", "Privacy Policy We keep", "FAQ How do I activate"};
        for (int i = 0; i < buttons.length; i++) {
            setting.findViewById(buttons[i]).performClick();
            String texts = String.join(" | ", AppRun.texts(next(setting)));
            assertTrue(texts, texts.contains(pages[i]));
        }
        Setting_TNC_Policy_FAQ none = AppRun.launch(new Intent(setting, Setting_TNC_Policy_FAQ.class).putExtra("changeLang", false));
        // Opened without a page choice, the screen loads an empty URL.
        assertEquals("", shadowOf((WebView) none.findViewById(R.id.tnc_faq_privacy_webview)).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsTheSessionClearsTheLoginAndReturnsToTheStoreHome() throws Exception {
        // The logout button is hidden while logged out.
        assertEquals(View.GONE, more.findViewById(R.id.logoutBtn).getVisibility());
        // A remembered login ID is stored first so the test can check that logout keeps it.
        prefs("ClubSIM_LoginSetting").edit().putString("loginID", "amy").apply();
        String sid = logInAsAmy();
        // A push language is registered for the club id so the test can check that logout removes
        // it.
        backend.state.pushLanguages.put("C1001", "en");
        more.findViewById(R.id.clubInfoBtn).performClick();
        Intent club = shadowOf(more).getNextStartedActivity();
        // The Club button opens the store listing of com.obmemex.theclub.
        assertEquals(Uri.parse("market://details?id=com.obmemex.theclub"), club.getData());

        more.findViewById(R.id.logoutBtn).performClick();
        Intent home = shadowOf(more).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK makes home the only screen left after logout.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(prefs("ClubSIM_Login").getAll().isEmpty());
        assertTrue(prefs("ClubSIM_selectedMRT").getAll().isEmpty());
        assertEquals("amy", prefs("ClubSIM_LoginSetting").getString("loginID", ""));
        assertEquals(-1, prefs("CLUBSIM_SETTING").getInt("CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE", 0));
        // The session is ended on the backend asynchronously, so the test waits for it to be gone.
        AppRun.await(() -> !backend.state.sessions.containsKey(sid));
        assertTrue(backend.state.pushLanguages.isEmpty());
    }
}
