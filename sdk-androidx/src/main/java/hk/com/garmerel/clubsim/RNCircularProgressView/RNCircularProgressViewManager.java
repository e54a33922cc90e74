/*
 * Exposes RNCircularProgressView to React Native and maps each JavaScript prop onto the matching
 * CircleProgressView setter. Before each call it converts dp widths to pixels and ReadableArrays
 * to primitive arrays. Props arrive independently, so each setter changes only its own part of the
 * view.
 */
package hk.com.garmerel.clubsim.RNCircularProgressView;

import android.util.TypedValue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNCircularProgressViewManager extends SimpleViewManager<RNCircularProgressView> {
    private static final String REACT_CLASS = "RNCircularProgressView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNCircularProgressView createViewInstance(ThemedReactContext reactContext) {
        return new RNCircularProgressView(reactContext);
    }

    @ReactProp(name = "lineWidth")
    public void setLineWidth(RNCircularProgressView circularProgressView, float lineWidth) {
        // lineWidth is in dp and is converted with the display density, then rounded so bar and
        // rim share one pixel width; 4dp at density 2.625 gives 10.5, which rounds to 11.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, circularProgressView.getContext().getResources().getDisplayMetrics());
        circularProgressView.setBarWidth(Math.round(size));
        circularProgressView.setRimWidth(Math.round(size));
    }

    @ReactProp(name = "barColors")
    public void setBarColors(RNCircularProgressView circularProgressView, ReadableArray colorArray) {
        int[] sColorArray = new int[colorArray.size()];

        for (int i = 0; i < colorArray.size(); i++) {
            // Entries are read with getInt, so each color arrives as a numeric color value rather
            // than a string.
            sColorArray[i] = colorArray.getInt(i);
        }

        circularProgressView.setBarColor(sColorArray);
    }

    @ReactProp(name = "barPositions")
    public void setBarPositions(RNCircularProgressView circularProgressView, ReadableArray positionArray) {
        float[] sPositionArray = null;

        // A null positions prop is forwarded as null instead of as an empty array, and each value
        // is narrowed from double to float.
        if (positionArray != null) {
            sPositionArray = new float[positionArray.size()];

            for (int i = 0; i < positionArray.size(); i++)
                sPositionArray[i] = (float) positionArray.getDouble(i);
        }

        circularProgressView.setBarPositions(sPositionArray);
    }

    @ReactProp(name = "rimColors")
    public void setRimColors(RNCircularProgressView circularProgressView, ReadableArray colorArray) {
        int[] sColorArray = new int[colorArray.size()];

        for (int i = 0; i < colorArray.size(); i++)
            sColorArray[i] = colorArray.getInt(i);

        circularProgressView.setRimColors(sColorArray);
    }

    @ReactProp(name = "rimPositions")
    public void setRimPositions(RNCircularProgressView circularProgressView, ReadableArray positionArray) {
        float[] sPositionArray = null;

        // The rim gradient gets the same null handling and double-to-float narrowing as
        // barPositions.
        if (positionArray != null) {
            sPositionArray = new float[positionArray.size()];

            for (int i = 0; i < positionArray.size(); i++)
                sPositionArray[i] = (float) positionArray.getDouble(i);
        }

        circularProgressView.setRimPositions(sPositionArray);
    }

    @ReactProp(name = "maxValue")
    public void setMaxValue(RNCircularProgressView circularProgressView, float maxValue) {
        // Both the maximum and the value are passed through unchanged, with no range check here.
        circularProgressView.setMaxValue(maxValue);
    }

    @ReactProp(name = "value")
    public void setValue(RNCircularProgressView circularProgressView, float value) {
        circularProgressView.setValue(value);
    }
}
