/*
 * Stand-in for React Native's ViewManager: makes a native component's views and sets their props
 * through the manager's @ReactProp setters (numbers to float or int as the setter takes them).
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }

    public void updateProperties(T viewToUpdate, ReadableMap props) {
        Map<String, Object> values = props.toHashMap();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !values.containsKey(prop.name())) {
                continue;
            }
            // A null value throws here, whereas React Native gives the setter the prop's declared
            // default.
            Object value = values.get(prop.name());
            Class<?> type = method.getParameterTypes()[1];
            if (type == float.class) {
                value = ((Number) value).floatValue();
            } else if (type == int.class) {
                value = ((Number) value).intValue();
            }
            try {
                method.invoke(this, viewToUpdate, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Error while updating prop " + prop.name(), e);
            }
        }
    }
}
