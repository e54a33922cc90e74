/*
 * Reuses NetworkTask's request path but sends the image passed to the constructor as an
 * octet-stream body; the map only supplies the "url" entry.
 */
package others;

import android.content.Context;

import java.util.HashMap;

/** POSTs an image's bytes to the map's "url" entry. */
public class UploadTask extends NetworkTask {
    final byte[] image;

    public UploadTask(Context context, ResponseListener listener, ActionType type, String loadingMessage, byte[] image) {
        super(context, listener, type, loadingMessage);
        this.image = image;
    }

    @Override
    String contentType() {
        return "application/octet-stream";
    }

    @Override
    byte[] body(HashMap<String, String> map) {
        return image;
    }
}
