package others;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What every request task shares: the context, the listener and the action of the request, the
 * loading dialog shown while it runs when there is a loading message, and the body handed to the
 * listener on the UI thread ("" on failure, "timeout" when the server does not answer in time).
 */
public abstract class BaseTask<P> extends AsyncTask<P, Void, String> {
    /** Connect and read timeout, in milliseconds. */
    static int timeout = 30000;

    final Context context;
    final ResponseListener listener;
    final ActionType type;
    final String loadingMessage;
    ProgressDialog dialog;

    BaseTask(Context context, ResponseListener listener, ActionType type, String loadingMessage) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.loadingMessage = loadingMessage;
    }

    @Override
    protected void onPreExecute() {
        dialog = showLoading(context, loadingMessage);
    }

    @Override
    protected void onPostExecute(String body) {
        hideLoading(context, dialog);
        listener.onResponse(body, type);
    }

    static ProgressDialog showLoading(Context context, String message) {
        if (message == null) return null;
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        if (context instanceof BaseActivity) ((BaseActivity) context).loadingDialog = dialog;
        return dialog;
    }

    static void hideLoading(Context context, ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (context instanceof BaseActivity && ((BaseActivity) context).loadingDialog == dialog)
            ((BaseActivity) context).loadingDialog = null;
    }

    /** The body as text; "timeout" when the server does not answer in time, "" on any other failure. */
    static String fetch(String url, String contentType, byte[] body) {
        try {
            return new String(load(url, contentType, body), StandardCharsets.UTF_8);
        } catch (SocketTimeoutException e) {
            return "timeout";
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** GET, or POST of body with the given content type. */
    static byte[] load(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return bytes.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
