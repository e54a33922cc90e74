/*
 * The host app's listener for the SDK screens' SMS, home and settings buttons, and for the outcome
 * of each push-token registration or unregistration.
 */
package com.obmemex.sdk86easy;

public interface ButtonCallback {
    void SmsButtonCallback();

    void HomeButtonCallBack();

    void SettingButtonCallBack();

    void RegOrDeregGCMToken(boolean result, String stateMessage);
}
