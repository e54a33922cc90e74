package others;

import android.content.Context;

/** A GET without a loading dialog. */
public class HttpRequestTask extends RequestTask {
    public HttpRequestTask(Context context, ResponseListener listener, ActionType type) {
        super(context, listener, type, null);
    }
}
