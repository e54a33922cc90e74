/*
 * Drives four native parts of the app through the bridge and checks what reaches JavaScript or the
 * screen. These are the number porting screen's result, the launcher badge across Android
 * versions, the screen measurement promise with and without an activity, and the drawing of the
 * burning effect and the circular progress ring. Native graphics mode lets the ring be drawn into
 * a real bitmap and counted pixel by pixel.
 */
package hk.com.garmerel.clubsim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.IntPredicate;

import hk.com.garmerel.clubsim.MNP.FlutterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensAndViewsTest extends RnTestSupport {

    @Test
    public void openMNPEmitsTheTargetPageTheScreenReturns() throws Exception {
        // The arguments are a token, a language, an empty route and a number. The empty route must
        // leave no route extra on the intent.
        bridge.callNativeMethod("MNPModule", "openMNP", "token-1", "en", "", "91234567");
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FlutterActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertTrue(!opened.intent.hasExtra("route") && "token-1".equals(opened.intent.getStringExtra("token")));
        // The screen is started with the same intent and finished at once, so its result can be
        // handed back.
        Activity mnp = Robolectric.buildActivity(FlutterActivity.class, opened.intent).setup().get();
        mnp.finish();
        // A result for an unrelated request code 7 is delivered first; the single recorded emit
        // shows it was ignored.
        context.onActivityResult(main, 7, Activity.RESULT_OK, shadowOf(mnp).getResultIntent());
        context.onActivityResult(main, opened.requestCode, shadowOf(mnp).getResultCode(), shadowOf(mnp).getResultIntent());
        // With the screen's own result, home with the number is emitted as the target page.
        assertEquals("[emit [goTargetPage, {name=home, id=91234567}]]", javaScript.toString());
    }

    @Test
    public void theBadgeGoesToALauncherThatTakesIt() throws Exception {
        badgeLauncher(app);
        bridge.callNativeMethod("RNApplicationIconBadgeModule", "setApplicationIconBadge", 3);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty()); // Android 8 and later badge by notifications
        // Pretending to be API 25 makes the module send the badge broadcast; finally restores 35,
        // the level this test otherwise runs at.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            bridge.callNativeMethod("RNApplicationIconBadgeModule", "setApplicationIconBadge", 3);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void measureSystemDimensionResolvesTheScreenInDp() throws Exception {
        Object[] result = new Object[1];
        // The lambda receives the resolved map here and the rejection below, and until runs the
        // main looper until it is set.
        bridge.callNativeMethod("RNSystemDimension", "measureSystemDimension", (Promise) value -> result[0] = value);
        until("the promise", () -> result[0] != null);
        // Robolectric's screen: 320 x 470 dp, no system bars, no cutout
        assertEquals(JavaOnlyMap.of("realScreenWidth", 320.0, "realScreenHeight", 470.0, "statusBarHeight", 0.0,
                "navigationBarHeight", 0.0, "hasDisplayCutout", false).toHashMap(), ((JavaOnlyMap) result[0]).toHashMap());

        // In the background, with no activity, the promise is rejected.
        ReflectionHelpers.setField(context, "mCurrentActivity", null);
        result[0] = null;
        bridge.callNativeMethod("RNSystemDimension", "measureSystemDimension", (Promise) value -> result[0] = value);
        until("the rejection", () -> result[0] != null);
        // The rejection's message carries the code E_NO_ACTIVITY.
        assertEquals("E_NO_ACTIVITY: No current activity to measure", ((Exception) result[0]).getMessage());
    }

    @Test
    public void theBurningEffectEmitsAndTheRingDrawsItsProps() throws Exception {
        ViewGroup root = rootView(main);
        View burning = bridge.createView(themed, "RNCSBurningEffectView", 14, new JavaOnlyMap());
        root.addView(burning);
        // A second of frames on the main looper lets the effect start and lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((ViewGroup) burning).getChildCount() >= 2); // the vertical and the horizontal stream
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, streams((ViewGroup) burning)); // once each, though the start ran twice

        root.removeView(burning);
        View ring = bridge.createView(themed, "RNCircularProgressView", 15, JavaOnlyMap.of("lineWidth", 10.0,
                "barColors", JavaOnlyArray.of(Color.RED, Color.GREEN), "barPositions", JavaOnlyArray.of(0.0, 1.0),
                "rimColors", JavaOnlyArray.of(Color.BLUE), "maxValue", 100.0, "value", 25.0));
        root.addView(ring);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Bar pixels are opaque with little blue, as the red-to-green gradient is; rim pixels are
        // strongly blue with little red.
        int bar = count(ring, c -> Color.alpha(c) == 255 && Color.blue(c) < 64), rim = count(ring, c -> Color.blue(c) > 192 && Color.red(c) < 64);
        // a quarter of the 200 px ring is bar, the rest rim, 10 dp (10 px at density 1) across
        assertEquals(3.0, (double) rim / bar, 0.6);
        // The circumference at radius 95 (half of the 10 px line inside the 100 px half-width)
        // times the width gives 2π × 95 × 10 ≈ 5969 pixels, within 400.
        assertEquals(Math.PI * 2 * 95 * 10, bar + rim, 400);
    }

    /** The confetti streams still emitting (a stopped one leaves at the next layout). */
    private static int streams(ViewGroup view) {
        int n = 0;
        // terminated is a private field of each stream child, read by reflection.
        for (int i = 0; i < view.getChildCount(); i++) if (!(boolean) ReflectionHelpers.getField(view.getChildAt(i), "terminated")) n++;
        return n;
    }

    private static int count(View view, IntPredicate color) {
        // The bitmap takes the view's laid-out size, so the view must already be laid out. The
        // scan then counts each pixel whose color passes the test.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight(); y++) if (color.test(bitmap.getPixel(x, y))) n++;
        return n;
    }
}
