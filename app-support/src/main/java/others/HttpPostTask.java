package others;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** POSTs the map's "json_object" entry as a JSON body to its "url" entry. */
public class HttpPostTask extends NetworkTask {
    public HttpPostTask(Context context, ResponseListener listener, ActionType type, String loadingMessage) {
        super(context, listener, type, loadingMessage);
    }

    @Override
    String contentType() {
        return "application/json";
    }

    @Override
    byte[] body(HashMap<String, String> map) {
        return map.get("json_object").getBytes(StandardCharsets.UTF_8);
    }
}
