/*
 * Starts crash reporting when the app launches and keeps the profile badge count up to date. Any
 * component in this process can send the local "CLUBSIM_PROFILE_BADGE_MESSAGE" broadcast to
 * trigger updateBadgeCount. That method reads the stored session and selected line, asks the
 * server for the count, saves it and broadcasts the new value.
 */
package com.obmemex.clubsim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.obmemex.clubsim.api.MessageApi;
import com.obmemex.clubsim.model.PushMessage;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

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

        // Registered once on the application context, so the receiver does not depend on any
        // single screen staying open.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadgeCount();
            }
        }, new IntentFilter("CLUBSIM_PROFILE_BADGE_MESSAGE"));
    }

    /**
     * Asks the message service for the selected SIM's unread LianLian count, keeps it for the
     * profile's badge (CLUBSIM_SETTING) and hands it on as CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE.
     */
    void updateBadgeCount() {
        String sid = getSharedPreferences("ClubSIM_Login", MODE_PRIVATE).getString("sid", "");
        String mrt = getSharedPreferences("ClubSIM_selectedMRT", MODE_PRIVATE).getString("selectedMRT", "");
        // Without both a session id and a selected line, no request is sent and the stored count
        // stays as it was.
        if (sid.equals("") || mrt.equals(""))
            return;
        // A new Retrofit client is built on each call, and Gson turns the reply body into a
        // PushMessage.
        MessageApi messageApi = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MessageApi.class);
        // enqueue runs the request asynchronously, so this method returns before the count is
        // known.
        messageApi.getLianLianStatus(400, getString(R.string.app_lang), "android", sid, mrt).enqueue(new Callback<PushMessage>() {
            @Override
            public void onResponse(Call<PushMessage> call, Response<PushMessage> response) {
                PushMessage message = response.body();
                // A missing body, as on an HTTP error, a non-zero code or a missing entry keeps
                // the old count and sends no broadcast.
                if (message == null || message.getCode() != 0 || message.getEntry() == null)
                    return;
                int count = message.getEntry().getCount();
                // Saving the count lets screens that missed the broadcast read it later, and apply
                // writes it in the background.
                getSharedPreferences("CLUBSIM_SETTING", MODE_PRIVATE).edit().putInt("CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE", count).apply();
                LocalBroadcastManager.getInstance(ClubSimApplication.this)
                        .sendBroadcast(new Intent("CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE").putExtra("counter", count));
            }

            @Override
            public void onFailure(Call<PushMessage> call, Throwable error) {
                // A failed request is only printed. There is no retry, and the badge keeps its
                // previous value.
                error.printStackTrace();
            }
        });
    }

}
