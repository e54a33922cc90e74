package com.obmemex.clubsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
    }

    @Test
    public void explore() throws Exception {
        backend.state.savedCards.put("91234567", "4111 XXXX XXXX 1111");
        prefs("ClubSIM_Login").edit().putString("sid", backend.state.newSession("amy"))
                .putString("mrtlist", "[{\"mrt\":\"91234567\",\"status\":\"ACTIVE\"}]").apply();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        AppRun.await(() -> !prefs("ClubSIM_ACTION210").getString("result", "").isEmpty());
        AppRun.show(profile, 1);
    }
}
