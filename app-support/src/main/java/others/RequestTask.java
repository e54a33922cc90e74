package others;

import android.content.Context;

/**
 * GETs a full URL and hands the body to the listener. With a loading message, a progress dialog
 * shows while the request runs.
 */
public class RequestTask extends BaseTask<String> {
    public RequestTask(Context context, ResponseListener listener, ActionType type, String loadingMessage) {
        super(context, listener, type, loadingMessage);
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetch(urls[0], null, null);
    }
}
