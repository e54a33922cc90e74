/* Stand-in for the Tap & Go merchant SDK's payment result (a payment service, not to be had here). */
package com.tapngo.sdk;

public class TapNgoResult {
    private final String tradeNo;
    private final String resultCode;

    TapNgoResult(String tradeNo, String resultCode) {
        this.tradeNo = tradeNo;
        this.resultCode = resultCode;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getResultCode() {
        return resultCode;
    }
}
