/*
 * Receives the credit server's answer to a call's credit check.
 */
package com.obmemex.sdk86easy.API.UserCredit;

public interface CheckUserCreditCallback {
    void onReceiveCreditStatus(CheckUserCreditResponse checkUserCreditResponse);
}
