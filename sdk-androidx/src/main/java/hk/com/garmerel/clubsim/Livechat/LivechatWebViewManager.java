/*
 * Provides a LivechatWebView whose client keeps URLs matching a fixed host pattern inside the
 * WebView and opens every other URL in a Custom Tab. Requests to the chat host's download path are
 * fetched natively: once write-storage permission is confirmed, the state keys read from the
 * WebView cookie are posted as multipart form data with OkHttp, and the response is saved under
 * FileUtil's download root and registered with DownloadManager. The client reaches the React
 * context through a static field set when a view is created.
 */
package hk.com.garmerel.clubsim.Livechat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.gson.Gson;
import com.reactnativecommunity.webview.RNCWebViewManager;

import hk.com.garmerel.clubsim.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@ReactModule(name = "LivechatWebView")
public class LivechatWebViewManager extends RNCWebViewManager {

    protected static final String REACT_CLASS = "LivechatWebView";

    /**
     * Static so the static client class can reach it; each new view overwrites it, so every client
     * uses the latest view's context.
     */
    private static ThemedReactContext mContext = null;

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView newWebView = super.createViewInstance(reactContext);

        mContext = reactContext;
        return newWebView;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        // Installs CustomWebViewClient instead of calling super, so URL filtering and downloads
        // apply to this view.
        view.setWebViewClient(new CustomWebViewClient());
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    protected static class CustomWebViewClient extends RNCWebViewManager.RNCWebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // A handled download returns null at once, skipping the parent's interception; a null
            // response lets the WebView fetch the resource itself.
            if (filterRequest(view, request.getUrl().toString())) {
                return null;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            // true stops the WebView loading the URL, which filterLoadUrl returns after opening it
            // in a Custom Tab.
            return filterLoadUrl(view, request.getUrl().toString());
        }

        /**
         * Returns true when the download may go ahead; otherwise it asks for the permission and
         * returns false, so the current download is dropped and must be started again after
         * granting.
         */
        protected boolean checkPermission() {
            // Before Android 6.0 the permission is granted at install time, so no runtime check is
            // made.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (mContext.getCurrentActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Dialogs must be shown on the UI thread, while this runs on the WebView's
                        // request thread.
                        mContext.getCurrentActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext.getCurrentActivity());
                                alertBuilder.setMessage("Write external storage permission is required.");
                                alertBuilder.setTitle("Please grant permission");
                                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(
                                                mContext.getCurrentActivity(),
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                123
                                        );
                                    }
                                });
                                alertBuilder.setNeutralButton("Cancel", null);
                                AlertDialog alert = alertBuilder.create();
                                alert.show();
                            }

                        });
                    } else {
                        ActivityCompat.requestPermissions(
                                mContext.getCurrentActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                123
                        );
                    }

                    return false;
                }
            }
            return true;
        }

        /**
         * Returns false, letting the WebView load the page, when the URL matches the host pattern
         * or the download pattern; the last host alternative also needs action=300 after the host.
         * Any other URL opens in a Custom Tab and returns true.
         */
        boolean filterLoadUrl(WebView view, String url) {
            String PATTERN =
                "http[s|]:\\/\\/livechat\\d\\.telco-provider\\.example.*|" +
                    "http[s|]:\\/\\/livechathost\\.telco-provider\\.example.*|" +
                    "http[s|]:\\/\\/customersurvey[\\w|]\\.telco-provider\\.example.*|" +
                    "http[s|]:\\/\\/\\w{3}\\.mobile-club\\.example.*action=300.*";
            Pattern r = Pattern.compile(PATTERN);
            Matcher m = r.matcher(url);

            //if downloadable, ignore
            String downloadRegex = "^http[s|]:\\/\\/livechathost\\.telco-provider\\.example.*\\/download$";
            Pattern downloadPattern = Pattern.compile(downloadRegex);
            Matcher downloadMatcher = downloadPattern.matcher(url);

            if (!m.matches() && !downloadMatcher.matches()) {
                CustomTabsIntent customTabsIntent = (new CustomTabsIntent.Builder()).enableUrlBarHiding().build();

                customTabsIntent.launchUrl(mContext, Uri.parse(url));
                return true;
            }
            return false;
        }

        // Downloads chat attachments natively, posting the webchat state keys from the cookie as form data
        boolean filterRequest(WebView view, String url) {
            String downloadRegex = "^http[s|]:\\/\\/livechathost\\.telco-provider\\.example.*\\/download$";
            Pattern downloadPattern = Pattern.compile(downloadRegex);
            Matcher downloadMatcher = downloadPattern.matcher(url);

            if (downloadMatcher.matches()) {

                // Without permission the URL still counts as handled, so nothing is fetched.
                boolean hasPermission = checkPermission();
                if (!hasPermission) {
                    return true;
                }

                try {

                    // execute() blocks; shouldInterceptRequest is called off the main thread,
                    // where a synchronous call is allowed.
                    OkHttpClient httpClient = new OkHttpClient();
                    Request.Builder requestBuilder = new Request.Builder().url(url);

                    CookieManager cookieManager = CookieManager.getInstance();
                    List<HttpCookie> cookies = null;
                    String cookieString = cookieManager.getCookie(url);
                    // Without the state keys there is nothing to post
                    if (cookieString == null) {
                        return true;
                    }
                    requestBuilder.addHeader("cookie", URLDecoder.decode(cookieString));

                    // WebView gives all cookies as one "name=value; name=value" string; the
                    // segment containing the state-keys name is parsed, and if several contain it
                    // the last wins.
                    String[] cookiesList = URLDecoder.decode(cookieString).split("; ");
                    for (String cookie : cookiesList) {
                        if (cookie.contains("_genesys.widgets.webchat.state.keys")) {
                            cookies = HttpCookie.parse(cookie);
                        }
                    }

                    // No state-keys cookie means no form data, so the download is abandoned yet
                    // still reported as handled.
                    if (cookies == null) {
                        return true;
                    }

                    MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
                    for (HttpCookie cookie: cookies) {
                        if (!cookie.getName().equals("_genesys.widgets.webchat.state.keys")) {
                            continue;
                        }

                        // The cookie value is JSON and each top-level entry becomes one form
                        // field, e.g. {"id":"a1","key":"b2"} gives id=a1 and key=b2; only the
                        // first exactly named cookie is used.
                        Map<String, String> keys = (new Gson()).fromJson(cookie.getValue(), Map.class);
                        for (String key: keys.keySet()) {
                            multipartBody.addFormDataPart(key, keys.get(key));
                        }
                        break;
                    }

                    Request request = requestBuilder.post(multipartBody.build()).build();
                    Response response = httpClient.newCall(request).execute();
                    // An error answer is no attachment
                    if (!response.isSuccessful()) {
                        response.close();
                        return true;
                    }
                    // Falls back to application/octet-stream when no content type is sent; this
                    // type also picks the fallback file name and the MIME type given to
                    // DownloadManager.
                    String contentType = response.body().contentType() == null ? "application/octet-stream" : response.body().contentType().toString();
                    String filename = FileUtil.Companion.randomFileName(contentType);

                    if (response.headers().names().contains("Content-Disposition")) {
                        // Needs a quoted filename followed by a semicolon: attachment;
                        // filename="chat.pdf"; size=5 yields chat.pdf, while a header ending right
                        // after the closing quote keeps the generated name.
                        String patternString = "attachment;.*filename=\\\"(.*)\\\";.*";
                        Pattern p = Pattern.compile(patternString);
                        Matcher m = p.matcher(response.header("Content-Disposition"));

                        if (m.find()) {
                            // Only the last path segment is kept, e.g. "../docs/chat.pdf" becomes
                            // chat.pdf, and empty, "." or ".." names are rejected, so the file
                            // lands directly in the download root.
                            String headerName = new File(m.group(1)).getName();
                            if (!headerName.isEmpty() && !headerName.equals(".") && !headerName.equals("..")) {
                                filename = headerName;
                            }
                        }
                    }

                    File file = new File(FileUtil.Companion.downloadRoot(), filename);
                    FileUtil.Companion.writeFromInputStream(file, response.body().byteStream());


                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Lists the saved file in the system Downloads with a notification and lets
                    // the media scanner index it.
                    downloadManager.addCompletedDownload(
                            filename,
                            "Clubsim Download File",
                            true,
                            contentType,
                            file.getPath(),
                            file.length(),
                            true
                    );
                } catch (IOException e) {
                }
                // Every download URL reports true, whether the file was saved, permission was
                // missing or an IOException ended the fetch.
                return true;
            }
            return false;
        }
    }
}
