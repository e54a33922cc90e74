/*
 * Registers MNPModule with React Native; no view managers are added.
 */
package hk.com.garmerel.clubsim.MNP;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * React Native calls this package's two factories when building its registries. MNP adds a module
 * only.
 */
public class MNPPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns an immutable one-element list with a new MNPModule built on the given context.
        return Collections.singletonList(new MNPModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The empty list means MNP adds no view managers.
        return Collections.emptyList();
    }
}
