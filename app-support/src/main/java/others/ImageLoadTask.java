package others;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

/**
 * Fetches banner image nn (type IMAGE0nn) and stores it, Base64-encoded, under
 * ClubSIM_BANNER/banner_image#nn, where the store home waits for it. Nobody reads a reply, so
 * none is sent; a failed fetch leaves the slot empty.
 */
public class ImageLoadTask extends RequestTask {
    public ImageLoadTask(Context context, ResponseListener listener, ActionType type) {
        super(context, listener, type, null);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return Base64.encodeToString(load(urls[0], null, null), Base64.DEFAULT);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String image) {
        if (image.isEmpty()) return;
        int index = Integer.parseInt(type.name().substring("IMAGE".length()));
        context.getSharedPreferences("ClubSIM_BANNER", Context.MODE_PRIVATE).edit()
                .putString("banner_image#" + index, image).apply();
    }
}
