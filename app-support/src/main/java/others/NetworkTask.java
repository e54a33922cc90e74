/*
 * Runs a POST off the UI thread through BaseTask.fetch. The map's "url" entry gives the target,
 * and the overridable contentType() and body(map) supply the rest, which subclasses replace to
 * send JSON or raw bytes.
 */
package others;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a form to the map's "url" entry; every other entry is a form field. With a loading
 * message, a progress dialog shows while the request runs.
 */
public class NetworkTask extends BaseTask<HashMap<String, String>> {
    public NetworkTask(Context context, ResponseListener listener, ActionType type, String loadingMessage) {
        super(context, listener, type, loadingMessage);
    }

    @Override
    protected String doInBackground(HashMap<String, String>... maps) {
        // Only the first map passed to execute is used.
        return fetch(maps[0].get("url"), contentType(), body(maps[0]));
    }

    String contentType() {
        return "application/x-www-form-urlencoded";
    }

    byte[] body(HashMap<String, String> map) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : map.entrySet()) {
                // Fields are joined by '&' in the HashMap's iteration order, and a null value is
                // sent as empty. For example, {url=…, q="a b", k=null} gives "q=a+b" and "k=" in
                // either order.
                if (field.getKey().equals("url")) continue;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
