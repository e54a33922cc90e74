package others;

import com.tapngo.sdk.TapNgoPaymentRequest;
import com.tapngo.sdk.TapNgoResult;

/** A screen that pays through Tap & Go; the result comes back to onTapNgoSuccess or onTapNgoFail. */
public abstract class BaseActivity2 extends BaseActivity {
    public void launchTapNgoPayment(TapNgoPaymentRequest request) {
        throw new UnsupportedOperationException("launchTapNgoPayment comes with the CNY screens");
    }

    public void onTapNgoSuccess(TapNgoResult result) {
    }

    public void onTapNgoFail(TapNgoResult result) {
    }
}
