/*
 * Extends the React Native WebView manager so each page gets an InboxJS bridge and this manager
 * answers the page's JSON requests. The "action" field selects the reply: GetUserInfo returns the
 * string last set through the userInfo prop, and pushLink emits an onPushLink event carrying
 * data.url. The user info and the target view are manager fields, shared by every view it creates.
 */
package hk.com.garmerel.clubsim.Inbox;

import android.util.Log;
import android.webkit.WebView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.reactnativecommunity.webview.RNCWebViewManager;

import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

@ReactModule(name = "InboxWebView")
public class InboxWebViewManager extends RNCWebViewManager implements InboxJSInterface {


  protected static final String REACT_CLASS = "InboxWebView";
  /**
   * Stays null until the userInfo prop gives a non-null string, so GetUserInfo returns null before
   * that.
   */
  @Nullable
  protected String mUserInfo = null;
  private InboxJS inboxJS;
  /**
   * Replaced on each createViewInstance call, and pushLink events use this view's id.
   */
  private WebView webView = null;

  @Override
  protected WebView createViewInstance(ThemedReactContext reactContext) {
    WebView newWebView = super.createViewInstance(reactContext);
    webView = newWebView;
    inboxJS = new InboxJS(reactContext, this);
    // Page scripts call it as InboxAndroid.customWebToAppDataWithJson('{"action":"GetUserInfo"}').
    newWebView.addJavascriptInterface(inboxJS, "InboxAndroid");
    return newWebView;
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    Map export = super.getExportedCustomDirectEventTypeConstants();
    if (export == null) {
      export = MapBuilder.newHashMap();
    }
    // The key must equal PushLinkEvent's event name, or dispatched events never reach the
    // onPushLink prop.
    export.put("InboxWebViewPushLinkEvent", MapBuilder.of("registrationName", "onPushLink"));
    return export;
  }

  @Override
  public String customWebToAppDataWithJson(String jsonStr) {
    // Stays null for pushLink, unknown actions and unparsable input, so the page receives null
    // then.
    String returns = null;
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      String action = jsonObject.getString("action");

      if (action.equals("GetUserInfo")) {
        returns = mUserInfo;
      } else if (action.equals("pushLink")) {
        JSONObject data = jsonObject.getJSONObject("data");
        String url = data.getString("url");
        dispatchEvent(webView, new PushLinkEvent(webView.getId(), url));
      }
    } catch (Throwable e) {
      // A missing "action", "data" or "url" key also lands here, because the org.json getters
      // throw on absent keys.
      Log.e("RNCWebViewManager", "Could not parse malformed JSON: \"" + jsonStr + "\"");
      return returns;
    }
    return returns;
  }

  @ReactProp(name = "userInfo")
  public void setUserInfo(WebView view, @Nullable String infoString) {
    // A null prop is ignored, so the previous user info stays in place.
    if (infoString != null) {
      mUserInfo = infoString;
    }
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  public static class PushLinkEvent extends Event<PushLinkEvent> {
    private static final String EVENT_NAME = "InboxWebViewPushLinkEvent";
    private final String url;

    protected PushLinkEvent(int viewId, String url) {
      super(viewId);
      this.url = url;
    }

    /**
     * Not coalesced, so each pushLink is delivered even when several arrive together.
     */
    @Override
    public boolean canCoalesce() {
      return false;
    }

    @Override
    public short getCoalescingKey() {
      return 0;
    }

    @Override
    public String getEventName() {
      return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
      rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
      WritableMap eventData = Arguments.createMap();
      eventData.putString("url", url);
      return eventData;
    }
  }
}
