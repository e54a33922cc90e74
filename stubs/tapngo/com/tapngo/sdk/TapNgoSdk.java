/*
 * Stand-in for the Tap & Go merchant SDK (a payment service, not to be had here): takes the
 * test-mode switch and answers every payment as not paid, on the main thread after the call
 * returns, as a payment app's answer would come. Only code among the tests can make it answer
 * paid (the field paid).
 */
package com.tapngo.sdk;

import android.os.Handler;
import android.os.Looper;

public class TapNgoSdk {
    /** Set by test code alone: a payment with an amount and a merchant trade number is then made. */
    static boolean paid;
    private static int trades;

    /** Receives the payment's result. */
    public interface PaymentListener {
        void onSuccess(TapNgoResult result);

        void onFail(TapNgoResult result);
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void startPayment(final TapNgoPaymentRequest request, final PaymentListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid && request.amount > 0 && request.merTradeNo != null) {
                    listener.onSuccess(new TapNgoResult("TNG" + (++trades) + "-" + request.merTradeNo, "PAID"));
                } else {
                    listener.onFail(new TapNgoResult(null, "UNPAID"));
                }
            }
        });
    }
}
