/*
 * Drives the store screens under Robolectric against a backend started fresh for each test,
 * checking what each category screen shows and following purchases from the store home through
 * login, pay summary, card payment page and the checkout or failure screen. Setup writes the
 * preferences the home screen reads, then builds MainActivity. Tests move between screens by
 * tapping views and launching the next started intent. The helpers category, tile, next and pay
 * each return the screen they end on, so calls chain from one step to the next. Between steps the
 * tests change the backend's state in place (catalogue, purchases, cardPaid, registered handlers)
 * to steer its replies.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.fetch;
import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmemex.clubsim.common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.State;

/** Browsing the store's categories and buying packs, from the store home through payment. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Started in setup and stopped after each test; tests read and change its state directly to
     * set up cases and check purchases.
     */
    Backend backend;
    /**
     * Built only after the preferences are written, so it sees them when created.
     */
    MainActivity home;

    @Before
    public void openTheStoreHome() throws Exception {
        backend = AppRun.startBackend();
        // Terms accepted and a banner count of "0" are stored before the home screen exists, so
        // they are already in place when it starts.
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "0").apply();
        // The cached category list is the backend's own action 240 reply, so the home screen's
        // cards match what this backend serves.
        prefs("ClubSIM_STORE").edit().putString("store_cat", fetch(domain() + "?action=240&lang=eng")).apply();
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        // Each test gets its own backend, so no state carries over from one test to the next.
        backend.stop();
    }

    static String domain() {
        // The address comes from the app's own string resource, so requests made by the test reach
        // the same backend the app calls.
        return RuntimeEnvironment.getApplication().getString(R.string.domain);
    }

    /** Taps the store home's category card and waits for its packs. */
    <T extends Activity> T category(String title, int loaded) throws Exception {
        // Every card whose title equals the given one is clicked. With no match nothing is
        // clicked, getNextStartedActivity gives null, and the launch fails.
        LinearLayout cards = home.findViewById(R.id.dynamic_store_content_ll);
        for (int i = 0; i < cards.getChildCount(); i++)
            if (((TextView) cards.getChildAt(i).findViewById(R.id.store_cat_content_title)).getText().toString().equals(title))
                cards.getChildAt(i).findViewById(R.id.store_cat_content_rl).performClick();
        T screen = AppRun.launch(shadowOf(home).getNextStartedActivity());
        // The loaded id differs by screen, for example the buy button for Data Pack and the footer
        // for the simple categories. Waiting until it is both found and shown means the screen's
        // reply has been handled.
        AppRun.await(() -> screen.findViewById(loaded) != null && screen.findViewById(loaded).isShown());
        return screen;
    }

    /** Stores the login of the account as Login does (its SIMs, the first one selected). */
    void loggedIn(String loginId) {
        // The login id must exist in the backend state; an unknown id makes account null and the
        // next line throws.
        State.Account account = backend.state.accounts.get(loginId);
        StringBuilder sims = new StringBuilder();
        // Builds the JSON array text by hand: the first SIM opens with "[" and later ones with
        // ",". The closing "]" is added where the string is stored, so two SIMs give
        // [{"mrt":"a","status":"x"},{"mrt":"b","status":"y"}].
        for (String mrt : account.sims.keySet())
            sims.append(sims.length() == 0 ? "[" : ",").append("{\"mrt\":\"").append(mrt).append("\",\"status\":\"").append(account.sims.get(mrt)).append("\"}");
        // newSession gives a sid the backend has registered for this login, so requests the app
        // makes with it are tied to the account.
        prefs("ClubSIM_Login").edit().putString("sid", backend.state.newSession(loginId)).putString("mrtlist", sims + "]")
                .putString("clubid", account.clubId).putString("hkidkyc", account.hkidKyc).putString("docType", account.docType).apply();
        // The selected SIM is the first key in the map's iteration order. An account with no SIMs
        // makes next() throw here.
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", account.sims.keySet().iterator().next()).apply();
    }

    /**
     * Fills both fields and taps the login button; callers then wait for whatever Login starts.
     */
    static void logIn(Login login, String loginId, String password) {
        ((EditText) login.findViewById(R.id.login_id_et)).setText(loginId);
        ((EditText) login.findViewById(R.id.login_pw_et)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /**
     * Clicks every tile whose title equals name and returns the same screen, so a call can go
     * straight on to findViewById.
     */
    static Activity tile(Activity screen, int list, String name) {
        LinearLayout tiles = screen.findViewById(list);
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (((TextView) tiles.getChildAt(i).findViewById(R.id.multipack_display_content_title)).getText().toString().equals(name))
                tiles.getChildAt(i).findViewById(R.id.multipack_display_content_rl).performClick();
        return screen;
    }

    static <T extends Activity> T next(Activity screen, Class<T> expected) throws Exception {
        // Waits for the screen's next started intent and checks its target class before launching
        // it. A different target fails the assertion, so nothing unexpected is opened.
        Intent intent = AppRun.awaitNext(screen);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppRun.launch(intent);
    }

    /**
     * Pays on the pay summary: plays the browser for the card payment page (Robolectric loads no
     * page), filling in and sending its form, then lets the app read the result page; returns the
     * screen the app opens then (after Checkout's session refresh).
     */
    static Activity pay(PaySummary summary) throws Exception {
        // The sid from before paying is kept so that, on Checkout, the session refresh can be seen
        // as a changed sid.
        String sid = prefs("ClubSIM_Login").getString("sid", "");
        summary.findViewById(R.id.paysummary_payBtn).performClick();
        PaymentCreditCardWebview payment = next(summary, PaymentCreditCardWebview.class);
        WebView view = payment.findViewById(R.id.general_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The test fetches the form page itself because the WebView loads nothing here.
        String page = shadowOf(view).getLastLoadedUrl(), form = fetch(page);
        // Page start and finish are played in the order a browser reports them, so the client
        // handles the form page as if it had loaded.
        client.onPageStarted(view, page, null);
        client.onPageFinished(view, page);
        // The card fields come first; the hidden inputs read from the form are appended after
        // them.
        StringBuilder fields = new StringBuilder("card=4111111111111111&expiry=12/30&cvv=123");
        // Only hidden inputs written with the attributes in exactly this order and with
        // word-character values are matched; any other input is not sent.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"(\\w*)\"").matcher(form);
        while (hidden.find()) fields.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        // A form without an action attribute fails the test here instead of building a bad URL.
        assertTrue(action.find());
        String result = new URL(new URL(page), action.group(1) + "?" + fields).toString(), html = fetch(result);
        // The result URL goes through the client as a navigation, then a start and a finish,
        // matching a browser following the form.
        client.shouldOverrideUrlLoading(view, result);
        client.onPageStarted(view, result, null);
        client.onPageFinished(view, result);
        // Answers the client's last JavaScript evaluation with the page from "<body>" up to
        // "</html>", quoted as a JSON string, the form evaluateJavascript results arrive in.
        shadowOf(view).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(JSONObject.quote(html.substring(html.indexOf("<body>"), html.indexOf("</html>"))));
        Activity shown = AppRun.launch(AppRun.awaitNext(payment));
        // On Checkout the method returns only after the stored sid has changed, so callers
        // continue with the refreshed session.
        if (shown instanceof Checkout) AppRun.await(() -> !prefs("ClubSIM_Login").getString("sid", "").equals(sid));
        return shown;
    }

    static String inDays(long days) {
        // Uses the Hong Kong date plus the given days in ISO form (yyyy-MM-dd), so expected expiry
        // texts match that zone's calendar day.
        return LocalDate.now(ZoneId.of("Asia/Hong_Kong")).plusDays(days).toString();
    }

    @Test
    public void eachCategoryShowsItsPacksAndOptions() throws Exception {
        // Each category is opened from the home screen by its card title, waiting on a view that
        // appears once that screen's packs are shown.
        List<String> data = AppRun.texts(category("Data Pack", R.id.datapack_buyBtn));
        assertTrue(data.containsAll(List.of("You have selected 1GB for 30 days", "   10", "HK$38  HK$48", "Buy (1 month)")));
        List<String> travel = AppRun.texts(category("Travel Pack", R.id.travelpack_main_rl));
        assertTrue(travel.containsAll(List.of("Worldwide roaming", "Asia 1GB / day", "$38 $48", "Macau", "Macau 2GB 30 days")));
        VoicePack voice = category("Voice Pack", R.id.multipack_display_content_rl);
        assertTrue(AppRun.texts(voice).containsAll(List.of("Local voice 500", "Talk 2 U IDD", "86 China number")));
        // Tapping a voice tile fills in its details, so its description appears among the screen's
        // texts.
        assertTrue(AppRun.texts(tile(voice, R.id.voicepack_dynamic_linear_content_ll, "Talk 2 U IDD")).contains("100 IDD minutes to 20 destinations"));
        GameEntertainmentPack game = category("Game Pack", R.id.multipack_display_content_rl);
        assertTrue(AppRun.texts(game).containsAll(List.of("Game Pack Gold", "Game Pack Lite")));
        // Pairs of a card title and a text its screen must show; the expected text doubles as the
        // assertion message.
        String[][] others = {{"Entertainment Pack", "Video Pass"}, {"Sport Pack", "Sports Live"}, {"Education Pack", "Learning Pack"},
                {"Magazine Pack", "Magazine Pass"}, {"Music Pack", "Music Pass"}, {"World Cup 2018", "World Cup 2018"}};
        for (String[] other : others)
            assertTrue(other[1], AppRun.texts(category(other[0], R.id.combined_footer_rl)).contains(other[1]));

        // a package that comes without options shows no rows, the others still theirs
        JSONObject reply = new JSONObject(fetch(domain() + "?action=230&lang=eng&cat=travel"));
        reply.getJSONArray("packages").getJSONObject(1).remove("options");
        // From here on, every action 230 request is answered with this fixed reply, so the
        // reopened travel screen gets the package without options.
        backend.register("230", request -> reply);
        assertTrue(AppRun.texts(category("Travel Pack", R.id.travelpack_main_rl)).containsAll(List.of("Worldwide roaming", "Asia 1GB / day")));
    }

    @Test
    public void buyingADataPackLoggedOutGoesThroughLoginAndTheCardPaymentToCheckout() throws Exception {
        DataPack data = category("Data Pack", R.id.datapack_buyBtn);
        ((SeekBar) data.findViewById(R.id.seekBar_data)).setProgress(1);
        assertTrue(AppRun.texts(data).containsAll(List.of("You have selected 3GB for 30 days", "HK$78  HK$98")));
        data.findViewById(R.id.datapack_buyBtn).performClick();
        Login login = next(data, Login.class);
        // The page id passed to Login is what lets the login return to this purchase.
        assertEquals(70000050, login.getIntent().getIntExtra("page_id", 0));
        logIn(login, "amy", "amy123");

        PaySummary summary = next(login, PaySummary.class);
        assertTrue(AppRun.texts(summary).containsAll(List.of("Local data 3GB, 30 days Quantity: 1", "HK$78  HK$98")));
        // a result page the app can't read shows the error
        summary.findViewById(R.id.paysummary_payBtn).performClick();
        PaymentCreditCardWebview unread = next(summary, PaymentCreditCardWebview.class);
        unread.checkPaymentResult();
        shadowOf((WebView) unread.findViewById(R.id.general_webview)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(JSONObject.quote("<body>{\"status\":\"0\"}</body>"));
        assertTrue(AppRun.texts(unread).contains(unread.getString(R.string.connection_error_message)));
        // cardPaid has not been set true yet, so this payment ends on Checkout_Fail and no
        // purchase is recorded.
        Activity failed = pay(summary);
        assertEquals(Checkout_Fail.class, failed.getClass());
        assertTrue(AppRun.texts(failed).contains("Your payment was not completed."));
        assertTrue(backend.state.purchases.isEmpty());

        // With cardPaid true, the same summary pays successfully. As the first card purchase in
        // this backend it gets reference CC000001.
        backend.state.cardPaid = true;
        Activity done = pay(summary);
        assertEquals(Checkout.class, done.getClass());
        assertTrue(AppRun.texts(done).containsAll(List.of("Thank you for your purchase. Reference number: CC000001",
                "Data Pack Normal price HK$98, you paid HK$78 Valid until " + inDays(30))));
        State.Purchase bought = backend.state.purchases.get(0);
        // The recorded purchase is checked field by field in one joined string: SIM, pack code,
        // price, payment method and expiry 30 days on.
        assertEquals("91234567 DATA3G HK$78 CC " + inDays(30), bought.mrt + " " + bought.vascode + " " + bought.price + " " + bought.payBy + " " + bought.expiry);
        // Once bought, the Data Pack screen offers to extend instead of buy.
        assertTrue(AppRun.texts(category("Data Pack", R.id.datapack_buyBtn)).contains("Extend (1 month)"));
    }

    @Test
    public void aTravelPacksPriceFollowsTheQuantityAndAMacauPackHeldCantBeBoughtAgain() throws Exception {
        loggedIn("amy");
        backend.state.cardPaid = true;
        TravelPack travel = category("Travel Pack", R.id.travelpack_main_rl);
        LinearLayout rows = travel.findViewById(R.id.travelpack_dynamic_linear_content_ll);
        rows.getChildAt(0).findViewById(R.id.cell_top).performClick();
        TravelPack_Summary summary = next(travel, TravelPack_Summary.class);
        // Four huge increases and one decrease leave a quantity of 29, priced 29 × 38 = HK$1102.
        for (int id : new int[]{R.id.increaseHugeBtn, R.id.increaseHugeBtn, R.id.increaseHugeBtn, R.id.increaseHugeBtn, R.id.decreaseBtn})
            summary.findViewById(id).performClick();
        assertTrue(AppRun.texts(summary).containsAll(List.of("29", "HK$1102")));
        // a typed quantity stops at the pack's most (30); a cleared one counts as 1
        EditText qty = summary.findViewById(R.id.user_buy_amount_et);
        // A typed 50 is cut to the pack's most, 30, priced 30 × 38 = HK$1140.
        qty.setText("50");
        assertTrue(AppRun.texts(summary).containsAll(List.of("30", "HK$1140")));
        // A cleared field counts as 1, so one increase gives 2.
        qty.setText("");
        summary.findViewById(R.id.increaseBtn).performClick();
        assertEquals("2", qty.getText().toString());
        qty.setText("");
        // Buying with the field cleared sends a quantity of "1" to the next screen.
        summary.findViewById(R.id.travelpack_summary_buyBtn).performClick();
        assertEquals("1", AppRun.awaitNext(summary).getStringExtra("user_qty"));
        ((EditText) summary.findViewById(R.id.user_buy_amount_et)).setText("0");
        ((EditText) summary.findViewById(R.id.user_buy_amount_et)).setText("3");
        assertTrue(AppRun.texts(summary).containsAll(List.of("3", "HK$114")));
        summary.findViewById(R.id.travelpack_summary_buyBtn).performClick();
        Activity done = pay(next(summary, PaySummary.class));
        // The travel pack's validity follows the quantity bought: 3 days here.
        assertTrue(AppRun.texts(done).contains("Worldwide data pack Normal price HK$114, you paid HK$114 Valid until " + inDays(3)));

        // A Macau purchase still valid for 10 days is added straight into the backend state, so
        // the screen finds the pack already held.
        State.Purchase macau = new State.Purchase("91234567", "MACAU2G", "Macau 2GB", "HK$58", "CC", "CC000009", "");
        macau.expiry = inDays(10);
        backend.state.purchases.add(macau);
        travel = category("Travel Pack", R.id.travelpack_main_rl);
        ((LinearLayout) travel.findViewById(R.id.travelpack_dynamic_linear_content_macro_ll)).getChildAt(0).findViewById(R.id.cell_top).performClick();
        summary = next(travel, TravelPack_Summary.class);
        // For a held Macau pack the quantity can't be raised, and buying shows a message and
        // starts nothing.
        assertFalse(summary.findViewById(R.id.increaseBtn).isEnabled());
        summary.findViewById(R.id.travelpack_summary_buyBtn).performClick();
        assertTrue(AppRun.texts(summary).contains("You have bought this Macau pack."));
        assertEquals(null, shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void theChinaNumberPackAsksForLoginThenIdVerificationAndOtherVoicePacksGoToPayment() throws Exception {
        VoicePack voice = category("Voice Pack", R.id.multipack_display_content_rl);
        tile(voice, R.id.voicepack_dynamic_linear_content_ll, "86 China number").findViewById(R.id.voicepack_buyBtn).performClick();
        Login login = next(voice, Login.class);
        // The China number purchase sends Login its own page id, so after login the app returns to
        // the voice pack screen.
        assertEquals(70000015, login.getIntent().getIntExtra("page_id", 0));
        logIn(login, "amy", "amy123");

        VoicePack chosen = next(login, VoicePack.class);
        AppRun.await(() -> chosen.findViewById(R.id.voicepack_buyBtn).isShown());
        assertTrue(AppRun.texts(chosen).containsAll(List.of("86 China Number", "HK$78  HK$88")));
        chosen.findViewById(R.id.voicepack_buyBtn).performClick();
        // Buying the China number first shows a registration notice; accepting it opens CameraMenu
        // with the ID-check details attached.
        AlertDialog notice = (AlertDialog) AppRun.dialog();
        assertTrue(AppRun.texts(chosen).contains(chosen.getString(R.string.notice_registration_title)));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent kyc = AppRun.awaitNext(chosen);
        assertEquals(CameraMenu.class.getName(), kyc.getComponent().getClassName());
        assertNotNull(kyc.getSerializableExtra(Constants.KEY_KYC_INFO));

        // Other voice packs skip the notice and open the pay summary with their pack code and type
        // "voice".
        voice = category("Voice Pack", R.id.multipack_display_content_rl);
        tile(voice, R.id.voicepack_dynamic_linear_content_ll, "Local voice 500").findViewById(R.id.voicepack_buyBtn).performClick();
        PaySummary summary = next(voice, PaySummary.class);
        assertEquals("VOICE500 voice", summary.getIntent().getStringExtra("options_vascode") + " " + summary.getIntent().getStringExtra("type"));

        // With the ID check marked approved and docType removed, tapping the China number shows
        // the notice text and starts no screen.
        prefs("ClubSIM_Login").edit().putString("hkidkyc", "approved").remove("docType").apply();
        voice = category("Voice Pack", R.id.multipack_display_content_rl);
        tile(voice, R.id.voicepack_dynamic_linear_content_ll, "86 China number").findViewById(R.id.voicepack_buyBtn).performClick();
        assertTrue(AppRun.texts(voice).contains(voice.getString(R.string.notice_registration_title)));
        assertEquals(null, shadowOf(voice).getNextStartedActivity());
    }

    @Test
    public void packScreensShowTheirLastPackageAndEachNewReply() throws Exception {
        JSONArray data = backend.state.catalogue.getJSONArray("data");
        // With an empty data category the buy button stays hidden. The wait uses the scroll view
        // because the buy button never appears.
        backend.state.catalogue.put("data", new JSONArray());
        assertEquals(View.GONE, category("Data Pack", R.id.datapack_parent_sv).findViewById(R.id.datapack_buyBtn).getVisibility());
        backend.state.catalogue.put("data", data);
        // The extra package is a deep copy of the first (made through its JSON text) under a new
        // id. Its options are cut down to a changed copy of its fourth option, so the original
        // package is left unchanged.
        JSONObject more = new JSONObject(data.getJSONObject(0).toString()).put("id", "data20");
        more.put("options", new JSONArray().put(more.getJSONArray("options").getJSONObject(3)
                .put("vascode", "DATA20G").put("more", "20GB").put("normalprice", "248").put("cpprice", "198")));
        data.put(more);
        DataPack dataPack = category("Data Pack", R.id.datapack_buyBtn);
        // With two packages the screen shows the last one, the 20GB option at HK$198, and buying
        // sends that option's code.
        assertTrue(AppRun.texts(dataPack).containsAll(List.of("   20", "HK$198  HK$248")));
        dataPack.findViewById(R.id.datapack_buyBtn).performClick();
        assertEquals("DATA20G", AppRun.awaitNext(dataPack).getStringExtra("options_vascode"));

        // With the extra package removed and the first option's price changed, showPackages is fed
        // a fresh reply directly, and the screen updates to the 1GB option at HK$28.
        data.remove(1);
        data.getJSONObject(0).getJSONArray("options").getJSONObject(0).put("cpprice", "28");
        dataPack.showPackages(fetch(domain() + "?action=230&lang=eng&cat=data"));
        assertTrue(AppRun.texts(dataPack).containsAll(List.of("   1", "HK$28  HK$48")));

        GameEntertainmentPack game = category("Game Pack", R.id.multipack_display_content_rl);
        // A success reply without packages leaves the game screen with no tiles.
        game.checkMultipackage("{\"result\":\"success\",\"code\":\"0\",\"description\":\"\"}");
        assertEquals(0, ((LinearLayout) game.findViewById(R.id.combined_main_ll)).getChildCount());
    }

    @Test
    public void aGamePackIsBoughtAndPackTermsAndMorePagesAreRead() throws Exception {
        loggedIn("amy");
        backend.state.cardPaid = true;
        GameEntertainmentPack game = category("Game Pack", R.id.multipack_display_content_rl);
        // Choosing the Gold tile fills in its gifts and price on the same screen before buying.
        tile(game, R.id.combined_main_ll, "Game Pack Gold");
        assertTrue(AppRun.texts(game).containsAll(List.of("Game gifts", "100 gold coins", "A hero skin", "HK$48  HK$58")));
        // The pack's terms button opens a TNCWebview whose texts include the pack's terms.
        game.findViewById(R.id.contentTncBtn).performClick();
        assertTrue(String.join(" ", AppRun.texts(next(game, TNCWebview.class))).contains("Gifts are given once per 30 days."));
        game.findViewById(R.id.combined_buyBtn).performClick();
        Activity done = pay(next(game, PaySummary.class));
        assertTrue(AppRun.texts(done).contains("Game Pack Normal price HK$58, you paid HK$48 Valid until " + inDays(30)));

        TravelPack travel = category("Travel Pack", R.id.travelpack_main_rl);
        ((LinearLayout) travel.findViewById(R.id.travelpack_dynamic_linear_content_ll)).getChildAt(1).findViewById(R.id.travelpack_content_moreBtn).performClick();
        assertTrue(String.join(" ", AppRun.texts(next(travel, GeneralWebview.class))).contains("Europe, North America and Australia"));
    }

    @Test
    public void purchaseGatesAndTheBackendsRefusalAreShown() throws Exception {
        // Ben's second SIM is selected so that the backend refuses the purchase; the refusal's
        // text reaches Checkout_Fail and no purchase is recorded.
        loggedIn("ben");
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", "93456789").apply();
        backend.state.cardPaid = true;
        DataPack data = category("Data Pack", R.id.datapack_buyBtn);
        data.findViewById(R.id.datapack_buyBtn).performClick();
        Activity refused = pay(next(data, PaySummary.class));
        assertEquals(Checkout_Fail.class, refused.getClass());
        assertTrue(AppRun.texts(refused).contains("This SIM is not active yet."));
        assertTrue(backend.state.purchases.isEmpty());

        // Once the stored SIM list marks the SIM as DELIVERING, the app stops the purchase itself
        // with a dialog, whether started by the buy button or by openPage with the data pack page
        // id.
        prefs("ClubSIM_Login").edit().putString("mrtlist", "[{\"mrt\":\"93456789\",\"status\":\"DELIVERING\"}]").apply();
        data.findViewById(R.id.datapack_buyBtn).performClick();
        assertTrue(AppRun.texts(data).contains("Your SIM card is not activated yet."));
        AppRun.dialog().dismiss();
        data.openPage(70000050, new Bundle());
        assertTrue(AppRun.texts(data).contains("Your SIM card is not activated yet."));
        AppRun.dialog().dismiss();
        // With an empty SIM list the dialog says no SIM is under the account.
        prefs("ClubSIM_Login").edit().putString("mrtlist", "[]").apply();
        data.findViewById(R.id.datapack_buyBtn).performClick();
        assertTrue(AppRun.texts(data).contains("There is no SIM card under this account."));

        // A package whose allowpurchase is "no" shows no buy button.
        backend.state.catalogue.getJSONArray("data").getJSONObject(0).put("allowpurchase", "no");
        assertEquals(View.GONE, category("Data Pack", R.id.datapack_parent_sv).findViewById(R.id.datapack_buyBtn).getVisibility());
    }
}
