/*
 * Before each test, it points external storage at the parent of the public downloads folder and
 * pauses the choreographer. It also sets the module's static voice flag, starts MainActivity and
 * builds a bridge with the app's eight packages. The static helpers build what tests feed in: a
 * root view, a badge-taking launcher, a file chooser request and a tapped link. until advances the
 * main looper while a test waits.
 */
package hk.com.garmerel.clubsim;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.obmemex.sdk86easy.SdkTestSupport;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hk.com.garmerel.clubsim.CS86Easy.CS86EasyModule;
import hk.com.garmerel.clubsim.CS86Easy.CS86EasyPackage;
import hk.com.garmerel.clubsim.Inbox.InboxWebViewPackage;
import hk.com.garmerel.clubsim.Livechat.LivechatWebViewPackage;
import hk.com.garmerel.clubsim.MNP.MNPPackage;
import hk.com.garmerel.clubsim.RNApplicationIconBadge.RNApplicationIconBadgePackage;
import hk.com.garmerel.clubsim.RNCSBurningEffectView.RNCSBurningEffectViewPackage;
import hk.com.garmerel.clubsim.RNCircularProgressView.RNCircularProgressViewPackage;
import hk.com.garmerel.clubsim.RNSystemDimension.RNSystemDimensionPackage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native host's part, on a fresh SDK with the server stand-ins: MainActivity in front, the
 * app's packages on the bridge, and what reaches JavaScript recorded as "method [args]".
 */
public abstract class RnTestSupport extends SdkTestSupport {
    protected MainActivity main;
    protected ReactApplicationContext context;
    protected CatalystInstance bridge;
    protected ThemedReactContext themed;
    /**
     * Each entry is a method name followed by its arguments as Arrays.toString prints them; tests
     * compare the list's toString.
     */
    protected final List<String> javaScript = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void host() throws Exception {
        // Puts the public downloads folder directly under what the shadow reports as external
        // storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // With the choreographer paused and frames 16 ms apart, frame callbacks run only as tests
        // advance the main looper's clock, as until does.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Field voice = CS86EasyModule.class.getDeclaredField("isVoiceEnabled");
        voice.setAccessible(true);
        voice.set(null, true); // the module's statics outlive a test, as they outlive a JavaScript reload
        // setup drives the activity through create, start and resume, so it is in front before the
        // context takes it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(main);
        // The last argument receives every call made towards JavaScript and records it in
        // javaScript.
        bridge = new CatalystInstance(context, Arrays.asList(new CS86EasyPackage(), new MNPPackage(),
                new RNApplicationIconBadgePackage(), new RNSystemDimensionPackage(), new InboxWebViewPackage(),
                new LivechatWebViewPackage(), new RNCSBurningEffectViewPackage(), new RNCircularProgressViewPackage()),
                (proxy, method, args) -> javaScript.add(method.getName() + " " + Arrays.toString(args)));
        // Resuming with main makes it the context's current activity, which the dimension test
        // later clears.
        context.onHostResume(main);
        themed = new ThemedReactContext(context, main);
    }

    /** Lets the main thread run, frame by frame, until the condition holds. */
    protected static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one already true returns at once. Otherwise each
        // round advances the main looper by one 16 ms frame and sleeps 10 ms, failing once 15
        // seconds of wall time have passed.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A root view in front that lays its children out as React Native's root view does. */
    public static ViewGroup rootView(Activity activity) {
        ViewGroup root = new ViewGroup(activity) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Every child gets 200 by 200 px at the origin whatever it measured, which is the
                // ring size the drawing test relies on.
                for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, 200, 200);
            }
        };
        activity.setContentView(root);
        return root;
    }

    /** A home launcher that takes badge count broadcasts. */
    public static void badgeLauncher(Application app) {
        // One launcher entry is registered for both the home intent and the badge count broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss";
        launcher.activityInfo.name = "fr.neamar.kiss.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    /** What a page's <input type="file" accept="image/*"> asks for. */
    public static WebChromeClient.FileChooserParams images() {
        // A single-file open request for images, with capture enabled and with no title, file name
        // hint or intent.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** A tap on a link to the url in the page. */
    public static WebResourceRequest request(String url) {
        // A GET for the main frame with a user gesture, not a redirect and with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
