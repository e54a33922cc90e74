/*
 * Registers RNCSBurningEffectView with React Native under that same name and builds each instance
 * from the themed context; it defines no props of its own.
 */
package hk.com.garmerel.clubsim.RNCSBurningEffectView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNCSBurningEffectViewManager extends SimpleViewManager<RNCSBurningEffectView> {
    private static final String REACT_CLASS = "RNCSBurningEffectView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNCSBurningEffectView createViewInstance(ThemedReactContext reactContext) {
        return new RNCSBurningEffectView(reactContext);
    }
}
