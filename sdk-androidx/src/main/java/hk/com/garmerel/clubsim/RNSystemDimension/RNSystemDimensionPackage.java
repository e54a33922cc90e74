/*
 * Registers RNSystemDimensionModule with React Native: each ReactApplicationContext gets one new
 * module instance, and no view managers are added.
 */
package hk.com.garmerel.clubsim.RNSystemDimension;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNSystemDimensionPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // Each call builds a fresh module, and with it a fresh executor thread.
        return Collections.singletonList(new RNSystemDimensionModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
