/*
 * Registers the Livechat web view and its module with React Native.
 */
package hk.com.garmerel.clubsim.Livechat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * React Native asks this package once for modules and once for view managers. Each answer holds
 * newly made objects.
 */
public class LivechatWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns an immutable single list holding the Livechat module, which is given the React
        // context.
        return Collections.singletonList(new LivechatWebViewModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view manager for the Livechat web view takes no constructor arguments.
        return Collections.singletonList(new LivechatWebViewManager());
    }
}
