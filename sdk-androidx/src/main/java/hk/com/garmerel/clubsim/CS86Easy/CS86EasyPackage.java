/*
 * Registers the 86Easy calling module, and the 86Easy web view with its module, with React Native.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CS86EasyPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new CS86EasyModule(reactContext), new CS86EasyWebViewModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(new CS86EasyWebViewManager());
    }
}
