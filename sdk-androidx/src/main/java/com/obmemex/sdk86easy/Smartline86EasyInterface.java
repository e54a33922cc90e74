/*
 * The calling SDK's public contract, as the host app (the React Native module) holds the manager:
 * sign in, the incoming-call switch, sign out, the dial pad and call log screens, pushed calls,
 * the host's button listener and the missed-call count.
 */
package com.obmemex.sdk86easy;

import android.content.Context;

public interface Smartline86EasyInterface {
    void init86Easy(Context mContext, String userHkNum, String userId, Init86EasyCallback init86EasyCallback,
                    String validateSessionId, String validateChannel, String appVariant, String language, boolean changePW);

    void makeCall(String phoneFromContact, String locale);

    void showCallLog(String locale);

    void logout86Easy();

    void addListener(ButtonCallback buttonCallback);

    void deleteListener();

    void inComingCall(String type, String callId, String callerNumber, String destination, String appearanceId, String language);

    void setCallState(boolean voiceOn_Off, String fcmToken);

    int getMissCallNum();

    void addAccount(String ip, String port, String transportType);

    String sdk_version();
}
