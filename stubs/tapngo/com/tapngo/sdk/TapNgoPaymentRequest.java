/* Stand-in for the Tap & Go merchant SDK's payment request (a payment service, not to be had here). */
package com.tapngo.sdk;

public class TapNgoPaymentRequest {
    String merTradeNo;
    int amount;

    public TapNgoPaymentRequest(String appId, String apiKey, String publicKey) {
    }

    public void setPaymentInfo(String merTradeNo, int amount, String currency, String remark, String notifyUrl) {
        this.merTradeNo = merTradeNo;
        this.amount = amount;
    }
}
