/* Stand-in for the Tap & Go merchant SDK's payment request (a payment service, not to be had here). */
package com.tapngo.sdk;

public class TapNgoPaymentRequest {
    final String appId;
    final String apiKey;
    final String publicKey;
    String merTradeNo;
    int amount;
    String currency;
    String remark;
    String notifyUrl;

    public TapNgoPaymentRequest(String appId, String apiKey, String publicKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.publicKey = publicKey;
    }

    public void setPaymentInfo(String merTradeNo, int amount, String currency, String remark, String notifyUrl) {
        this.merTradeNo = merTradeNo;
        this.amount = amount;
        this.currency = currency;
        this.remark = remark;
        this.notifyUrl = notifyUrl;
    }
}
