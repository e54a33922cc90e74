/*
 * Runs the React Native host's native side from start to end in one Robolectric test, printing
 * what each module and view does instead of asserting. It adds one user to the servers and builds
 * MainActivity. It then builds a bridge over eight packages, and any call back to JavaScript is
 * printed. Every later step goes through that bridge or the views it creates, and reads results
 * from the application's or activity's started-intent queues in the order the steps run. Later
 * steps rely on the second init86Easy call signing in. The local await and idleFor move the main
 * looper and clock so that posted work runs.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import hk.com.garmerel.clubsim.CS86Easy.CS86EasyPackage;
import hk.com.garmerel.clubsim.CS86Easy.LianLianJS;
import hk.com.garmerel.clubsim.CS86Easy.RNR86EasyJS;
import hk.com.garmerel.clubsim.Inbox.InboxJS;
import hk.com.garmerel.clubsim.Inbox.InboxWebViewPackage;
import hk.com.garmerel.clubsim.Livechat.LivechatWebViewPackage;
import hk.com.garmerel.clubsim.MNP.FlutterActivity;
import hk.com.garmerel.clubsim.MNP.MNPPackage;
import hk.com.garmerel.clubsim.MainActivity;
import hk.com.garmerel.clubsim.RNApplicationIconBadge.RNApplicationIconBadgePackage;
import hk.com.garmerel.clubsim.RNCSBurningEffectView.RNCSBurningEffectViewPackage;
import hk.com.garmerel.clubsim.RNCircularProgressView.RNCircularProgressViewPackage;
import hk.com.garmerel.clubsim.RNSystemDimension.RNSystemDimensionPackage;
import servers.Servers;

import static hk.com.garmerel.clubsim.RnTestSupport.badgeLauncher;
import static hk.com.garmerel.clubsim.RnTestSupport.images;
import static hk.com.garmerel.clubsim.RnTestSupport.request;
import static hk.com.garmerel.clubsim.RnTestSupport.rootView;
import static org.robolectric.Shadows.shadowOf;

/**
 * README example: the React Native host's part for the app's native modules and views, with the
 * React Native, web view, server and SIP stand-ins. Run it with
 * mvn -q test -pl sdk-androidx -Dtest=RnExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RnExample {
    private Application app;
    /**
     * The host activity: the React context is built on it, and intents it starts or starts for a
     * result are read back from it.
     */
    private MainActivity main;

    @Test
    public void host() throws Exception {
        Servers.start();
        // The account the second init86Easy call signs in with: the same HK number, CN number and
        // session.
        Servers.addUser("91234567", "8613800138000", "session-1", 10);
        app = RuntimeEnvironment.getApplication();
        // shared storage holds the public folders, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // frames every 16 ms, as on a device (animations would otherwise never let the clock move)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(main);
        CatalystInstance bridge = new CatalystInstance(context, Arrays.asList(new CS86EasyPackage(), new MNPPackage(),
                new RNApplicationIconBadgePackage(), new RNSystemDimensionPackage(), new InboxWebViewPackage(),
                new LivechatWebViewPackage(), new RNCSBurningEffectViewPackage(), new RNCircularProgressViewPackage()),
                (proxy, method, args) -> {
                    System.out.println("  to JavaScript: " + method.getName() + Arrays.toString(args));
                    return null;
                });
        // Resuming the host makes main the current activity that modules start screens and get
        // results from.
        context.onHostResume(main);
        // The themed context is what createView needs to build the views below.
        ThemedReactContext themed = new ThemedReactContext(context, main);

        System.out.println("-- CS86EasyModule.init86Easy");
        // First sign-in with a CN number that has no account added above; its result shows only as
        // a toast, so the await watches for one.
        bridge.callNativeMethod("CS86EasyModule", "init86Easy", "91234567", "13900000000", "session-1", "en", "fcm-token-1");
        await(() -> ShadowToast.getLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Signs in with the CN number the servers know.
        bridge.callNativeMethod("CS86EasyModule", "init86Easy", "91234567", "13800138000", "session-1", "en", "fcm-token-1");
        // signed in (the SDK sets isLogin just after its callback) and the voice switch applied
        await(() -> app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getBoolean("isLogin", false)
                && app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getString("fcmToken", null) != null);
        // Prints the app's own "clubsim" store next to the SDK's, to show what each saved.
        System.out.println("saved: " + app.getSharedPreferences("clubsim", Context.MODE_PRIVATE).getAll());
        System.out.println("SDK: " + app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getAll());

        System.out.println("-- CS86EasyModule.handleMessageReceived");
        // A message of type "ll_msg_in" becomes notification 1002; the print shows its title, text
        // and the activity its tap opens.
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", JavaOnlyMap.of("type", "ll_msg_in", "title", "ClubSIM", "payload", "You have a new message"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                + " opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // With the ringer on vibrate, an incoming BW_NEWCALL push makes the device vibrate, which
        // the await watches for.
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", JavaOnlyMap.of("type", "BW_NEWCALL", "callingNumber", "sip:85261234567@sipdomain.example",
                "appearance", "1", "callTo", "8613800138000", "callId", "call-1"));
        await(() -> shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The next started activity is the screen the incoming call opened.
        System.out.println("started: " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName()
                + ", vibrating: " + shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // A BW_CALLUPD saying the call was answered elsewhere, with a different call id; the print
        // shows which id the SDK then holds.
        bridge.callNativeMethod("CS86EasyModule", "handleMessageReceived", JavaOnlyMap.of("type", "BW_CALLUPD", "reason", "call_answered_alt_location",
                "callingNumber", "sip:85261234567@sipdomain.example", "callTo", "8613800138000", "callId", "call-2"));
        System.out.println("SDK push call id: " + LinphoneStateManager.getInstance().getPushCallId());

        System.out.println("-- CS86EasyWebView");
        // Each createView gets a new tag (11 to 15) and its props as a map; here the page gets the
        // CN number.
        WebView web = (WebView) bridge.createView(themed, "CS86EasyWebView", 11, JavaOnlyMap.of("cnNumber", "8613800138000"));
        // The page's JavaScript interfaces are read back by the names they were registered under,
        // and calling them does what the page's script would do.
        LianLianJS page = (LianLianJS) shadowOf(web).getJavascriptInterface("lianlianAndroid");
        page.copyTextContent("code", "TOPUP-123");
        System.out.println("clipboard: " + ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        page.userTopupAction("10", "card");
        page.clickCalltab("1");
        // Each action that starts a screen is read from the application's queue straight after it,
        // so reads stay matched to actions.
        System.out.println("missed-call tab opens " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        page.callPhoneNumber("85261234567");
        System.out.println("dial opens " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        System.out.println("unread missed calls: " + page.getCallUnreadCount());
        page.openHTML("https://shop.example/");
        // openHTML is read from the activity's own queue, not the application's.
        System.out.println("openHTML: " + shadowOf(main).getNextStartedActivity());
        System.out.println("voice switch: " + page.getVoiceSwitch() + ", set off: " + page.webViewClickVoiceSwitch(false) + ", now " + page.getVoiceSwitch());
        ((RNR86EasyJS) shadowOf(web).getJavascriptInterface("web5gAndroid")).customWebToAppDataWithJson("{\"action\":\"imageCaptue\",\"imageType\":\"idCardFrontView\"}");
        // Registers a resolve entry for ACTION_CHOOSER so the chooser the file picker starts can
        // be resolved here.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        // Array cell, so the lambda can keep the URIs the page's callback receives.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, images());
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The chooser's first initial intent is the camera capture; its action and output URI are
        // printed.
        Intent photo = (Intent) camera.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        System.out.println("ID photo chooser: request " + camera.requestCode + ", camera " + photo.getAction() + " into " + photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // RESULT_OK with null data goes through the React context's result listeners; the URIs
        // handed to the callback are printed next.
        context.onActivityResult(main, camera.requestCode, Activity.RESULT_OK, null);
        System.out.println("page gets " + Arrays.toString(chosen[0]));
        // The download is of a data URL; the print lists the public Downloads folder and the
        // stream inside the intent wrapped by the started chooser.
        shadowOf(web).getDownloadListener().onDownloadStart("data:text/plain;base64,SGVsbG8=", "UA", null, "text/plain", 5);
        Intent share = shadowOf(main).getNextStartedActivity();
        System.out.println("download: " + Arrays.toString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list())
                + " shared as " + share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        System.out.println("-- InboxWebView");
        // userInfo is a JSON string prop; GetUserInfo returns what the page would read back.
        WebView inbox = (WebView) bridge.createView(themed, "InboxWebView", 12, JavaOnlyMap.of("userInfo", "{\"msisdn\":\"91234567\"}"));
        InboxJS inboxPage = (InboxJS) shadowOf(inbox).getJavascriptInterface("InboxAndroid");
        System.out.println("GetUserInfo: " + inboxPage.customWebToAppDataWithJson("{\"action\":\"GetUserInfo\"}"));
        // A pushLink action hands the app a deep link from the inbox page.
        inboxPage.customWebToAppDataWithJson("{\"action\":\"pushLink\",\"data\":{\"url\":\"clubsim://offers/1\"}}");

        System.out.println("-- LivechatWebView");
        WebView chat = (WebView) bridge.createView(themed, "LivechatWebView", 13, new JavaOnlyMap());
        // shouldOverrideUrlLoading returns false for the chat host, so the page loads inside the
        // view; the value is negated to print true.
        System.out.println("chat host stays inside: " + !shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, request("https://livechat1.telco-provider.example/chat")));
        // Any other link returns true and starts an activity, whose data URI is printed.
        System.out.println("other link opens outside: " + shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, request("https://www.example.org/faq"))
                + " " + shadowOf(main).getNextStartedActivity().getData());

        System.out.println("-- MNPModule.openMNP");
        // openMNP starts FlutterActivity for a result; it is built from that intent, finished, and
        // its result is passed back as the system would on return.
        bridge.callNativeMethod("MNPModule", "openMNP", "token-1", "en", "portIn", "91234567");
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity mnp = Robolectric.buildActivity(FlutterActivity.class, opened.intent).setup().get();
        mnp.finish();
        context.onActivityResult(main, opened.requestCode, shadowOf(mnp).getResultCode(), shadowOf(mnp).getResultIntent());

        System.out.println("-- RNSystemDimension.measureSystemDimension");
        Object[] result = new Object[1];
        // The promise is a lambda that stores the resolved value, and await pumps the main thread
        // until it arrives.
        bridge.callNativeMethod("RNSystemDimension", "measureSystemDimension", (Promise) value -> result[0] = value);
        await(() -> result[0] != null);
        System.out.println("resolved: " + result[0]);

        System.out.println("-- RNCSBurningEffectView, RNCircularProgressView");
        ViewGroup root = rootView(main);
        View burning = bridge.createView(themed, "RNCSBurningEffectView", 14, new JavaOnlyMap());
        // Attached to the activity's root so it lays out and animates; a second of frames lets its
        // children appear.
        root.addView(burning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("burning effect: " + ((ViewGroup) burning).getChildCount() + " confetti streams");
        // Bar and rim colours are ARGB ints, positions run 0 to 1, and the value is 25 of a
        // maximum of 100.
        View ring = bridge.createView(themed, "RNCircularProgressView", 15, JavaOnlyMap.of("lineWidth", 10.0,
                "barColors", JavaOnlyArray.of(0xffff0000, 0xff00ff00), "barPositions", JavaOnlyArray.of(0.0, 1.0),
                "rimColors", JavaOnlyArray.of(0xff0000ff), "maxValue", 100.0, "value", 25.0));
        // The burning view is removed first so only the ring is laid out in its place.
        root.removeView(burning);
        root.addView(ring);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Bar pixels are opaque with blue under 64 (red to green); rim pixels have blue over 192
        // and red under 64, on channels of 0 to 255.
        System.out.println("progress ring: bar (red to green) pixels " + count(ring, c -> Color.blue(c) < 64 && Color.alpha(c) == 255)
                + ", rim (blue) pixels " + count(ring, c -> Color.blue(c) > 192 && Color.red(c) < 64));

        System.out.println("-- RNApplicationIconBadgeModule.setApplicationIconBadge (Android 7.1, a launcher that takes badges)");
        // SDK_INT is 25 only for the badge call and is set back to 35 right after.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        badgeLauncher(app);
        bridge.callNativeMethod("RNApplicationIconBadgeModule", "setApplicationIconBadge", 3);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // The first broadcast; the count prints -1 if the extra is missing.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        System.out.println("broadcast " + badge.getAction() + " to " + badge.getPackage() + ": count " + badge.getIntExtra("badge_count", -1)
                + " for " + badge.getStringExtra("badge_count_class_name"));

        System.out.println("-- CS86EasyModule.logout86Easy");
        // Sign-out; the print shows what is left in the app's store and the SDK's isLogin.
        bridge.callNativeMethod("CS86EasyModule", "logout86Easy");
        System.out.println("saved: " + app.getSharedPreferences("clubsim", Context.MODE_PRIVATE).getAll()
                + ", SDK isLogin: " + app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getBoolean("isLogin", false));
    }

    /** Pixels of such a colour when the view is drawn. */
    private static int count(View view, java.util.function.IntPredicate color) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        // Tests every pixel, column by column, and counts those that match.
        for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight(); y++) if (color.test(bitmap.getPixel(x, y))) n++;
        return n;
    }

    /** Runs the main thread's posted work until the condition holds, as Android would. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs 16 ms of main-thread work. After 15 seconds it returns without failing,
        // so a step that never happens shows only in the printed output.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
