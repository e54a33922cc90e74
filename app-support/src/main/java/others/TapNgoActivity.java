/*
 * Starts a payment through the payment SDK and forwards the outcome to two hooks that do nothing
 * here. A subclass overrides only the hook it needs, and any result it does not handle is ignored.
 */
package others;

import com.tapngo.sdk.TapNgoPaymentRequest;
import com.tapngo.sdk.TapNgoResult;
import com.tapngo.sdk.TapNgoSdk;

/** A screen that pays through Tap & Go; the result comes back to onTapNgoSuccess or onTapNgoFail. */
public abstract class TapNgoActivity extends BaseActivity {
    public void launchTapNgoPayment(TapNgoPaymentRequest request) {
        // A new listener is made for each call, and each one forwards to this activity.
        TapNgoSdk.startPayment(request, new TapNgoSdk.PaymentListener() {
            @Override
            public void onSuccess(TapNgoResult result) {
                onTapNgoSuccess(result);
            }

            @Override
            public void onFail(TapNgoResult result) {
                onTapNgoFail(result);
            }
        });
    }

    public void onTapNgoSuccess(TapNgoResult result) {
    }

    public void onTapNgoFail(TapNgoResult result) {
    }
}
