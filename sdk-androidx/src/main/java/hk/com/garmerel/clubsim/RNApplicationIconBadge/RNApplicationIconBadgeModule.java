/*
 * Gives JavaScript one call that sets the launcher icon badge count through ShortcutBadger.
 */
package hk.com.garmerel.clubsim.RNApplicationIconBadge;

import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import me.leolin.shortcutbadger.ShortcutBadger;

public class RNApplicationIconBadgeModule extends ReactContextBaseJavaModule {

    RNApplicationIconBadgeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RNApplicationIconBadgeModule";
    }

    @ReactMethod
    public void setApplicationIconBadge(int count) {
        // The count is applied only below API level 26; on newer releases the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ShortcutBadger.applyCount(getReactApplicationContext(), count);
        }
    }
}
