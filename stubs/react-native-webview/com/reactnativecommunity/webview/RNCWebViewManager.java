/*
 * Stand-in for react-native-webview's RNCWebViewManager (shipped as sources that need Kotlin): a
 * WebView component with JavaScript on, a chrome client and a web view client, whose events go to
 * the JavaScript side of the view's ReactContext.
 */
package com.reactnativecommunity.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A plain WebView with JavaScript on and no props, unlike the library's manager, which exposes
 * props such as source.
 */
public class RNCWebViewManager extends SimpleViewManager<WebView> {
    @Override
    public String getName() {
        return "RNCWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = new WebView(reactContext);
        webView.getSettings().setJavaScriptEnabled(true);
        setupWebChromeClient(reactContext, webView);
        return webView;
    }

    protected void setupWebChromeClient(ReactContext reactContext, WebView webView) {
        webView.setWebChromeClient(new RNCWebChromeClient(reactContext, webView));
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        view.setWebViewClient(new RNCWebViewClient());
    }

    protected static void dispatchEvent(WebView webView, Event event) {
        event.dispatch(((ReactContext) webView.getContext()).getJSModule(RCTEventEmitter.class));
    }

    protected static class RNCWebChromeClient extends WebChromeClient {
        protected ReactContext mReactContext;
        protected WebView mWebView;

        public RNCWebChromeClient(ReactContext reactContext, WebView webView) {
            mReactContext = reactContext;
            mWebView = webView;
        }
    }

    /**
     * Empty here, so page loads and errors send no events to JavaScript.
     */
    protected static class RNCWebViewClient extends WebViewClient {
    }
}
