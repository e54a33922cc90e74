/*
 * Shows one web page in a WebView, chosen by the "type" string in the launching intent's extras.
 * Each known type sets the header title, a matching rounded background and a URL. "cny" is the
 * exception: it renders HTML from a string resource rather than loading a URL. A nested
 * WebViewClient shows a progress dialog when a page starts loading and dismisses it when the page
 * finishes. Server responses arrive through onResponse, where empty or "timeout" bodies show an
 * error.
 */
package com.obmemex.clubsim;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class Setting_TNC_Policy_FAQ extends BaseActivity implements ResponseListener {

    private WebView webView;
    /**
     * Shared by the nested client: set in onPageStarted and dismissed in onPageFinished.
     */
    ProgressDialog pd;

    @Override
    public void onResponse(String response, ActionType type) {

        // Empty and timeout checks run before the type check, so they apply to every action type;
        // response must be non-null.
        if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
            this.showError();
        }
        else if (type == ActionType.ACTION200) {
            // Passes the same numeric id that loadContent gives to setupHeader.
            this.checkResponse(response, 7000042, new Bundle());
        }
    }

    public void loadContent() {
        String request_url = "";
        String startPageType = "";
        // With no extras, getExtras returns null and the resulting exception is swallowed, leaving
        // startPageType as "".
        try {
            Bundle extras = getIntent().getExtras();
            startPageType = extras.getString("type", "");
        } catch (Exception e) {

        }

        this.setupHeader(7000042, new Bundle(), ContextCompat.getColor(this, R.color.pink));
        this.refreshHeader();

        TextView tv_title = ((TextView) findViewById(R.id.tnc_header_tv));

        // An unmatched type leaves the title untouched and request_url empty, and that empty
        // string reaches loadUrl.
        switch (startPageType) {
            case "tnc":
                tv_title.setText(getResources().getString(R.string.tnc_title));
                tv_title.setBackgroundResource(R.drawable.rounded_top_orange2);
                request_url = getResources().getString(R.string.tnc_url);
                break;
            case "policy":
                tv_title.setText(getResources().getString(R.string.privacy_policy_title));
                tv_title.setBackgroundResource(R.drawable.rounded_top_bluegreen);
                request_url = getResources().getString(R.string.privacy_url);
                break;
            case "faq":
                tv_title.setText(getResources().getString(R.string.faq_title));
                tv_title.setBackgroundResource(R.drawable.rounded_top_pink);
                request_url = getResources().getString(R.string.faq_url);
                break;
            case "about":
                tv_title.setText(getResources().getString(R.string.more_about));
                tv_title.setBackgroundResource(R.drawable.rounded_top_green);
                request_url = getResources().getString(R.string.about_url);
                break;
            case "cny":
                tv_title.setText(getResources().getString(R.string.cny_tnc_title));
                tv_title.setBackgroundResource(R.drawable.rounded_top_orange2);
                // A marker value checked below, not a real URL; it selects the inline-HTML path.
                request_url = "cny";
                break;
        }

        this.log("webview_url", request_url);

        this.webView = (WebView) findViewById(R.id.tnc_faq_privacy_webview);
        this.webView.setWebViewClient(new ProgressWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every visit fetch the page from the network instead of the WebView
        // cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (!request_url.equalsIgnoreCase("cny")) {
            this.webView.loadUrl(request_url);
        }
        else {
            // A null base URL and null history URL; the body comes from a string resource decoded
            // as UTF-8 HTML.
            this.webView.loadDataWithBaseURL(null, getResources().getString(R.string.cny_tnc_content), "text/html", "utf-8", null);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initWindow();
        // The layout must be set before loadContent, because loadContent looks up the header
        // TextView and the WebView by id.
        setContentView(R.layout.tnc_faq_privacy_webview);
        this.setupToolbar(990001);
        this.setPageId(70000040);
        this.loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Onlyates a dialog if none is showing, so a second onPageStarted (for example on a
            // redirect) doesn't stack dialogs.
            if (pd == null || !pd.isShowing()) {
                pd = new ProgressDialog(Setting_TNC_Policy_FAQ.this);
                pd.setMessage(getResources().getString(R.string.dialog_loading_message));
                pd.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // pd is null if a page finishes without onPageStarted having run first.
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

}
