/*
 * Measures the device's full screen size, status bar height, navigation bar height and whether a
 * display cutout exists, and returns them to JavaScript through a promise. measureSystemDimension
 * queues a runnable on one background thread. That runnable reads the real display metrics, has
 * the main thread install a one-shot window insets listener, and then blocks on its own monitor.
 * When the listener has filled in the insets and notified it, the runnable resolves the promise.
 */
package hk.com.garmerel.clubsim.RNSystemDimension;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RNSystemDimensionModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "RNSystemDimension";

    private static final String ARGUMENT_REAL_SCREEN_WIDTH = "realScreenWidth";
    private static final String ARGUMENT_REAL_SCREEN_HEIGHT = "realScreenHeight";
    private static final String ARGUMENT_STATUS_BAR_HEIGHT = "statusBarHeight";
    private static final String ARGUMENT_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
    private static final String ARGUMENT_HAS_DISPLAY_CUTOUT = "hasDisplayCutout";

    /**
     * A single thread, so a second request's runnable starts only after the previous one has left
     * run.
     */
    private ExecutorService mExecutorService;
    /**
     * Main-looper handler, so the insets listener and requestApplyInsets touch the decor view on
     * the UI thread.
     */
    private Handler mHandler;

    RNSystemDimensionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mExecutorService = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Interrupts a runnable still blocked in wait, which ends its loop.
        mExecutorService.shutdownNow();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void measureSystemDimension(Promise promise) {
        // Runs on the executor thread after the insets arrive. Each pixel value is divided by the
        // screen density, so at a density of 3.0 a 1080-pixel width becomes 360.
        mExecutorService.submit(new MeasureSystemDimensionRunnable(dimension -> {
            if (dimension == null) {
                promise.reject("E_NO_ACTIVITY", "No current activity to measure");
                return;
            }
            WritableMap map = Arguments.createMap();
            map.putDouble(ARGUMENT_REAL_SCREEN_WIDTH, PixelUtil.toDIPFromPixel(dimension.getRealScreenWidth()));
            map.putDouble(ARGUMENT_REAL_SCREEN_HEIGHT, PixelUtil.toDIPFromPixel(dimension.getRealScreenHeight()));
            map.putDouble(ARGUMENT_STATUS_BAR_HEIGHT, PixelUtil.toDIPFromPixel(dimension.getStatusBarHeight()));
            map.putDouble(ARGUMENT_NAVIGATION_BAR_HEIGHT, PixelUtil.toDIPFromPixel(dimension.getNavigationBarHeight()));
            map.putBoolean(ARGUMENT_HAS_DISPLAY_CUTOUT, dimension.isHasDisplayCutout());
            promise.resolve(map);
        }));
    }

    private class MeasureSystemDimensionRunnable implements Runnable {

        private SystemDimension systemDimension;

        private boolean completed;

        private OnMeasureSystemDimensionListener listener;

        MeasureSystemDimensionRunnable(OnMeasureSystemDimensionListener listener) {
            systemDimension = new SystemDimension();
            completed = false;
            this.listener = listener;
        }

        @Override
        public synchronized void run() {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                measureScreen(activity);
                measureByWindowInsets(activity);

                // Wait until the insets listener has reported back
                while (!completed) {
                    try {
                        wait();
                        listener.onMeasureSystemDimension(systemDimension);
                    } catch (InterruptedException e) {
                        // An interrupt, such as from shutdownNow, ends the loop without calling
                        // the listener.
                        completed = true;
                    }
                }
            } else {
                // Without an activity there is nothing to measure: a null dimension rejects.
                listener.onMeasureSystemDimension(null);
            }
        }

        private void measureScreen(Activity activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics dps = new DisplayMetrics();
            // getRealMetrics includes the system bar areas, so these are the full panel's pixels.
            display.getRealMetrics(dps);

            systemDimension.setRealScreenWidth(dps.widthPixels);
            systemDimension.setRealScreenHeight(dps.heightPixels);
        }

        private void measureByWindowInsets(Activity activity) {
            View decorView = activity.getWindow().getDecorView();
            mHandler.post(() -> {
                ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
                    systemDimension.setStatusBarHeight(insets.getSystemWindowInsetTop());
                    systemDimension.setNavigationBarHeight(insets.getSystemWindowInsetBottom());
                    systemDimension.setHasDisplayCutout(insets.getDisplayCutout() != null);
                    ViewCompat.setOnApplyWindowInsetsListener(decorView, null); // only need to capture one time
                    // Inside these lambdas, this still means the runnable, so this is the same
                    // monitor that run waits on. Set under it, completed turns true only while run
                    // waits, never before its first check.
                    synchronized (this) {
                        completed = true; // Loop use
                        notifyAll(); // Run method lock
                    }
                    return insets;
                });
                // Forces a fresh insets dispatch so the new listener fires even if insets were
                // already applied.
                ViewCompat.requestApplyInsets(decorView);
            });
        }
    }

    private interface OnMeasureSystemDimensionListener {
        void onMeasureSystemDimension(SystemDimension dimension);
    }
}
