/* Stand-in for Crashlytics (crash reporting can't be had here): its log goes to the device log. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
    }
}
