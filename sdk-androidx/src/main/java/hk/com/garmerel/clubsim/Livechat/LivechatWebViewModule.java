/*
 * Native module named LivechatWebView like its view manager, reusing RNCWebViewModule;
 * canOverrideExistingModule returning true lets it replace a module already registered under that
 * name.
 */
package hk.com.garmerel.clubsim.Livechat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.reactnativecommunity.webview.RNCWebViewModule;

@ReactModule(name= LivechatWebViewModule.MODULE_NAME)
public class LivechatWebViewModule extends RNCWebViewModule {
    public static final String MODULE_NAME = "LivechatWebView";

    public LivechatWebViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
