/*
 * Drives the CNY e-card campaign screens against the in-process backend: reaching CNYMain from a
 * store banner through Login and the ID check gate, sending cards within and beyond the free
 * quota, and refusing bad recipients. Before each test a fresh backend starts and fake phone
 * contacts are installed; after it, the TapNgoPaid flag is reset and the backend stops. The
 * helpers open CNYMain on a stored session, add recipients by typing or by picking a contact, and
 * send. Each helper returns the dialog message or the review total, so tests assert on what the
 * user sees and then check the orders and quota the backend recorded.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapngo.sdk.TapNgoPaid;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class CnyTest {
    /**
     * Fresh for each test; its state is where the tests read sessions, orders (cnyOrders),
     * per-user quota (cnyQuota) and banners.
     */
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppRun.startBackend();
        // Installs the contact rows that pickContact selects by index; row 0 becomes "Chris Lee
        // 61234567" in the sent order, and row 2 holds a number the app refuses.
        PhoneContacts.install();
    }

    @After
    public void stopBackend() {
        // TapNgoPaid is set through a static call, so the paid setting from one test would
        // otherwise carry into the next.
        TapNgoPaid.set(false);
        backend.stop();
    }

    /** Amy's session as Login stores it, with her ID check approved. */
    CNYMain openCnyMainAsAmy() throws Exception {
        // The sid comes from backend.state.newSession, so the backend accepts it. The mrtlist
        // holds the user's own number 91234567, which the refusal test types as "+852 9123 4567".
        // Setting hkidkyc to APPROVED passes the ID-check gate that the banner test shows closed.
        prefs("ClubSIM_Login").edit().putString("sid", backend.state.newSession("amy")).putString("name", "Amy Chan")
                .putString("mrtlist", "[{\"mrt\":\"91234567\",\"status\":\"ACTIVE\"}]").putString("hkidkyc", "APPROVED").apply();
        CNYMain main = Robolectric.buildActivity(CNYMain.class).setup().get();
        // Waits for the card picker's adapter and for freeQuota to load from the backend. Until
        // both are in, picking a card or pricing the order would run without data; freeQuota stays
        // above zero even when a test sets the quota to 1.
        AppRun.await(() -> ((DiscreteScrollView) main.findViewById(R.id.item_picker)).getAdapter() != null && main.freeQuota > 0);
        ((EditText) main.findViewById(R.id.senderMsg_et)).setText("Happy New Year!");
        return main;
    }

    /** Types a recipient into the app's dialog; returns the message it shows, or "" when it took the number. */
    String type(CNYMain main, String name, String phone) {
        main.findViewById(R.id.addRecipientManullyBtn).performClick();
        AlertDialog box = (AlertDialog) AppRun.dialog();
        // The recipient dialog's custom view is a LinearLayout whose first child is the name field
        // and whose second is the phone field.
        LinearLayout fields = (LinearLayout) shadowOf(box).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(phone);
        // The positive button runs the app's validation; a refusal shows as a second dialog, which
        // message() reads.
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message();
    }

    /** Picks a phone row in the contacts app the screen opens. */
    String pickContact(CNYMain main, int row) {
        main.findViewById(R.id.addRecipientBtn).performClick();
        // This button starts an ACTION_PICK activity rather than showing a dialog, so the result
        // is fed back directly instead of driving a contacts app.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning RESULT_OK with the row's content URI is what choosing that contact would
        // deliver to the screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneContacts.picked(row)));
        return message();
    }

    /** The message of the dialog the screen shows (then closed), or "" when none shows. */
    static String message() {
        // Idles the main looper first so that a dialog posted by the click is showing before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        if (AppRun.dialog() == null) return "";
        String text = ((TextView) AppRun.dialog().findViewById(android.R.id.message)).getText().toString();
        // Dismissing matters because AppRun.dialog() returns the latest showing dialog; left open,
        // this one would be read again as the next helper's message.
        AppRun.dialog().dismiss();
        return text;
    }

    /** Continue to the review, then Send and confirm; returns the total the review showed. */
    String send(CNYMain main) {
        main.findViewById(R.id.continueBtn).performClick();
        // The total is read from the review before checkout, because checking out moves the flow
        // on to CNYCheckout.
        String total = ((TextView) main.findViewById(R.id.totalPriceTV)).getText().toString();
        main.findViewById(R.id.checkoutBtn).performClick();
        ((android.support.v7.app.AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return total;
    }

    List<String> recipients(State.CnyOrder order) {
        List<String> numbers = new java.util.ArrayList<>();
        // Each recipient is a pair {name, number}, joined as "name number". For example, the typed
        // "9876 5432" is stored as "Eve 98765432", so spaces are stripped before sending.
        for (String[] recipient : order.recipients) numbers.add(recipient[0] + " " + recipient[1]);
        return numbers;
    }

    @Test
    public void theStoreBannerOpensTheCampaignThroughLoginAndOnlyAnEligibleUserGetsTheCards() throws Exception {
        // Accepting the terms in prefs lets the splash go straight on to the home screen.
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        String launch = RuntimeEnvironment.getApplication().getString(R.string.cny_launch_url);
        // The campaign banner's link is the app's own launch URL plus "?src=banner", so tapping it
        // must open CNYFirstPage.
        backend.state.banners.add(new State.Banner(0xFFC62828, "CNY e-cards", "新春電子賀卡", launch + "?src=banner"));
        MainActivity home = AppRun.launch(AppRun.awaitNext(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // The test waits until the image for banner index 2, the page it selects next, is cached
        // in prefs.
        AppRun.await(() -> !prefs("ClubSIM_BANNER").getString("banner_image#2", "").isEmpty());
        // Advances the main looper clock by a second so that delayed tasks posted during the home
        // screen's setup run before the pager is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager banners = home.findViewById(R.id.banner_viewpager);
        banners.setCurrentItem(2, false);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 40 ms apart form a tap, not a swipe, so the pager
        // treats it as a click on the current banner.
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 40, 40, 0));
        CNYFirstPage first = AppRun.launch(AppRun.awaitNext(home));

        first.findViewById(R.id.cny_firstpage_startBtn).performClick();
        Intent login = shadowOf(first).getNextStartedActivity();
        // Starting without a session sends the user to Login, carrying this page_id.
        assertEquals(70000064, login.getIntExtra("page_id", 0));
        Login loginScreen = AppRun.launch(login);
        ((EditText) loginScreen.findViewById(R.id.login_id_et)).setText("amy");
        ((EditText) loginScreen.findViewById(R.id.login_pw_et)).setText("amy123");
        loginScreen.findViewById(R.id.loginBtn).performClick();
        // After a successful login, Login returns to CNYFirstPage rather than going on to CNYMain.
        CNYFirstPage back = AppRun.launch(AppRun.awaitNext(loginScreen));

        back.findViewById(R.id.cny_firstpage_startBtn).performClick();
        AppRun.await(() -> AppRun.dialog() != null);
        // The prefs still lack hkidkyc, so the start button stops at the HKID dialog instead of
        // opening CNYMain.
        assertTrue(AppRun.texts(back).contains("Please verify your HKID first to join the campaign."));
        AppRun.dialog().dismiss();

        // The approval is written to prefs, where openCnyMainAsAmy also puts it, and the next
        // click then opens CNYMain.
        prefs("ClubSIM_Login").edit().putString("hkidkyc", "APPROVED").apply();
        back.findViewById(R.id.cny_firstpage_startBtn).performClick();
        assertEquals(CNYMain.class.getName(), AppRun.awaitNext(back).getComponent().getClassName());
    }

    @Test
    public void cardsToAContactAndATypedNumberWithinTheFreeQuotaAreSentAndUseItUp() throws Exception {
        CNYMain main = openCnyMainAsAmy();
        DiscreteScrollView picker = main.findViewById(R.id.item_picker);
        // Position 1 in the picker is sent as cardId "2", as the order assertion below checks.
        picker.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", pickContact(main, 0));
        assertEquals("", type(main, "Eve", "9876 5432"));

        // Both recipients fall within the free quota, so the review total is HK$0.
        assertEquals("Total: HK$0", send(main));
        CNYCheckout result = AppRun.launch(AppRun.awaitNext(main));
        assertTrue(AppRun.texts(result).contains("Thank you for your purchase."));
        State.CnyOrder order = backend.state.cnyOrders.get(0);
        assertEquals("2", order.cardId);
        assertEquals("Happy New Year!", order.message);
        assertEquals(Arrays.asList("Chris Lee 61234567", "Eve 98765432"), recipients(order));
        // Two cards were sent, and the backend's remaining quota for amy is 1.
        assertEquals(1, (int) backend.state.cnyQuota.get("amy"));
    }

    @Test
    public void cardsBeyondTheFreeQuotaArePaidWithTapAndGoAndAnUnpaidPaymentFails() throws Exception {
        // A quota of 1 with two recipients leaves one paid card, priced at HK$50.
        backend.state.cnyQuota.put("amy", 1);
        CNYMain main = openCnyMainAsAmy();
        pickContact(main, 0);
        pickContact(main, 1);
        assertEquals("Total: HK$50", send(main));
        CNYCheckout failed = AppRun.launch(AppRun.awaitNext(main));
        // With TapNgoPaid false the payment comes back unpaid; the order is recorded as FAILED and
        // the quota stays at 1.
        assertTrue(AppRun.texts(failed).contains("Payment failed: (UNPAID)"));
        assertEquals("FAILED", backend.state.cnyOrders.get(0).status);
        assertEquals(1, (int) backend.state.cnyQuota.get("amy"));

        // A new CNYMain is opened because the first one has moved on to checkout; this time the
        // second order is recorded as PAID, price 50, and uses up the quota.
        TapNgoPaid.set(true);
        CNYMain again = openCnyMainAsAmy();
        pickContact(again, 0);
        pickContact(again, 1);
        send(again);
        CNYCheckout paid = AppRun.launch(AppRun.awaitNext(again));
        State.CnyOrder order = backend.state.cnyOrders.get(1);
        assertEquals("PAID", order.status);
        assertEquals(50, order.price);
        assertTrue(AppRun.texts(paid).contains("Thank you for your purchase. Reference number: " + order.tradeNo));
        assertEquals(0, (int) backend.state.cnyQuota.get("amy"));
    }

    @Test
    public void aMissingNameOrNumberAnInvalidOneTheUsersOwnOrOneAlreadyAddedIsRefused() throws Exception {
        CNYMain main = openCnyMainAsAmy();
        // The checks run from the missing name and missing number through malformed numbers to the
        // user's own and a duplicate. A dismissed refusal adds nothing, so only the one valid
        // entry ends up in the list.
        assertEquals(main.getString(R.string.cny_error_empty_recipient), type(main, "", "98765432"));
        assertEquals(main.getString(R.string.cny_error_invalid_phoneNum), type(main, "Eve", ""));
        // An eight-digit number beginning with 2 is refused, as is a seven-digit one on the next
        // line.
        assertEquals(main.getString(R.string.cny_error_invalid_phoneNum), type(main, "Eve", "2123 4567"));
        assertEquals(main.getString(R.string.cny_error_invalid_phoneNum), type(main, "Eve", "9876543"));
        assertEquals(main.getString(R.string.cny_error_invalid_phoneNum), pickContact(main, 2));
        // The +852 prefix and the spaces are removed before comparing, so this matches the user's
        // own 91234567.
        assertEquals(main.getString(R.string.cny_duplicate_yourself_recipient), type(main, "Me", "+852 9123 4567"));
        assertEquals("", type(main, "Eve", "98765432"));
        // A no-break space between the digits still normalizes to 98765432, so the number is
        // caught as already added.
        assertEquals(main.getString(R.string.cny_duplicate_recipient), type(main, "Eve again", "9876\u00A05432"));

        ((EditText) main.findViewById(R.id.senderMsg_et)).setText("");
        main.findViewById(R.id.continueBtn).performClick();
        assertEquals(main.getString(R.string.cny_error_empty_message), message());
        // Only the single valid recipient typed earlier is in the adapter after all the refusals.
        assertEquals(1, main.recipientAdapter.getDataList().size());
    }
}
