/*
 * Robolectric tests of whole calls: outgoing calls from the dial pad, pushed incoming calls,
 * direct SIP calls while registered, in-call controls, credit charging and error dialogs. The
 * tests reach the Linphone core through InitLinphone and check what it holds: its calls, their
 * stream state, mute, speaker and DTMF. They also read the call screen's views. dial() is the
 * shared path for an outgoing call: it opens the dial pad, taps call and waits for the call timer.
 * Servers, account and FarEnd hold the far side's state, and await and pass let SIP-thread and
 * posted work finish before each check.
 */
package com.obmemex.sdk86easy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmemex.sdk86easy.Linphone.CallStateValue;
import com.obmemex.sdk86easy.Linphone.ForegroundSipService;
import com.obmemex.sdk86easy.Linphone.InitLinphone;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;
import com.obmemex.sdk86easy.activity.AlertDialogActivity;
import com.obmemex.sdk86easy.activity.CallActivity;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.components.CallLogData;
import com.obmemex.sdk86easy.activity.components.SipRegAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.FarEnd;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsTest extends SdkTestSupport {

    /**
     * This can be null before Linphone has started, which streaming() allows for.
     */
    private static LinphoneCore core() {
        return InitLinphone.instance().getLinphoneCore();
    }

    /**
     * True when some call in the core has running streams with the given user name. A null core
     * counts as having no calls.
     */
    private static boolean streaming(String user) {
        LinphoneCore core = core();
        for (LinphoneCall call : core == null ? new LinphoneCall[0] : core.getCalls()) {
            if (call.getState() == LinphoneCall.State.StreamsRunning && call.getRemoteAddress().getUserName().equals(user)) return true;
        }
        return false;
    }

    private String text(CallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    /**
     * Returns once the call timer is visible, which these tests treat as the call being connected.
     */
    private CallActivity dial(String number) throws InterruptedException {
        sdk.makeCall(number, "en");
        started(FragmentHolder.class).findViewById(R.id.callBtn).performClick();
        CallActivity call = started(CallActivity.class);
        await("the call connected", () -> call.findViewById(R.id.callingTimer).getVisibility() == View.VISIBLE);
        return call;
    }

    @Test
    public void aChinaNumberIsCalledChargedEachPeriodAndHungUpWhenTheCreditRunsOut() throws Exception {
        // The account starts with 2 credit and a period of 1.
        account.credit = 2;
        account.creditDuration = 1;
        signIn(app, CN, "csl", "en");
        CallActivity call = dial("13800138001");
        // The core dials the number with +86 in front, while the screen shows it as typed.
        assertTrue(streaming("+8613800138001"));
        assertEquals("13800138001", text(call, R.id.callingNum));

        // Charged as the streams start and after each period; the last charge leaves nothing, and
        // the call gets one more period.
        await("the last charge", () -> account.credit == 0);
        assertFalse(call.isFinishing());
        await("the hang-up", call::isFinishing);
        // pass(4000) gives the credit dialog time to open after the hang-up.
        pass(4000);
        started(AlertDialogActivity.class);
        assertEquals("Not enough credit to make this call.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A call the app hung up for lack of credit is still logged as an outcall.
        CallLogData logged = sdk.initRealmForCallLog().where(CallLogData.class).findAll().get(0);
        assertEquals("13800138001 outcall", logged.realmGet$number() + " " + logged.realmGet$type());
    }

    @Test
    public void aRefusedCreditCheckShowsTheServersCode() throws Exception {
        signIn(app, CN, "csl", "en");
        // With the account gone, the credit check is refused. The server's code 501 reaches
        // AlertDialogActivity and no SIP call is placed.
        Servers.accounts.remove(CN);
        sdk.makeCall("13800138001", "en");
        started(FragmentHolder.class).findViewById(R.id.callBtn).performClick();
        started(AlertDialogActivity.class);
        assertEquals("501", AlertDialogActivity.code);
        assertEquals("Account not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, core().getCalls().length);
    }

    @Test
    public void aPushedCallRingsIsAnsweredThroughTheAppearanceAndEndsOnACallUpdate() throws Exception {
        signIn(app, CN, "clubsim", "en");
        sdk.inComingCall("NEWCALL", "call-1", "8613900139000", CN, "5", "en");
        CallActivity call = started(CallActivity.class);
        assertEquals("8613900139000", text(call, R.id.callingNum));
        assertEquals(View.VISIBLE, call.findViewById(R.id.acceptCallBtnGroup).getVisibility());
        // Ringing must also start the vibrator.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        call.findViewById(R.id.acceptCallBtn).performClick();
        // Answering is confirmed by a call to "#03225" whose streams are running.
        await("the appearance dialled", () -> streaming("#03225"));
        call.findViewById(R.id.endCallBtn).performClick();
        await("the hang-up", call::isFinishing);
        pass(300);
        CallLogData logged = sdk.initRealmForCallLog().where(CallLogData.class).findAll().get(0);
        // Once answered and ended, the call is logged as an incall.
        assertEquals("8613900139000 incall", logged.realmGet$number() + " " + logged.realmGet$type());

        // The call is answered elsewhere: its update ends the ringing screen.
        sdk.inComingCall("NEWCALL", "call-2", "8613900139001", CN, "6", "en");
        CallActivity ringing = started(CallActivity.class);
        // Only the first argument differs from the NEWCALL above.
        sdk.inComingCall("CALLUPD", "call-2", "8613900139001", CN, "6", "en");
        await("the ringing screen closed", ringing::isFinishing);
    }

    @Test
    public void inChinaADirectSipCallRingsAndIsAnswered() throws Exception {
        signIn(app, CN, "clubsim", "en");
        // The loopback address is mapped to China, so the geo-IP check places this device there.
        Servers.countries.put("127.0.0.1", new String[]{"CN", "China"});
        // Turning call state on with a push token and reporting the network makes the SDK start
        // its background SIP service. The host receives both "push true" events.
        sdk.setCallState(true, "fcm-token-1");
        networkAvailable(1);
        expect("push true ", "push true Background sip started");
        Intent started = shadowOf(app).getNextStartedService();
        // The service is created and started here from the recorded start intent, under
        // Robolectric's ServiceController.
        ServiceController<ForegroundSipService> service = Robolectric.buildService(ForegroundSipService.class, started).create().startCommand(0, 1);
        await("SIP registration", () -> LinphoneStateManager.getInstance().getAlreadySipReg());

        LinphoneCore registered = core();
        // FarEnd.call rings the registered account and returns false once no account is
        // registered, as the last check of this part shows.
        assertTrue(FarEnd.call(registered, "8613900139000"));
        CallActivity call = started(CallActivity.class);
        assertEquals("8613900139000", text(call, R.id.callingNum));
        call.findViewById(R.id.acceptCallBtn).performClick();
        await("the call answered", () -> streaming("8613900139000"));
        call.findViewById(R.id.endCallBtn).performClick();
        await("the hang-up", call::isFinishing);
        // Turning call state off and reporting the network again stops the background SIP service.
        sdk.setCallState(false, "fcm-token-1");
        networkAvailable(2);
        expect("push true Background sip stopped");
        service.destroy();
        assertFalse("no account left to ring", FarEnd.call(registered, "8613900139000"));

        // Unregistered, a call in China is not placed.
        await("the geo-IP check", () -> !NetworkCallBack.getIsSendingRequest());
        // Unregistered in China, tapping call clears the number, places no call and shows the
        // registration dialog with E998.
        sdk.makeCall("13800138001", "en");
        FragmentHolder dialPad = started(FragmentHolder.class);
        dialPad.findViewById(R.id.callBtn).performClick();
        TextView number = dialPad.findViewById(R.id.callNumber);
        await("the number cleared", () -> number.getText().length() == 0);
        assertEquals(0, core().getCalls().length);
        assertTrue("the registration dialog", ShadowAlertDialog.getLatestAlertDialog() instanceof SipRegAlertDialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.E998), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTurnedCallScreenIsShownOnceAndEachCallErrorOnTheSipThreadShowsItsCause() throws Exception {
        signIn(app, CN, "csl", "en");
        sdk.makeCall("13800138001", "en");
        started(FragmentHolder.class).findViewById(R.id.callBtn).performClick();
        ActivityController<CallActivity> screen = startedController(CallActivity.class);
        await("the call connected", () -> screen.get().findViewById(R.id.callingTimer).getVisibility() == View.VISIBLE);
        // recreate() rebuilds the activity as a configuration change does. The call screen
        // fragment must not be added a second time.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        screen.get().findViewById(R.id.endCallBtn).performClick();
        await("the hang-up", screen.get()::isFinishing);

        // The far end answers busy: the SIP thread that reports it shows the cause and goes on,
        // and a later error on that same thread shows its own.
        ExecutorService sip = Executors.newSingleThreadExecutor();
        // Both errors are reported on one single-thread executor, so the second runs on the same
        // thread as the first. "Busy here" gives code 556 and "Temporarily Unavailable" gives 555.
        Future<?> busy = sip.submit(() -> LinphoneStateManager.getInstance().callStateChange(null, CallStateValue.callState.Error, "Busy here"));
        started(AlertDialogActivity.class);
        assertEquals("556", AlertDialogActivity.code);
        // The first report has to return rather than block its thread, or the second would never
        // run.
        await("the SIP thread free again", busy::isDone);
        sip.submit(() -> LinphoneStateManager.getInstance().callStateChange(null, CallStateValue.callState.Error, "Temporarily Unavailable"));
        started(AlertDialogActivity.class);
        assertEquals("555", AlertDialogActivity.code);
        sip.shutdown();
    }

    @Test
    public void theCallScreenOpensWhenTheSipCoreHoldsNoCall() throws Exception {
        signIn(app, CN, "csl", "en");
        // The screen is built directly with no call placed. It must still open, with an empty
        // region.
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        assertEquals(0, core().getCalls().length);
        assertEquals("", text(call, R.id.callingRegion));
    }

    @Test
    public void inCallControlsReachTheSipCoreAndTheOngoingNotification() throws Exception {
        signIn(app, CN, "csl", "en");
        CallActivity call = dial("13800138001");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing-call notification has id 2 and carries the ongoing flag.
        Notification ongoing = shadowOf(notifications).getNotification(2);
        assertEquals("Ongoing voice call", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ImageButton mute = call.findViewById(R.id.muteBtn);
        mute.performClick();
        assertTrue(core().isMicMuted());
        // Muting swaps the button to the mute drawable.
        assertEquals(R.drawable.mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        call.findViewById(R.id.speakerBtn).performClick();
        assertTrue(core().isSpeakerEnabled());
        call.findViewById(R.id.dialPadBtn).performClick();
        pass(100);
        GridView keys = call.findViewById(R.id.keypadGV);
        // Positions 0, 1 and 11 are clicked with views taken from the adapter. The call's text
        // must end in "12#", so on this pad those positions are 1, 2 and #.
        for (int key : new int[]{0, 1, 11}) keys.performItemClick(keys.getAdapter().getView(key, null, keys), key, key);
        assertTrue(core().getCalls()[0].toString().endsWith("dtmf=12#"));
        call.findViewById(R.id.dialpad_back_btn).performClick();
        pass(100);
        assertEquals(View.VISIBLE, call.findViewById(R.id.endCallBtn).getVisibility());

        // The clock moves 75 s ahead before the hang-up, so the logged duration is at least
        // 00:01:15, with up to four seconds of test time allowed on top.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(75));
        call.findViewById(R.id.endCallBtn).performClick();
        await("the hang-up", call::isFinishing);
        pass(300);
        // The SIP thread that reported the end goes on, and ends with the undone core.
        await("the SIP thread ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Iterateor")));
        // The ongoing-call notification is removed once the call has ended.
        assertNull(shadowOf(notifications).getNotification(2));
        String duration = sdk.initRealmForCallLog().where(CallLogData.class).findAll().get(0).realmGet$duration();
        assertTrue(duration, duration.matches("00:01:1[5-9]"));
    }
}
