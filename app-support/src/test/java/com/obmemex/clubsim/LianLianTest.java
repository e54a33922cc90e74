/*
 * Exercises the LianLian web-view inbox for ben's SIM 93456789 against the in-process backend.
 * Setup activates that SIM, adds a current CN86 pack purchase and five messages: four to the SIM,
 * under numeric ids 7, 9 and 10 and the id "x11", plus one to the other SIM. It stores ben's
 * session, both SIMs and 93456789 as the selected SIM in prefs. The tests reach the inbox through
 * My SIM or a push to the splash, follow the page's links through fetch(), drive the download
 * listener and JS bridge, and send the reload broadcast the push service would send.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.fetch;
import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import backend.Backend;
import backend.State;

/** LianLian messages of ben's SIM 93456789 (it holds the 86 China number pack): the inbox, a push, the shared file. */
@RunWith(RobolectricTestRunner.class)
public class LianLianTest {
    /**
     * Two sender numbers: FRIEND sent ids 7, 10 and x11 to the SIM, and OTHER sent only id 9, so a
     * conversation with OTHER holds exactly one line.
     */
    static final String FRIEND = "8613800138000", OTHER = "8613900139000";
    final Application app = RuntimeEnvironment.getApplication();
    Backend backend;

    @Before
    public void benHasUnreadMessages() throws Exception {
        backend = AppRun.startBackend();
        State state = backend.state;
        state.accounts.get("ben").sims.put("93456789", "ACTIVE");
        // The pack is bought today, and its expiry is set 30 days after today.
        State.Purchase pack = new State.Purchase("93456789", "CN86", "86 China number, 30 days", "HK$78", "CC", "PAY-CN86", LocalDate.now() + " 10:00");
        pack.expiry = LocalDate.now().plusDays(30).toString();
        state.purchases.add(pack);
        state.messages.add(new State.Message("7", "93456789", FRIEND, "Ni hao"));
        state.messages.add(new State.Message("9", "93456789", OTHER, "See you at 8"));
        state.messages.add(new State.Message("10", "93456789", FRIEND, "Dinner tonight?"));
        // This message goes to the other SIM and must never appear on 93456789's pages.
        state.messages.add(new State.Message("8", "92345678", FRIEND, "To the other SIM"));
        // Its id is not numeric, which is why the push opens message 10 rather than this later
        // one.
        state.messages.add(new State.Message("x11", "93456789", FRIEND, "Not numbered"));
        prefs("ClubSIM_Login").edit().putString("sid", state.newSession("ben")).putString("mrtlist",
                "[{\"mrt\":\"92345678\",\"status\":\"ACTIVE\"},{\"mrt\":\"93456789\",\"status\":\"ACTIVE\"}]").apply();
        prefs("ClubSIM_selectedMRT").edit().putString("selectedMRT", "93456789").apply();
        // A stored banner count of zero gives the home screen built in openMySim no banners.
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "0").apply();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The sid the app holds now (the start and My SIM refresh it). */
    String sid() {
        // Read afresh on each call, because the app replaces the session while starting and in My
        // SIM, so the sid stored in setup can be stale.
        return prefs("ClubSIM_Login").getString("sid", "");
    }

    /** My SIM from the bottom menu, once its inbox button shows the unread count. */
    ActivityController<Profile> openMySim(String count) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menu_profile_tv).performClick();
        // Kept as a controller so the inbox test can pause and resume My SIM around the web view.
        ActivityController<Profile> profile = Robolectric.buildActivity(Profile.class, shadowOf(home).getNextStartedActivity()).setup();
        TextView badge = profile.get().findViewById(R.id.toolbar_badge_number);
        // The badge fills in asynchronously, so the helper waits until it is shown with the
        // expected count; "4" is the four messages addressed to 93456789.
        AppRun.await(() -> badge.isShown() && badge.getText().toString().equals(count));
        return profile;
    }

    /** The page's link whose address contains part, as the web view would follow it. */
    static String link(String url, String part) throws Exception {
        // part is quoted, so characters such as "&" and "?" match literally; the first matching
        // href is taken.
        Matcher href = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(fetch(url));
        assertTrue(href.find());
        // Relative hrefs are resolved against the page's own URL, as the web view would resolve
        // them.
        return URI.create(url).resolve(href.group(1)).toString();
    }

    /** What the push service sends when a message to the receiver arrives. */
    void reload(String receiver) {
        // Receivers are given as 852 followed by the eight-digit SIM number; the main looper is
        // idled so registered receivers run before the test checks the web view.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("lianlian_reload").putExtra("receiver", receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theInboxOpensFromMySimAndItsBadgeFollowsWhatThePageReads() throws Exception {
        ActivityController<Profile> profile = openMySim("4");
        profile.get().findViewById(R.id.toolbar_rightBtn).performClick();
        Intent inbox = shadowOf(profile.get()).getNextStartedActivity();
        // Pausing My SIM now lets the resume below re-read the stored badge count, as returning to
        // the screen would.
        profile.pause();
        LianLianWebView lianLian = AppRun.launch(inbox);
        WebView web = lianLian.findViewById(R.id.general_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The inbox URL is built from the lianlian string resource with the language code "eng",
        // the current sid and the selected SIM.
        assertEquals(app.getString(R.string.webview_url_lianlian, "eng", sid(), "93456789"), url);
        // Unread messages carry "(new)", and the page lists x11 before 10.
        assertTrue(AppRun.texts(lianLian).toString().contains("(new) " + FRIEND + ": Not numbered (new) " + FRIEND + ": Dinner tonight?"));

        // Fetching message 7's page marks it read on the backend; the bridge call then makes the
        // app ask for the count again, which drops the stored value to 1.
        fetch(link(url, "mid=7&"));
        ((JsBridge) shadowOf(web).getJavascriptInterface("lianlianAndroid")).needUpdateBadgeCount();
        AppRun.await(() -> prefs("CLUBSIM_SETTING").getInt("CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE", -1) == 1);
        lianLian.finish();
        profile.resume();
        // Resuming My SIM shows the count stored by the bridge call without another wait.
        assertEquals("1", ((TextView) profile.get().findViewById(R.id.toolbar_badge_number)).getText().toString());
    }

    @Test
    public void aPushOpensTheLastNumberedMessageToItsReceiver() throws Exception {
        Intent push = new Intent(app, SplashActivity.class).putExtra("type", "ll_msg_in")
                .putExtra("receiver", "85293456789").putExtra("sender", FRIEND);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next;
        // The splash also starts its normal next screen, so started intents are skipped until the
        // LianLianWebView one.
        do next = shadowOf(splash).getNextStartedActivity(); // the splash goes on with its start too
        while (!next.getComponent().getClassName().equals(LianLianWebView.class.getName()));
        LianLianWebView lianLian = AppRun.launch(next);
        WebView web = lianLian.findViewById(R.id.general_webview);
        // The URL is only loaded once the activity has its session, so the test waits for it
        // instead of reading it at once.
        AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The sid is taken from the URL itself since a new session may have been issued; "10" is
        // the highest numeric id from FRIEND to this SIM.
        assertEquals(app.getString(R.string.webview_url_lianlian_sp_msg, "eng", Uri.parse(url).getQueryParameter("sid"), "10", FRIEND), url);
        // The opened conversation shows FRIEND's three messages in the order 7, 10, x11.
        assertTrue(AppRun.texts(lianLian).toString().contains(FRIEND + ": Ni hao " + FRIEND + ": Dinner tonight? " + FRIEND + ": Not numbered"));

        LianLianWebView closed = AppRun.launch(next);
        // Back finishes this second instance; the wait below checks that its page load still sets
        // a URL on the finishing activity's web view.
        closed.onBackPressed();
        assertTrue(closed.isFinishing());
        AppRun.await(() -> shadowOf((WebView) closed.findViewById(R.id.general_webview)).getLastLoadedUrl() != null);
    }

    @Test
    public void theConversationIsSharedAsAZipAndThePageReloadsForItsReceiver() throws Exception {
        openMySim("4").get().findViewById(R.id.toolbar_rightBtn).performClick();
        // My SIM started the inbox, so the intent is taken from the application's list of started
        // activities.
        LianLianWebView lianLian = AppRun.launch(shadowOf(app).getNextStartedActivity());
        WebView web = lianLian.findViewById(R.id.general_webview);
        // Message 9's page links the conversation as a data: URL, which then goes to the download
        // listener like a real download.
        String file = link(link(shadowOf(web).getLastLoadedUrl(), "mid=9&"), "data:");

        // Without storage permission the first download only requests WRITE_EXTERNAL_STORAGE; it
        // is repeated after the grant.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/zip", file.length());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(lianLian).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/zip", file.length());
        // The share goes out as a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(lianLian).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is exposed through the app's own content provider authority, not as a file path.
        assertEquals("com.obmemex.clubsim.provider", shared.getAuthority());
        try (ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream(shared))) {
            assertEquals("conversation.txt", zip.getNextEntry().getName());
            // The zip's single text entry has one line for message 9, in the form "sender >
            // receiver: text".
            assertEquals(OTHER + " > 93456789: See you at 8\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }

        reload("85292345678");
        // A push for the other SIM leaves the page as it was: the last URL is still the inbox.
        assertEquals(app.getString(R.string.webview_url_lianlian, "eng", sid(), "93456789"), shadowOf(web).getLastLoadedUrl());
        reload("85293456789");
        // A push for the shown SIM reloads the page in place through JavaScript instead of loading
        // a new URL.
        assertEquals("javascript:pageReload()", shadowOf(web).getLastLoadedUrl());

        String inbox = app.getString(R.string.webview_url_lianlian, "eng", sid(), "93456789");
        // This inbox is opened straight from an intent with a type and a target_url, not through
        // My SIM.
        LianLianWebView noEntry = AppRun.launch(new Intent(app, LianLianWebView.class).putExtra("type", "LIANLIAN").putExtra("target_url", inbox));
        WebView page = noEntry.findViewById(R.id.general_webview);
        shadowOf(page).getDownloadListener().onDownloadStart(file, "", "", "application/zip", file.length());
        // Sharing works the same way on this screen.
        assertEquals("application/zip", ((Intent) shadowOf(noEntry).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        reload("85293456789");
        // Here the reload broadcast does not call pageReload, so the inbox URL stays the last one
        // loaded.
        assertEquals(inbox, shadowOf(page).getLastLoadedUrl());
    }
}
