/*
 * Native module named InboxWebView like the view manager, with RNCWebViewModule's behavior;
 * canOverrideExistingModule returning true lets it replace a module already registered under that
 * name.
 */
package hk.com.garmerel.clubsim.Inbox;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.reactnativecommunity.webview.RNCWebViewModule;

@ReactModule(name= InboxWebViewModule.MODULE_NAME)
public class InboxWebViewModule extends RNCWebViewModule {
  public static final String MODULE_NAME = "InboxWebView";
  public InboxWebViewModule(ReactApplicationContext reactContext) { super(reactContext); }
  @Override
  public boolean canOverrideExistingModule() {
    return true;
  }
}
