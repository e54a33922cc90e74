/*
 * Registers RNCircularProgressViewManager with React Native; no native modules are added.
 */
package hk.com.garmerel.clubsim.RNCircularProgressView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The circular progress view registers a view manager only. React Native calls both factories
 * while building its registries.
 */
public class RNCircularProgressViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns an empty list, so there is no module.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Returns an immutable one-element list with a new RNCircularProgressViewManager, which
        // needs no context.
        return Collections.singletonList(new RNCircularProgressViewManager());
    }
}
