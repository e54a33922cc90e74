/*
 * Bridges page JavaScript and the app: page calls to customWebToAppDataWithJson go to the
 * InboxJSInterface given at construction, while customAppToWebDataWithJson calls back into the
 * page.
 */
package hk.com.garmerel.clubsim.Inbox;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class InboxJS {

  private InboxJSInterface inboxJSInterface;
  Context context;

  public InboxJS(Context context, InboxJSInterface jsInterface) {
    this.inboxJSInterface = jsInterface;
    this.context = context;
  }

  // 注入到JS中给JS调用的接口方法
  @JavascriptInterface
  public String customWebToAppDataWithJson(String jsonStr) {
    return inboxJSInterface.customWebToAppDataWithJson(jsonStr);
  }

  // 传递信息到JS端
  public void customAppToWebDataWithJson(String jsonStr, WebView view) {
    // jsonStr is pasted verbatim as the call argument, so it must be a valid JavaScript
    // expression.
    view.loadUrl("javascript:customAppToWebDataWithJson(" + jsonStr + ")");
  }
}
