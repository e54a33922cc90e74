/*
 * Exposes an object that a WebView makes callable from page script through its
 * @JavascriptInterface methods. Most of these forward to a host-supplied LianLianJSInterface,
 * while clipboard copying and URL opening are done directly with the stored Context. It also
 * supplies a WebViewClient that hands mailto, geo and tel links to the system and loads all other
 * URLs in the same view. updateWebViewCallUnreadCount pushes a count back into the page through a
 * JavaScript call.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LianLianJS {
    Context context;
    private LianLianJSInterface lianLianJSInterface;

    public LianLianJS(Context context, LianLianJSInterface lianLianJSInterface){
        this.lianLianJSInterface  = lianLianJSInterface;
        this.context = context;
    }

    @JavascriptInterface
    public void copyTextContent(String title, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null arguments become empty strings before the clip is built.
        title = title == null ? "" : title;
        content = content == null ? "" : content;
        ClipData clip = ClipData.newPlainText(title, content);
        clipboard.setPrimaryClip(clip);
    }

    @JavascriptInterface
    public void needUpdateBadgeCount() {
        lianLianJSInterface.needUpdateBadgeCount();
    }

    @JavascriptInterface
    public void userTopupAction(String topupGrossProfit, String topupType) {
        lianLianJSInterface.userTopupAction();
    }

    @JavascriptInterface
    public void clickCalltab(String currentClickTabIndex) {
        lianLianJSInterface.clickCalltab(currentClickTabIndex);
    }

    @JavascriptInterface
    public void callPhoneNumber(String phoneNumber) {
        lianLianJSInterface.callPhoneNumber(phoneNumber);
    }

    @JavascriptInterface
    public int getCallUnreadCount() {
        return lianLianJSInterface.getCallUnreadCount();
    }

    /**
     * Opens the URL in whatever app handles a browsable VIEW intent; any exception, such as no
     * handler being found, is swallowed, so script gets no error.
     */
    @JavascriptInterface
    public void openHTML(String url) {
        try {
            System.err.println(url);
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(i);
        }catch (Exception e){
        }
    }

    @JavascriptInterface
    public void callWebClient(String url) {
        try {
            System.err.println(url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(i);
        }catch (Exception e){
        }
    }


    public WebViewClient getLianLianWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Returning true stops the WebView from loading these schemes itself; if
                    // startActivity throws, false lets the WebView try the URL instead.
                    if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        System.err.println("GOGOGO");
                        return true;
                    }
                }catch (Exception e){
                    return false;
                }
                // Every other URL is loaded explicitly in this same view.
                view.loadUrl(url);
                return true;
            }
        };
    }

    /**
     * For a count of 3 this loads "javascript:updateCallLogUnread(3)", so the page must define
     * that function.
     */
    public void updateWebViewCallUnreadCount(int count, WebView mWebview){
        mWebview.loadUrl("javascript:updateCallLogUnread("+count+")");
    }

    @JavascriptInterface
    public boolean webViewClickVoiceSwitch(boolean status){
        return lianLianJSInterface.webViewClickVoiceSwitch(status);
    }

    @JavascriptInterface
    public boolean getVoiceSwitch(){
        return lianLianJSInterface.getVoiceSwitch();
    }
}
