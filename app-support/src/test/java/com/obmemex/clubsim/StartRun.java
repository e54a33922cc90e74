/*
 * Launches the app's launch activity against the in-process backend and walks forward through the
 * screens it starts, showing and drawing each one with a step number. The walk stops at the store
 * home or after step 9, and accepts the terms screen when it comes up. The backend is stopped even
 * if a step fails.
 */
package com.obmemex.clubsim;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start command (README): launches the launcher activity with the backend replacement
 * running, accepts the terms when asked, and prints and draws each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        Backend backend = AppRun.startBackend();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            AppRun.show(screen, 1);
            // Steps 2 to 9 allow at most eight further screens, so a start that never reaches
            // MainActivity still ends.
            for (int n = 2; n < 10 && !(screen instanceof MainActivity); n++) {
                screen = AppRun.launch(AppRun.awaitNext(screen));
                if (screen instanceof MainActivity) {
                    SharedPreferences banners = screen.getSharedPreferences("ClubSIM_BANNER", 0);
                    int count = Integer.parseInt(banners.getString("num_of_banner", "0"));
                    // Waits for the last banner image, at index count minus 1, then lets the
                    // carousel run a second so the drawn home shows its banners.
                    AppRun.await(() -> banners.getString("banner_image#" + (count - 1), "").length() > 0);
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                }
                AppRun.show(screen, n);
                // The terms are accepted after they are drawn, so that step's picture still shows
                // them.
                if (screen instanceof TNC) screen.findViewById(R.id.tnc_acceptBtn).performClick();
            }
        } finally {
            backend.stop();
        }
    }
}
