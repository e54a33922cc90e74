/*
 * Shows a web page in a WebView, loading either a URL passed in the launching intent or, when
 * opened from a push notification, a message URL it builds from backend lookups. In the push path,
 * onCreate or onNewIntent fetches the push list, then fetchMessages requests every listed message
 * together and picks the one whose receiver matches the notification. Only after that does it
 * build targetUrl and call initWebView on the UI thread. The fields targetUrl, messageInfo,
 * pushData, reloadReceiver and webView are shared across these steps. The reload receiver is
 * registered in onResume and removed in onPause, and base64 data-URL downloads are saved to
 * external storage and offered through a share chooser.
 */
package com.obmemex.clubsim;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.obmemex.clubsim.api.MessageApi;
import com.obmemex.clubsim.api.PushApi;
import com.obmemex.clubsim.listener.BadgeListener;
import com.obmemex.clubsim.model.PushMessage;
import com.obmemex.clubsim.model.PushMessage.MessageInfo;
import com.obmemex.clubsim.model.PushResponse;
import com.obmemex.clubsim.model.PushResponse.PushItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class LianLianWebView extends BaseActivity implements ResponseListener {

    /**
     * Stays null in the push path until fetchMessages has finished, so every use outside the page
     * callbacks checks it for null first.
     */
    private WebView webView;

    /**
     * Created by PageClient when a page starts loading and dismissed when it finishes.
     */
    ProgressDialog loadingDialog;
    Bundle extras;
    /**
     * URL handed to loadUrl by initWebView. It comes from the "target_url" extra or is built in
     * fetchMessages.
     */
    String targetUrl;
    /**
     * Gates enableDebugging together with the application's debuggable flag.
     */
    boolean debuggable = true;

    // Javascript Bridge
    private JsBridge jsBridge;

    /**
     * Name under which jsBridge is visible to the page's JavaScript.
     */
    String jsInterfaceName = "lianlianAndroid";

    /**
     * Message whose receiver is matched against reload broadcasts and used in downloaded file
     * names. It comes from the "lianlianObj" extra or from fetchMessages.
     */
    private MessageInfo messageInfo;
    /**
     * Created only for the LIANLIAN type or after a push lookup. onResume and onPause skip it
     * while it is null.
     */
    private BroadcastReceiver reloadReceiver;

    /**
     * Notification payload. Its "receiver" value picks the message and its "sender" value goes
     * into the built URL.
     */
    private HashMap<String, String> pushData;

    /**
     * Fetches each listed message and chooses the one meant for the notified receiver. Because zip
     * emits nothing for an empty list, ids that all fail the number check leave the web view
     * unbuilt.
     */
    private void fetchMessages(final String[] ids, final String sid) {
        List<String> newids = new ArrayList<>();

        // Keeps only plain decimal numbers. For example, "12" and "-3.5" pass, while "abc" and
        // "1e5" are dropped.
        for (String id : ids)
            if (id.matches("-?\\d+(\\.\\d+)?")) // match a decimal number
                newids.add(id);

        // Kept as an array so that index i of the zip results maps back to the id that produced
        // it.
        final String[] validIds = newids.toArray(new String[0]);

        MessageApi api = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .baseUrl(getString(R.string.base_url))
            .build()
            .create(MessageApi.class);

        // Each call is built here but runs only when zip subscribes. All of them then run on the
        // io scheduler.
        List calls = new ArrayList<>();
        for (String id : validIds)
        calls.add(api.getMessage(400, getString(R.string.app_lang), "android", sid, id));

        // zip waits for every call and passes their results in request order. One failed call
        // sends the error to the error consumer instead, and the page is never loaded.
        Observable.zip(calls, new Function<Object[], Object>(){
            @Override
            public Object apply(Object[] results) {

                String mid = "";

                // The loop does not break, so when several messages match, the last one wins for
                // both mid and messageInfo.
                for (int i=0; i<results.length; i++) {

                    PushMessage pm = (PushMessage)results[i];

                    // there may be some delivery failed cases, we need to compare receiver
                    if (!pm.getInfo().getReceiver().equals("")) {
                        // Matches when either receiver string contains the other. For example,
                        // "85291234567" and "91234567" match in either direction.
                        if (pm.getInfo().getReceiver().contains(pushData.get("receiver")) || pushData.get("receiver").contains(pm.getInfo().getReceiver())) {
                            mid = validIds[i];
                            messageInfo = pm.getInfo();
                        }

                    }

                }

                // When nothing matched and messageInfo was never set, targetUrl keeps its earlier
                // value, which may be null.
                if (messageInfo != null)
                    targetUrl = getString(R.string.webview_url_lianlian_sp_msg, getString(R.string.app_lang),
                        sid, mid, pushData.get("sender"));

                log("Varno", "IAMHERE10 " + targetUrl);

                // The zip function runs on a background thread, so the receiver and the web view
                // setup are moved to the UI thread.
                LianLianWebView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { // runs on the UI thread once the backend returns
                        // This receiver is created after onResume has already run, so it is
                        // registered at the next onResume.
                        reloadReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if(intent.getExtras() != null && messageInfo != null && intent.getExtras().getString("receiver").endsWith(messageInfo.getReceiver())) {
                                    webView.loadUrl("javascript:pageReload()");
                                }
                            }
                        };
                        initWebView();
                        onLayoutReady();
                    }
                });

                // The returned value is ignored by the success consumer. All of the work happens
                // inside this function.
                return "";
            }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object result) {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) {
                    t.printStackTrace();
                }
            });
    }

    /**
     * Treats an empty or "timeout" reply as an error. ACTION200 replies need no handling here.
     */
    @Override
    public void onResponse(String strInput, ActionType at) {
        if (strInput.equalsIgnoreCase("") || strInput.equalsIgnoreCase("timeout")) {
            showError();
        } else {
            switch (at) {
                case ACTION200:
                    break;
            }
        }

    }

        /**
         * Layout id 990001 shows both toolbar buttons and wires the left one. Every other id uses
         * the base toolbar setup.
         */
        @Override
    public void setupToolbar(int layoutID) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        ImageButton leftBtn = (ImageButton) findViewById(R.id.toolbar_leftBtn);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.toolbar_rightBtn);

        switch(layoutID) {
            case 990001:
                showView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);

                // The left button steps back through the web history first and closes the activity
                // only when there is none left. The right button is shown but gets no listener
                // here.
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null && webView.canGoBack())
                            webView.goBack();
                        else
                            finish();

                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                });
                break;
            default:
                super.setupToolbar(layoutID);

                break;
        }

    }

    // Add javascript bridge's jsInterface to accept call from webview's javascript
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addJavascriptBridge() {
        // jsBridge must already exist, and onCreate creates it before any path reaches
        // initWebView.
        webView.addJavascriptInterface(jsBridge, jsInterfaceName);
    }

    // Enable WebContentsDebugging on Android
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void enableDebugging() {

        // Enable Web Contents Debugging (on Android)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && debuggable
            && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Reached only on KitKat or later, when debuggable is true and the app was built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    /**
     * Hook called right after initWebView on every path that loads a page. It is empty here.
     */
    public void onLayoutReady() {

    }

    /**
     * Must run on the UI thread after setContentView, because it looks up the WebView in the
     * layout.
     */
    public void initWebView() {
        webView = (WebView) findViewById(R.id.general_webview);
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Skips the cache so that each load, including pageReload, fetches fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with the wide viewport, this scales the page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        enableDebugging();
        addJavascriptBridge();

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Only data URLs with a base64 payload are handled. Other download URLs are
                // ignored.
                if (url.matches("data:.*/.*;base64,.*")) {
                    // checkPermission
                    if (checkStoragePermission()) {
                        // While a permission request is pending, checkStoragePermission returns
                        // false and this download is dropped, so the user has to trigger it again.
                        // The payload is everything after the first comma.
                        byte[] fileAsBytes = android.util.Base64.decode(url.split(",")[1], android.util.Base64.DEFAULT);

                        // The folder is named after the package and sits in the root of external
                        // storage.
                        File folder = new File(Environment.getExternalStorageDirectory(), getApplicationInfo().packageName);

                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // The receiver and a second-precision timestamp keep repeated downloads
                        // from overwriting one another.
                        File file = new File(folder, "86Easy_" + (messageInfo != null ? messageInfo.getReceiver() : "") + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".zip");

                        try {
                            FileOutputStream fos= new FileOutputStream(file, false); // or true for append
                            fos.write(fileAsBytes);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs inside finally, so the share chooser opens whether or not the
                            // write succeeded.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // Derives the MIME type from the header. For example,
                            // "data:application/zip;base64,AAA" becomes
                            // "data:application/zip;base64", then "data:application/zip", then
                            // "application/zip".
                            intent.setType(url.split(",")[0].split(";")[0].replace("data:", ""));
                            // The authority, package name plus ".provider", must match a
                            // FileProvider declared with that authority, or getUriForFile throws.
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LianLianWebView.this, getApplicationContext().getPackageName() + ".provider", file));
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_share_subject, getString(getApplicationInfo().labelRes)));
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.title_share_content, getString(getApplicationInfo().labelRes)));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            ContextCompat.startActivity(LianLianWebView.this, Intent.createChooser(intent, getString(R.string.title_share_file)), null);
                        }
                    }
                }
            }
        });

        // Loading starts only after the client, settings, bridge and download listener are in
        // place, so the first page already sees them.
        webView.loadUrl(targetUrl);

    }

    /**
     * Like the toolbar's left button, this walks back through the web history before leaving the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // jsBridge is created next, before any path can reach initWebView and register it. Its
        // listener sends a local profile-badge broadcast.
        setContentView(R.layout.generalwebview_bottom);

        // create jsbridge with listener that broadcasts a profile badge message
        jsBridge = new JsBridge(this, new BadgeListener() {
            @Override
            public void onBadgeUpdate() {
                Intent i = new Intent("CLUBSIM_PROFILE_BADGE_MESSAGE");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
            }
        });

        // 990001 selects the custom back handling in setupToolbar.
        setupToolbar(990001);
        setPageId(70000020);

        // Missing extras make the next lines throw, and the catch below then falls through to
        // initWebView with a null targetUrl.
        try {
            extras = getIntent().getExtras();

            log("Varno", "IAMHERE0");

            // A notification launch. The page URL is unknown until the push list and its messages
            // have been fetched.
            if (extras.containsKey("lianlian_push_notification")) {
                pushData = (HashMap<String, String>) extras.getSerializable("lianlian_push_notification");
                final String sid = getPreference("ClubSIM_Login", "sid", "");

                // Check SID
                if (sid.equals("")) {
                    // Login is opened, but the push request still goes out with the empty sid.
                    openActivity(Login.class, null);
                }

                PushApi pushApi = new Retrofit.Builder()
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .baseUrl(getString(R.string.base_url))
                    .build()
                    .create(PushApi.class);

                // Enqueued asynchronously. The callback runs later and, on a non-empty list, hands
                // every push id to fetchMessages.
                retrofit2.Call<PushResponse> call = pushApi.getPushList(160, "android", getString(R.string.app_lang), sid);
                call.enqueue(new retrofit2.Callback<PushResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<PushResponse> call, Response<PushResponse> response) {
                        // An empty or missing list leaves the activity without a loaded page.
                        if (response.body() != null && response.body().getItems() != null && response.body().getItems().size()>0)
                        {
                            log("Varno", "IAMHERE1");
                            List<String> ids = new ArrayList<>();
                            for (PushItem pi : response.body().getItems()) {
                                ids.add(pi.getId());
                            }

                            fetchMessages(ids.toArray(new String[0]), sid);
                        }

                    }

                    @Override
                    public void onFailure(retrofit2.Call<PushResponse> call, Throwable t) {

                        t.printStackTrace();
                        log("Varno", "IAMHERE3");
                    }
                });
                // Returns early, so initWebView is called only by fetchMessages once the matching
                // message is known.
                return;
            } else {
                // Webview View
                targetUrl = extras.getString("target_url");

                // Only LIANLIAN pages get a reload receiver. It reloads the page through its
                // pageReload function when the broadcast receiver ends with messageInfo's
                // receiver.
                if (extras.getString("type") != null && extras.getString("type").equals("LIANLIAN")) {

                    reloadReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getExtras() != null && messageInfo != null && intent.getExtras().getString("receiver").endsWith(messageInfo.getReceiver()))
                                webView.loadUrl("javascript:pageReload()");
                        }
                    };

                }

                // Can be null, in which case the reload receiver never fires and the download file
                // name leaves the receiver part empty.
                messageInfo = (MessageInfo) extras.getSerializable("lianlianObj");

                log("target_url - ", targetUrl);
            }

        } catch (Exception e) {
            log("Exception - ", e.toString());
        }

        // Reached on the plain URL path and after any exception above.
        initWebView();
        onLayoutReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new notification replaces extras and pushData and reruns the push lookup, which reloads
     * the existing WebView through initWebView. Intents without push data change nothing on
     * screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            extras = intent.getExtras();

            if (intent.getExtras().containsKey("lianlian_push_notification")) {

                pushData = (HashMap<String, String>) extras.getSerializable("lianlian_push_notification");
                final String sid = getPreference("ClubSIM_Login", "sid", "");

                // Check SID
                if (sid.equals("")) {
                    openActivity(Login.class, null);
                }

                PushApi pushApi = new Retrofit.Builder()
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .baseUrl(getString(R.string.base_url))
                    .build()
                    .create(PushApi.class);

                retrofit2.Call<PushResponse> call = pushApi.getPushList(160, "android", getString(R.string.app_lang), sid);
                call.enqueue(new retrofit2.Callback<PushResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<PushResponse> call, Response<PushResponse> response) {
                        if (response.body() != null && response.body().getItems() != null && response.body().getItems().size()>0)
                        {
                            log("Varno", "IAMHERE1");
                            List<String> ids = new ArrayList<>();
                            for (PushItem pi : response.body().getItems()) {
                                ids.add(pi.getId());
                            }

                            fetchMessages(ids.toArray(new String[0]), sid);

                        }

                    }

                    @Override
                    public void onFailure(retrofit2.Call<PushResponse> call, Throwable t) {

                        t.printStackTrace();
                        log("Varno", "IAMHERE3");
                    }
                });
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so reloads are handled only
     * while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        if (reloadReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed by checkStoragePermission. Both branches are empty,
            // so a grant only allows the next download attempt to proceed.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

    /**
     * Listens for the "lianlian_reload" local broadcast while visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("lianlian_reload"));
        }
    }

    /**
     * Returns true only when writing is already allowed. Otherwise it starts a request and returns
     * false without waiting for the answer.
     */
    protected boolean checkStoragePermission() {
        // Below Marshmallow, storage permission is granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog's OK button makes the same request as the branch below. Cancel
                    // leaves the permission denied.
                    builder.setMessage("Write external storage permission is required.");
                    builder.setTitle("Please grant permission");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(LianLianWebView.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                123);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
                }
                return false;
            } else {

                return true;

            }
        } else {

            return true;

        }
    }

    /**
     * WebViewClient that shows a loading dialog while pages load
     *
     */
    private class PageClient extends WebViewClient {

        /**
         * Pairs with onPageStarted to hide the loading dialog once the page is done.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            log("onPageFinished - ", url);

            super.onPageFinished(view, url);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            log("onPageStarted - ", url);

            // Creates a dialog only when none is showing, so redirects and chained loads do not
            // stack dialogs.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(LianLianWebView.this);
                loadingDialog.setMessage(LianLianWebView.this.getResources().getString(R.string.dialog_loading_message));
                loadingDialog.show();
            }
        }

        /**
         * Returning true means the app handled the URL. Returning false lets the WebView load it
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log("shouldOverrideUrlLoading - ", url);

            try {
                // These schemes open in external apps. If no app can handle one, the exception
                // falls to the catch below.
                if (url.startsWith("mailto:")
                    || url.startsWith("geo:")
                    || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    System.err.println("GOGOGO");
                    return true;
                } else if (url.contains("/mobile-inform")) {
                    openActivity(Login.class, null);
                    return false;
                } else {
                    // Keeps ordinary links inside this WebView rather than opening a browser.
                    view.loadUrl(url);
                    return true;
                }
            } catch (Exception e) {
                // Any failure returns the URL to the WebView to load normally.
                return false;
            }
        }
    }
}
