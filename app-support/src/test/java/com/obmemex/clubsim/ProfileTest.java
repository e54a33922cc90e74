/*
 * Drives the profile screens against the in-process backend. Setup runs in a fixed order: it seeds
 * the backend with a second SIM, data usage, held packs and unread messages, then fills the
 * preferences a logged-in start leaves behind, then opens the profile from the home screen's
 * bottom menu and waits for the first SIM's record. Each test works the screens through views
 * found by id or tag, uses AppRun.await wherever text arrives from the backend, and checks both
 * what is shown and the backend state it changed. Expiries are counted in days from today, so no
 * assertion depends on a fixed date.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import backend.Backend;
import backend.State;

/** The profile jobs, from the bottom menu's My SIM tab, logged in as ben (two SIMs, the second delivered by now). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Taken once, in the Hong Kong zone. The seeded expiries and the expected texts are both built
     * from it, so they agree even when the machine's own zone is on a different day.
     */
    static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Hong_Kong"));
    Backend backend;
    Profile profile;

    @Before
    public void openMySimAsBen() throws Exception {
        backend = AppRun.startBackend();
        // The mrtlist preference written below lists this number too, which is what lets the
        // profile pager move to page 1 for it.
        backend.state.accounts.get("ben").sims.put("93456789", "ACTIVE");
        // Record 0 shows this as "700 MB of 5 GB", with 5 GB coming from the DATA5G pack.
        backend.state.dataUsedMb.put("92345678", 700);
        // The first SIM gets five packs with expiries of 20, 3, 25, 12 and 15 days. Record 0
        // expects "Packs valid until" today plus 25, the latest of these five.
        buy("92345678", "DATA5G", "Local data 5GB, 30 days", 20, true);
        // The Java escape leaves a literal backslash and n in the name, not a newline. The travel
        // page checks expect that spot to read as a single space.
        buy("92345678", "ABCASIA", "Asia day pass\\n1GB a day in 12 destinations", 3, false);
        // Bought without auto-renew; a later test expects this pack's auto-renew button to be
        // hidden.
        buy("92345678", "MACAU2G", "2GB in Macau for 30 days", 25, false);
        buy("92345678", "VOICE500", "Local voice 500 minutes, 30 days", 12, true);
        buy("92345678", "GAMEGOLD", "Game Pack Gold, 30 days", 15, true);
        buy("93456789", "CN86", "86 China number, 30 days", 30, true);
        // Three messages addressed to the second SIM give the toolbar badge its expected count of
        // 3.
        for (String id : new String[]{"m1", "m2", "m3"}) backend.state.messages.add(new State.Message(id, "93456789", "8613800138000", "Hello"));
        // The page addresses come from the app's domain string by replacing "/app" with "/page/",
        // so a domain ending in /app yields …/page/roaming_status and so on.
        String pages = RuntimeEnvironment.getApplication().getString(R.string.domain).replace("/app", "/page/");
        prefs("ClubSIM_Travel").edit().putString("roaming_status", pages + "roaming_status")
                .putString("voucher_status", pages + "voucher_status").putString("voucher_txn", pages + "voucher_txn").apply();
        // The session comes from the backend itself, so the profile's requests are accepted until
        // a test clears the sessions.
        prefs("ClubSIM_Login").edit().putString("sid", backend.state.newSession("ben")).putString("mrtlist",
                "[{\"mrt\":\"92345678\",\"status\":\"ACTIVE\"},{\"mrt\":\"93456789\",\"status\":\"ACTIVE\"}]").apply();
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", "92345678").apply();
        // With the terms already accepted and no banners, the home screen opens directly and the
        // test can go straight to the menu.
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "0").apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menu_profile_tv).performClick();
        // The profile is whatever activity the menu click started; the cast to Profile comes from
        // the field's type.
        profile = AppRun.launch(shadowOf(home).getNextStartedActivity());
        // The record text is loaded from the backend, so setup blocks until it names the first
        // SIM.
        awaitProfileOf("92345678");
    }

    /** A pack held by one of ben's SIMs, as action 250 records it, expiring in days. */
    void buy(String mrt, String vascode, String name, int days, boolean autoRenew) {
        State.Purchase purchase = new State.Purchase(mrt, vascode, name, "HK$38", "CC", "PAY-" + vascode, TODAY + " 10:00");
        // LocalDate.toString gives year-month-day, the form formatDate is shown to convert to
        // day/month/year.
        purchase.expiry = TODAY.plusDays(days).toString();
        purchase.autoRenew = autoRenew;
        backend.state.purchases.add(purchase);
    }

    /**
     * Produces the day/month/year form that the pack screens are expected to display for an expiry
     * this many days ahead.
     */
    static String shown(int days) {
        return TODAY.plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    void awaitProfileOf(String mrt) throws InterruptedException {
        // Matches any text on the screen, so it passes as soon as any page shows this number's
        // line, not only the current one.
        AppRun.await(() -> AppRun.texts(profile).stream().anyMatch(t -> t.contains("Mobile number: " + mrt)));
    }

    String record(int position) {
        // Records carry the tag "tvRecord" plus the pager position, so 0 is the first SIM and 1
        // the second.
        return ((TextView) profile.viewPager.findViewWithTag("tvRecord" + position)).getText().toString();
    }

    /** Fills the open dialog's fields (id, text, id, text, ...) and presses its OK button. */
    static void answer(Object... fields) {
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        // Fields pair up: index i is a view id and i+1 its text. An odd count makes fields[i + 1]
        // go out of bounds.
        for (int i = 0; i < fields.length; i += 2) ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the OK click's result, whether an error text
        // or a request, land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void setPassword(String password, String again) {
        // The button is looked up on page 0, so passwords are always set for the first SIM.
        profile.viewPager.findViewWithTag("profileSetPWBtn0").performClick();
        answer(R.id.editText1, password, R.id.editText2, again);
    }

    /** Picks an item of the open list dialog (the SIM chooser is a framework dialog, the others support ones). */
    static void pick(int item) {
        Dialog dialog = AppRun.dialog();
        // The cast has to match the dialog's actual class, which is why both AlertDialog types are
        // handled; any other dialog throws ClassCastException.
        shadowOf(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView())
                .performItemClick(item);
    }

    @Test
    public void mySimsShowUsagePointsPacksAndUnreadChinaNumberMessagesSwipeSwitchAndTakeANickname() throws Exception {
        // Club points of 40 are expected from the backend's data for this account, since setup
        // does not set them.
        assertTrue(record(0).contains("Local data used: 700 MB of 5 GB\nClub points: 40\nPacks valid until " + TODAY.plusDays(25)));
        assertTrue(AppRun.texts(profile).contains("Game Pack Valid until " + TODAY.plusDays(15)));
        TextView badge = profile.findViewById(R.id.toolbar_badge_number);
        // The badge appears only after the messages load, so the test waits for it rather than
        // checking once.
        AppRun.await(() -> badge.isShown() && badge.getText().toString().equals("3"));
        // Loading the profile also caches the points balance under cpbal.
        assertEquals("40", prefs("ClubSIM_Login").getString("cpbal", ""));

        // Swiping switches the selected SIM, and both the stored selectedMRT and the record follow
        // the page.
        profile.viewPager.setCurrentItem(1);
        awaitProfileOf("93456789");
        assertEquals("93456789", prefs("ClubSIM_selectedMRT").getString("selectedMRT", ""));
        // The second SIM has no saved card, so the no_ceks_title text is shown.
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.no_ceks_title)));

        profile.findViewById(R.id.changeCardBtn).performClick();
        // Item 0 of the SIM chooser is the first SIM; picking it moves the pager back to page 0.
        pick(0);
        awaitProfileOf("92345678");
        assertEquals(0, profile.viewPager.getCurrentItem());
        assertEquals("92345678", prefs("ClubSIM_selectedMRT").getString("selectedMRT", ""));

        // The nickname is kept only in local preferences, keyed by number, and is then shown as
        // the first line of the record.
        profile.viewPager.findViewWithTag("profileNameBtn0").performClick();
        answer(R.id.input, "Ben's phone");
        assertTrue(record(0).startsWith("Ben's phone\nMobile number: 92345678"));
        assertEquals("Ben's phone", prefs("ClubSIM_Profile_UserName").getString("92345678", ""));
    }

    @Test
    public void theSimPasswordNeedsTwiceTheSameSixCharacters() throws Exception {
        // Four characters fail the length rule and show profile_setPassword_invalid. The dialog
        // stays open, so it is dismissed before the next try.
        setPassword("1234", "1234");
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.profile_setPassword_invalid)));
        AppRun.dialog().dismiss();

        // Six characters that differ between the two fields show profile_setPassword_invalid2
        // instead.
        setPassword("123456", "123457");
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.profile_setPassword_invalid2)));
        AppRun.dialog().dismiss();
        // Neither rejected attempt may reach the backend.
        assertFalse(backend.state.simPasswords.containsKey("92345678"));

        setPassword("654321", "654321");
        AppRun.await(() -> AppRun.texts(profile).contains(profile.getString(R.string.profile_setPassword_success)));
        assertEquals("654321", backend.state.simPasswords.get("92345678"));
    }

    @Test
    public void anAutoRenewCardPaymentSavesTheCardWhichIsExplainedAndDeleted() throws Exception {
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.no_ceks_title)));
        // Buys through the held data pack's buy-more link: the data pack screen, then the pay
        // summary with auto-renew ticked.
        Profile_DataPack held = openPack("Local Data Pack");
        held.findViewById(R.id.data_pack_buy_more_tv).performClick();
        DataPack data = AppRun.launch(shadowOf(held).getNextStartedActivity());
        AppRun.await(() -> data.findViewById(R.id.datapack_buyBtn).isShown());
        data.findViewById(R.id.datapack_buyBtn).performClick();
        PaySummary summary = StoreTest.next(data, PaySummary.class);
        ((CheckBox) summary.findViewById(R.id.paysummary_autorenew_checkbox)).setChecked(true);
        // The backend flag is set before paying, and the flow is expected to end on Checkout.
        backend.state.cardPaid = true;
        assertEquals(Checkout.class, StoreTest.pay(summary).getClass());
        // The profile is relaunched so that it reloads and lists the newly saved card in masked
        // form.
        profile = AppRun.launch(new Intent(profile, Profile.class));
        AppRun.await(() -> AppRun.texts(profile).contains("4111 XXXX XXXX 1111"));

        LinearLayout cards = profile.findViewById(R.id.payment_methods_pack_ll);
        cards.getChildAt(0).performLongClick();
        // Item 0 of the long-press menu shows the profile_payment_about text.
        pick(0);
        assertTrue(AppRun.texts(profile).contains(profile.getString(R.string.profile_payment_about)));
        AppRun.dialog().dismiss();

        cards.getChildAt(0).performLongClick();
        // Item 1 opens a second list, and picking its item 0 deletes the card. The list then falls
        // back to no_ceks_title, and the backend's savedCards no longer holds the number.
        pick(1);
        pick(0);
        AppRun.await(() -> AppRun.texts(profile).contains(profile.getString(R.string.no_ceks_title)));
        assertFalse(backend.state.savedCards.containsKey("92345678"));
    }

    @Test
    public void anExpiredSessionTakesTheProfileBackThroughLogin() throws Exception {
        // Clearing every session makes the next request, sent on the swipe, come back refused.
        backend.state.sessions.clear();
        profile.viewPager.setCurrentItem(1);
        Intent login = AppRun.awaitNext(profile);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The Login intent carries 70000020 as page_id, and the stored sid is emptied.
        assertEquals(70000020, login.getIntExtra("page_id", 0));
        assertEquals("", prefs("ClubSIM_Login").getString("sid", ""));
    }

    /** Taps the profile's row of the pack and opens the screen it starts. */
    <T extends android.app.Activity> T openPack(String name) throws Exception {
        LinearLayout rows = profile.findViewById(R.id.my_sim_ll);
        // Rows match on the start of their content text. Every matching row is clicked, and a name
        // that matches no row starts nothing.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.pack_content_tv)).getText().toString().startsWith(name)) rows.getChildAt(i).performClick();
        T pack = AppRun.launch(shadowOf(profile).getNextStartedActivity());
        // The validity text loads after the screen opens, so the method waits until it is
        // non-empty.
        AppRun.await(() -> ((TextView) pack.findViewById(R.id.activetv)).getText().length() > 0);
        return pack;
    }

    static String active(android.app.Activity pack) {
        return ((TextView) pack.findViewById(R.id.activetv)).getText().toString();
    }

    @Test
    public void aSubscribedPackShowsItsExpiryAndAutoRenewTurnsOffAndOn() throws Exception {
        // Each pack screen shows its own expiry in day/month/year form. Macau's text names the
        // place.
        assertEquals("Valid until " + shown(20), active(openPack("Local Data Pack")));
        assertEquals("Valid in Macau until " + shown(25), active(openPack("Macau Data Pack")));
        assertEquals("Valid until " + shown(15), active(openPack("Game Pack")));
        Profile_VoicePack voice = openPack("Local Voice Pack");
        assertEquals("Valid until " + shown(12), active(voice));
        // Index 3 is VOICE500, the fourth purchase added in setup (after DATA5G, ABCASIA and
        // MACAU2G).
        State.Purchase held = backend.state.purchases.get(3);
        // The voice pack was bought with auto-renew, so the switch starts on.
        assertTrue(voice.renewOn);

        // Turning auto-renew off asks for confirmation, and the backend purchase follows once it
        // is confirmed.
        voice.findViewById(R.id.autorenew_OnOffBtn).performClick();
        assertTrue(AppRun.texts(voice).contains("Turn auto-renew off?"));
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> !voice.renewOn);
        assertFalse(held.autoRenew);

        // While auto-renew is off, tapping the renew row offers to turn it back on and names the
        // SIM.
        voice.findViewById(R.id.renew_rl).performClick();
        assertTrue(AppRun.texts(voice).contains("Turn auto-renew on for 92345678?"));
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> voice.renewOn);
        assertTrue(held.autoRenew);
    }

    @Test
    public void heldPacksShowWhenTheirPackagesComeWithoutOptionsAndEachDataRowKeepsItsOwnDescription() throws Exception {
        java.util.Map<String, JSONObject> replies = new java.util.HashMap<>();
        for (String category : new String[]{"data", "voice", "game", "travel"}) {
            // Fetches the real action 230 reply for each category for the first SIM.
            JSONObject reply = new JSONObject(AppRun.fetch(StoreTest.domain() + "?action=230&lang=eng&cat=" + category
                    + "&sid=" + prefs("ClubSIM_Login").getString("sid", "") + "&mrt=92345678"));
            // Every package loses its options, so the pack screens have to cope with packages that
            // offer no sizes.
            for (int i = 0; i < reply.getJSONArray("packages").length(); i++) reply.getJSONArray("packages").getJSONObject(i).remove("options");
            replies.put(category, reply);
        }
        JSONArray data = replies.get("data").getJSONArray("packages");
        // Appends a copy of the first data package with an empty desc. The second row then hides
        // its remaining-text view, while the first row keeps its own hint.
        data.put(new JSONObject(data.getJSONObject(0).toString()).put("desc", ""));
        // From here on, action 230 answers with the edited reply for the requested cat.
        backend.register("230", request -> replies.get(request.get("cat")));

        LinearLayout rows = openPack("Local Data Pack").findViewById(R.id.datapack_dynamic_linear_content_ll);
        TextView first = rows.getChildAt(0).findViewById(R.id.datapack_content_remaining);
        assertTrue(first.isShown() && first.getText().toString().equals("Pick a size with the bar."));
        assertFalse(rows.getChildAt(1).findViewById(R.id.datapack_content_remaining).isShown());
        // Expiry texts still appear for the other packs, even though none of their packages has
        // options.
        assertEquals("Valid until " + shown(12), active(openPack("Local Voice Pack")));
        assertEquals("Valid until " + shown(15), active(openPack("Game Pack")));
        assertEquals("Valid in Macau until " + shown(25), active(openPack("Macau Data Pack")));
    }

    @Test
    public void autoRenewNeedsARenewablePackAndAKnownSimAndExpiriesShowAsDayMonthYear() throws Exception {
        // The auto-renew button is hidden on the Macau pack, which was bought without auto-renew.
        assertFalse(openPack("Macau Data Pack").findViewById(R.id.autorenew_OnOffBtn).isShown());
        // A number that is not on the account leaves the voice pack with renewOn false. Tapping
        // the button then shows ceks_turn_no_card_message.
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", "99999999").apply();
        Profile_VoicePack voice = openPack("Local Voice Pack");
        assertFalse(voice.renewOn);
        voice.findViewById(R.id.autorenew_OnOffBtn).performClick();
        assertTrue(AppRun.texts(voice).contains(voice.getString(R.string.ceks_turn_no_card_message)));

        // formatDate reorders year-month-day into day/month/year and drops any time after the
        // date. An empty string stays empty, and an impossible date such as February 30 is
        // returned unchanged.
        assertEquals("01/03/2027", voice.formatDate("2027-03-01"));
        assertEquals("01/03/2027", voice.formatDate("2027-03-01 10:00"));
        assertEquals("", voice.formatDate(""));
        assertEquals("2027-02-30", voice.formatDate("2027-02-30"));
    }

    static String page(android.app.Activity screen, int webView) {
        // Fetches the web view's last loaded address through AppRun.page, so the checks read the
        // page's content and not just its URL.
        return AppRun.page(shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl());
    }

    @Test
    public void theTravelPackShowsRoamingStatusVoucherStatusAndVoucherTransactions() throws Exception {
        LinearLayout rows = profile.findViewById(R.id.my_sim_ll);
        // Row 1 of the pack list opens the travel pack screen.
        rows.getChildAt(1).performClick();
        Profile_TravelPack travel = AppRun.launch(shadowOf(profile).getNextStartedActivity());
        // The roaming status page shows the first SIM with an expiry of today plus 3, the ABCASIA
        // pack's.
        assertTrue(page(travel, R.id.travel_webview).contains("SIM 92345678 Roaming data: on until " + TODAY.plusDays(3)));

        // The first tap shows the voucher status, and a second tap on the same button shows the
        // voucher transactions built from buy()'s fields. The second button goes back to roaming
        // status.
        travel.findViewById(R.id.abc_btn1).performClick();
        assertTrue(page(travel, R.id.travel_webview).contains("Asia day pass 1GB a day in 12 destinations: valid until " + TODAY.plusDays(3)));
        travel.findViewById(R.id.abc_btn1).performClick();
        assertTrue(page(travel, R.id.travel_webview).contains(TODAY + " 10:00 Asia day pass 1GB a day in 12 destinations HK$38 (CC PAY-ABCASIA)"));
        travel.findViewById(R.id.abc_btn2).performClick();
        assertTrue(page(travel, R.id.travel_webview).contains("Roaming data: on"));
    }

    @Test
    public void aContentPackLaunchesItsPartnerAppAndRedeemsAFreeItem() throws Exception {
        Profile_GameEntertainmentPack game = openPack("Game Pack");
        game.findViewById(R.id.startGameBtn).performClick();
        Intent partner = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        // The start button opens the partner app's store entry through an ACTION_VIEW intent.
        assertEquals("market://details?id=com.example.goldgame", partner.getDataString());

        LinearLayout gifts = game.findViewById(R.id.redeem_gift_dynamic_linear_content_ll);
        gifts.getChildAt(0).findViewById(R.id.redeem_gift_item_rl).performClick();
        RedeemWebview redeem = AppRun.launch(shadowOf(game).getNextStartedActivity());
        WebView web = redeem.findViewById(R.id.redeem_webview);
        // The redeem page is loaded for the selected SIM, which is appended as the mrt parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&mrt=92345678"));
        String offer = AppRun.fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(offer, offer.contains("100 gold coins") && offer.contains("Redeem now"));
        // The greedy leading .* makes the regex capture the last href in the page. With DOTALL
        // set, this works across lines.
        String link = offer.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // Hands the link to the page's client as a tap on it would, which is what triggers the
        // redemption.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertTrue(page(redeem, R.id.redeem_webview).contains("Redeemed. Your code: GOLD100-5678"));
        assertEquals(1, backend.state.redeemed.size());
    }
}
