package com.obmemex.clubsim;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * MultiDexApplication lets the app load more than one dex file.
 */
public class ClubSimApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlyticsKit = new Crashlytics();

        // Crash reporting starts at launch. Debug output is always on.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Kit[]{crashlyticsKit})
                .debuggable(true)
                .build());
    }

}
