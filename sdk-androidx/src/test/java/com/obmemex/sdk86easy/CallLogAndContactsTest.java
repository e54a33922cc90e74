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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.activity.CallActivity;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.MissCallIntentActivity;
import com.obmemex.sdk86easy.activity.components.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import contacts.ContactsProvider;
import io.realm.Realm;
import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogAndContactsTest extends SdkTestSupport {

    private void logged(String number, String type, long minutesAgo) {
        sdk.initRealmForCallLog().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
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
        rows.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).build());
        rows.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        for (String number : numbers) {
            rows.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, rows);
    }

    @Test
    public void theCallLogListsAllOrMissedDeletesRedialsAndRefillsTheLastNumber() throws Exception {
        signIn(app, CN, "csl", "en");
        logged("13800138001", "outcall", 30);
        logged("8613900139000", "misscall", 20);
        logged("13700137000", "outcall", 10);
        logged("13600136000", "incall", 5);
        sdk.showCallLog("en");
        FragmentHolder log = started(FragmentHolder.class);
        RecyclerView rows = log.findViewById(R.id.calllog_recyclerview);
        assertEquals(Arrays.asList("13600136000", "13700137000", "8613900139000", "13800138001"), texts(rows, R.id.numberOrNameText));
        ViewGroup tabs = log.findViewById(R.id.segment);
        tabs.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("8613900139000"), texts(rows, R.id.numberOrNameText));

        tabs.getChildAt(0).performClick();
        log.findViewById(R.id.editBtn).performClick();
        texts(rows, R.id.numberOrNameText);
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        log.findViewById(R.id.editCallLog_delete).performClick();
        assertEquals(Arrays.asList("13700137000", "13800138001"), texts(rows, R.id.numberOrNameText));

        rows.getChildAt(1).performClick();
        pass(100);
        EditText number = log.findViewById(R.id.callNumber);
        assertEquals("13800138001", number.getText().toString());
        number.setText("");
        log.findViewById(R.id.callBtn).performClick();
        assertEquals("13700137000", number.getText().toString());
    }

    @Test
    public void aDeclinedPushedCallIsNotifiedAsMissedAndItsTapOpensTheCallLog() throws Exception {
        signIn(app, CN, "clubsim", "en");
        Servers.calls.add("call-9");
        sdk.inComingCall("NEWCALL", "call-9", "8613900139000", CN, "5", "en");
        CallActivity call = started(CallActivity.class);
        call.findViewById(R.id.endCallBtn).performClick();
        await("the decline at XSI", () -> Servers.declinedCalls.contains("call-9"));
        await("the missed call counted", () -> sdk.getMissCallNum() == 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You missed a call from: 8613900139000", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Robolectric.buildActivity(MissCallIntentActivity.class, shadowOf(missed.contentIntent).getSavedIntent()).setup();
        FragmentHolder log = started(FragmentHolder.class);
        assertEquals(0, sdk.getMissCallNum());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(Collections.singletonList("8613900139000"), texts(log.findViewById(R.id.calllog_recyclerview), R.id.numberOrNameText));
    }

    @Test
    public void theDevicesContactsAreListedSearchedPickedAndNameTheCall() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contact("Li Lei", "138 0013 8001");
        contact("Han Meimei", "+86 139 0013 9000", "021 5555 1234");
        signIn(app, CN, "csl", "en");
        sdk.makeCall("", "en");
        FragmentHolder holder = started(FragmentHolder.class);
        holder.findViewById(R.id.contactBtn).performClick();
        pass(100);
        RecyclerView list = holder.findViewById(R.id.contact_recyclerview);
        assertEquals(Arrays.asList("Han Meimei", "Li Lei"), texts(list, R.id.contact_name));
        contact("Wang Fang", "137 0013 7000");
        pass(100);
        assertEquals(Arrays.asList("Han Meimei", "Li Lei", "Wang Fang"), texts(list, R.id.contact_name));
        SearchView search = holder.findViewById(R.id.contact_searchview);
        search.setQuery("han", false);
        assertEquals(Collections.singletonList("Han Meimei"), texts(list, R.id.contact_name));
        search.setQuery("8001", false);
        assertEquals(Collections.singletonList("Li Lei"), texts(list, R.id.contact_name));

        list.getChildAt(0).findViewById(R.id.contact_rl).performClick();
        texts(list, R.id.contact_name);
        RecyclerView numbers = list.getChildAt(0).findViewById(R.id.contactitem_recyclerview);
        assertEquals(Collections.singletonList("138 0013 8001"), texts(numbers, R.id.contact_item_text));
        numbers.getChildAt(0).findViewById(R.id.contactPhone_layout).performClick();
        pass(100);
        assertEquals("138 0013 8001", ((EditText) holder.findViewById(R.id.callNumber)).getText().toString());

        holder.findViewById(R.id.callBtn).performClick();
        CallActivity call = started(CallActivity.class);
        assertEquals("Li Lei", ((TextView) call.findViewById(R.id.callingName)).getText().toString());
        call.findViewById(R.id.endCallBtn).performClick();
        await("the hang-up", call::isFinishing);
        pass(300);
        sdk.showCallLog("en");
        assertEquals(Collections.singletonList("Li Lei"), texts(started(FragmentHolder.class).findViewById(R.id.calllog_recyclerview), R.id.numberOrNameText));
    }

    @Test
    public void myNumberIsCopiedAndTheHeaderButtonsReachTheHost() throws Exception {
        String me = "8613586123456";
        Servers.addUser(HK, me, SESSION, 10);
        signIn(app, me, "csl", "en");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        sdk.showCallLog("en");
        FragmentHolder log = started(FragmentHolder.class);
        log.findViewById(R.id.userPhoneNumGroup).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clipboardFirstSelection).performClick();
        assertEquals("13586123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        log.findViewById(R.id.userPhoneNumGroup).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clipboardSecondSelection).performClick();
        assertEquals(me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        log.findViewById(R.id.settingBtn).performClick();
        assertTrue(log.isFinishing());
        sdk.showCallLog("en");
        started(FragmentHolder.class).findViewById(R.id.smsSegment).performClick();
        sdk.showCallLog("en");
        started(FragmentHolder.class).findViewById(R.id.navOptionBtn).performClick();
        sdk.makeCall("", "en");
        started(FragmentHolder.class).findViewById(R.id.settingBtn_dialPad).performClick();
        expect("setting", "sms", "home", "setting");
    }
}
