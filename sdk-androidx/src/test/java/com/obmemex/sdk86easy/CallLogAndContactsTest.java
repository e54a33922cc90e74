/*
 * Robolectric tests that drive the call log, the dial pad and the contact picker through their
 * real views. Calls are written straight into the call log's Realm, and contacts go into a content
 * provider the way a contacts app writes them. Each test signs in, opens a screen through the sdk
 * facade and picks up the started FragmentHolder or CallActivity with started(). Then it taps
 * rows, tabs and buttons and reads back the texts each list row shows. pass and await let posted
 * and background work run before the next check, and expect checks the events the host app
 * received, in order.
 */
package com.obmemex.sdk86easy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.Linphone.SipCall;
import com.obmemex.sdk86easy.activity.CallActivity;
import com.obmemex.sdk86easy.activity.CallScreenFrag;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.MissCallIntentActivity;
import com.obmemex.sdk86easy.activity.components.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import contacts.ContactsProvider;
import io.realm.Realm;
import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogAndContactsTest extends SdkTestSupport {

    /**
     * Writes one call-log row dated minutesAgo minutes before now, with region China and a fixed
     * one-minute duration. The lists show the newest row first, so a smaller minutesAgo puts a row
     * higher.
     */
    private void logged(String number, String type, long minutesAgo) {
        sdk.initRealmForCallLog().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // createObject has to run inside the transaction. At 60000 ms a minute, minutesAgo
                // 20 dates the call 1,200,000 ms back.
                realm.createObject(CallLogData.class).setCallLogData(number, "China", type,
                        new Date(System.currentTimeMillis() - minutesAgo * 60000), "00:01:00");
            }
        });
    }

    /**
     * A contact as a phone's contacts app writes it: a raw contact, its name and its numbers.
     */
    private void contact(String name, String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> rows = new ArrayList<>();
        // The raw contact goes first, because each later row points at it by back reference 0, the
        // index of this operation in the batch. It is inserted with no account type.
        rows.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).build());
        // A null name is allowed here. The picker then shows that contact's name as an empty
        // string, as the contacts test expects.
        rows.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        for (String number : numbers) {
            rows.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        // The batch is applied to the contacts authority in one call. Later steps rely on this
        // write reaching the contacts observer of an open screen.
        app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, rows);
    }

    @Test
    public void theCallLogListsAllOrMissedDeletesRedialsAndRefillsTheLastNumber() throws Exception {
        signIn(app, CN, "csl", "en");
        // Four calls made 30, 20, 10 and 5 minutes ago. With no contacts saved, each row shows its
        // number, newest first, and only the misscall appears under the second tab.
        logged("13800138001", "outcall", 30);
        logged("8613900139000", "misscall", 20);
        logged("13700137000", "outcall", 10);
        logged("13600136000", "incall", 5);
        sdk.showCallLog("en");
        FragmentHolder log = started(FragmentHolder.class);
        RecyclerView rows = log.findViewById(R.id.calllog_recyclerview);
        assertEquals(Arrays.asList("13600136000", "13700137000", "8613900139000", "13800138001"), texts(rows, R.id.numberOrNameText));
        ViewGroup tabs = log.findViewById(R.id.segment);
        // Child 1 of the segment row is the missed tab and child 0 is the tab showing all calls.
        tabs.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("8613900139000"), texts(rows, R.id.numberOrNameText));

        tabs.getChildAt(0).performClick();
        // In edit mode, tapping a row ticks it instead of opening the dial pad.
        log.findViewById(R.id.editBtn).performClick();
        texts(rows, R.id.numberOrNameText);
        // In the full list, row 0 is 13600136000 and row 2 is 8613900139000. Deleting those two
        // leaves the other two in the same order.
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        log.findViewById(R.id.editCallLog_delete).performClick();
        assertEquals(Arrays.asList("13700137000", "13800138001"), texts(rows, R.id.numberOrNameText));

        // Out of edit mode, tapping row 1 (13800138001) opens the dial pad with that number.
        // pass(100) lets the switch run.
        rows.getChildAt(1).performClick();
        pass(100);
        EditText number = log.findViewById(R.id.callNumber);
        assertEquals("13800138001", number.getText().toString());
        // With the number field empty, the call button fills in the last number dialled instead of
        // calling. That is the newest outcall, 13700137000, not the row just tapped.
        number.setText("");
        log.findViewById(R.id.callBtn).performClick();
        assertEquals("13700137000", number.getText().toString());
    }

    @Test
    public void aTickedEntryScrolledAwayLeavesNoTickOnTheEntriesShownInItsRow() throws Exception {
        signIn(app, CN, "csl", "en");
        // Forty outcalls one minute apart, numbered 13800138000 to 13800138039, so row 0 is the
        // newest.
        for (int i = 0; i < 40; i++) logged("138001" + (38000 + i), "outcall", i);
        sdk.showCallLog("en");
        FragmentHolder log = started(FragmentHolder.class);
        RecyclerView rows = log.findViewById(R.id.calllog_recyclerview);
        log.findViewById(R.id.editBtn).performClick();
        texts(rows, R.id.numberOrNameText);
        // The top row is ticked, then the list scrolls eight row heights, so views once showing it
        // are reused for other entries.
        rows.getChildAt(0).performClick();
        for (int step = 0; step < 8; step++) {
            rows.scrollBy(0, rows.getChildAt(0).getHeight());
            texts(rows, R.id.numberOrNameText);
        }
        // Each row now on screen must be unticked, since a reused view must not keep the tick of
        // the entry it showed before. Each row is then ticked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertFalse(((CheckBox) rows.getChildAt(i).findViewById(R.id.selectImage)).isChecked());
            rows.getChildAt(i).performClick();
        }
        // The rows on screen plus the first one, now scrolled away. Deleting must remove exactly
        // these from Realm.
        int ticked = rows.getChildCount() + 1;
        log.findViewById(R.id.editCallLog_delete).performClick();
        assertEquals(40 - ticked, sdk.initRealmForCallLog().where(CallLogData.class).findAll().size());
    }

    @Test
    public void aCallEndedBeforeAnyCallScreenIsLoggedAndNotifiedAsMissed() throws Exception {
        signIn(app, CN, "clubsim", "en");
        CallScreenFrag.callingTimer = null; // no call screen yet in this process
        // A finished incoming SipCall with no call screen ever opened must be logged as a misscall
        // lasting 00:00:00 and counted once. pass(100) lets that run.
        FragmentHolder.createRealmObject(app, new SipCall("8613900139000", "", "IncomingCall"));
        pass(100);
        CallLogData logged = sdk.initRealmForCallLog().where(CallLogData.class).findAll().get(0);
        // Number, type and duration are joined so that one assertion checks all three.
        assertEquals("8613900139000 misscall 00:00:00", logged.realmGet$number() + " " + logged.realmGet$type() + " " + logged.realmGet$duration());
        assertEquals(1, sdk.getMissCallNum());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theDialledNumberKeepsItsSizeOnADenseScreen() throws Exception {
        signIn(app, CN, "csl", "en");
        sdk.makeCall("", "en");
        EditText number = started(FragmentHolder.class).findViewById(R.id.callNumber);
        View screen = number.getRootView();
        // The whole screen is measured and laid out at 1080×1920 before typing, so sizing done on
        // layout or on a text change has a real width to work with.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        number.setText("138");
        assertEquals("28sp at density 3", 84, number.getTextSize(), 0.01);
    }

    @Test
    public void aDeclinedPushedCallIsNotifiedAsMissedAndItsTapOpensTheCallLog() throws Exception {
        signIn(app, CN, "clubsim", "en");
        // call-9 is added to the server state, whose declinedCalls list is checked after the
        // decline.
        Servers.calls.add("call-9");
        // A NEWCALL push opens the ringing screen. Ending it there, before answering, declines the
        // call.
        sdk.inComingCall("NEWCALL", "call-9", "8613900139000", CN, "5", "en");
        CallActivity call = started(CallActivity.class);
        call.findViewById(R.id.endCallBtn).performClick();
        // The decline and the missed count both happen in the background, so each is awaited
        // rather than asserted at once.
        await("the decline at XSI", () -> Servers.declinedCalls.contains("call-9"));
        await("the missed call counted", () -> sdk.getMissCallNum() == 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You missed a call from: 8613900139000", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification tap is replayed by starting MissCallIntentActivity with the intent
        // saved in its PendingIntent. That must open the call log, reset the missed count to 0 and
        // clear the notification.
        Robolectric.buildActivity(MissCallIntentActivity.class, shadowOf(missed.contentIntent).getSavedIntent()).setup();
        FragmentHolder log = started(FragmentHolder.class);
        assertEquals(0, sdk.getMissCallNum());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(Collections.singletonList("8613900139000"), texts(log.findViewById(R.id.calllog_recyclerview), R.id.numberOrNameText));
    }

    @Test
    public void theDevicesContactsAreListedSearchedPickedAndNameTheCall() throws Exception {
        // The test provider is registered under the real contacts authority, so the app's queries
        // and the contact() writes both reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contact("Li Lei", "138 0013 8001");
        contact("Han Meimei", "+86 139 0013 9000", "021 5555 1234");
        contact(null, "136 0013 6000");
        signIn(app, CN, "csl", "en");
        sdk.makeCall("", "en");
        FragmentHolder holder = started(FragmentHolder.class);
        holder.findViewById(R.id.contactBtn).performClick();
        pass(100);
        RecyclerView list = holder.findViewById(R.id.contact_recyclerview);
        // There is one row per contact, not per number. The nameless contact sorts first as an
        // empty name, and the rest follow by name.
        assertEquals(Arrays.asList("", "Han Meimei", "Li Lei"), texts(list, R.id.contact_name));
        // A contact added while the picker is open must reach the list through the contacts
        // observer. pass(100) lets the reload and the posted UI update run.
        contact("Wang Fang", "137 0013 7000");
        pass(100);
        assertEquals(Arrays.asList("", "Han Meimei", "Li Lei", "Wang Fang"), texts(list, R.id.contact_name));
        SearchView search = holder.findViewById(R.id.contact_searchview);
        // Names match case-insensitively, and digits match inside numbers as written: "6000" finds
        // only the nameless contact and "8001" finds only Li Lei.
        search.setQuery("han", false);
        assertEquals(Collections.singletonList("Han Meimei"), texts(list, R.id.contact_name));
        search.setQuery("6000", false);
        assertEquals(Collections.singletonList(""), texts(list, R.id.contact_name));
        search.setQuery("8001", false);
        assertEquals(Collections.singletonList("Li Lei"), texts(list, R.id.contact_name));

        // Tapping the contact's header opens a nested list of its numbers.
        list.getChildAt(0).findViewById(R.id.contact_rl).performClick();
        texts(list, R.id.contact_name);
        RecyclerView numbers = list.getChildAt(0).findViewById(R.id.contactitem_recyclerview);
        assertEquals(Collections.singletonList("138 0013 8001"), texts(numbers, R.id.contact_item_text));
        // Picking a number fills the dial pad with it exactly as saved, spaces kept.
        numbers.getChildAt(0).findViewById(R.id.contactPhone_layout).performClick();
        pass(100);
        assertEquals("138 0013 8001", ((EditText) holder.findViewById(R.id.callNumber)).getText().toString());

        holder.findViewById(R.id.callBtn).performClick();
        CallActivity call = started(CallActivity.class);
        // Because the number belongs to a contact, the call screen shows the contact's name.
        assertEquals("Li Lei", ((TextView) call.findViewById(R.id.callingName)).getText().toString());
        call.findViewById(R.id.endCallBtn).performClick();
        await("the hang-up", call::isFinishing);
        // pass(300) lets the call-log row be written after the hang-up, before the log is opened.
        pass(300);
        sdk.showCallLog("en");
        FragmentHolder log = started(FragmentHolder.class);
        RecyclerView rows = log.findViewById(R.id.calllog_recyclerview);
        assertEquals(Collections.singletonList("Li Lei"), texts(rows, R.id.numberOrNameText));

        // A contact saved while the missed calls are shown names them there.
        logged("13500135000", "misscall", 0);
        ((ViewGroup) log.findViewById(R.id.segment)).getChildAt(1).performClick();
        assertEquals(Collections.singletonList("13500135000"), texts(rows, R.id.numberOrNameText));
        // The contact's number has spaces and the logged one has none, yet the missed row must
        // still pick up the new name.
        contact("Zhao Min", "135 0013 5000");
        pass(100);
        assertEquals(Collections.singletonList("Zhao Min"), texts(rows, R.id.numberOrNameText));
    }

    @Test
    public void myNumberIsCopiedAndTheHeaderButtonsReachTheHost() throws Exception {
        // A number with its 86 prefix. The first clipboard choice copies it without 86 and the
        // second copies it in full.
        String me = "8613586123456";
        // The user is added to the server state before signing in as that number.
        Servers.addUser(HK, me, SESSION, 10);
        signIn(app, me, "csl", "en");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        sdk.showCallLog("en");
        FragmentHolder log = started(FragmentHolder.class);
        // A long press on the number opens the copy dialog, and each choice is read back from the
        // clipboard.
        log.findViewById(R.id.userPhoneNumGroup).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clipboardFirstSelection).performClick();
        assertEquals("13586123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        log.findViewById(R.id.userPhoneNumGroup).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clipboardSecondSelection).performClick();
        assertEquals(me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        log.findViewById(R.id.settingBtn).performClick();
        // The settings button finishes the call log screen.
        assertTrue(log.isFinishing());
        sdk.showCallLog("en");
        started(FragmentHolder.class).findViewById(R.id.smsSegment).performClick();
        sdk.showCallLog("en");
        started(FragmentHolder.class).findViewById(R.id.navOptionBtn).performClick();
        sdk.makeCall("", "en");
        started(FragmentHolder.class).findViewById(R.id.settingBtn_dialPad).performClick();
        // The host must have received the four header and dial pad buttons' events in the order
        // they were tapped.
        expect("setting", "sms", "home", "setting");
    }
}
