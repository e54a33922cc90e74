/*
 * Stand-in for React Native's CatalystInstance and UIManager, the host side of the bridge: it
 * takes the packages' native modules (by name; a second one of a name must be allowed to override
 * the first) and view managers, calls a module's @ReactMethod as JavaScript would, makes a view
 * with its react tag and props as the UIManager does, and hands every call to a JavaScript module
 * to the host's handler, which stands for the JavaScript side.
 */
package com.facebook.react.bridge;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final InvocationHandler mJavaScript;

    public CatalystInstance(ReactApplicationContext reactContext, List<ReactPackage> packages, InvocationHandler javaScript) {
        mJavaScript = javaScript;
        reactContext.initializeWithInstance(this);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                NativeModule existing = mNativeModules.get(module.getName());
                if (existing != null && !module.canOverrideExistingModule()) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + existing.getClass().getSimpleName() + " for module name " + module.getName());
                }
                mNativeModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                mViewManagers.put(manager.getName(), manager);
            }
        }
    }

    /** The module registered under the name in the class's @ReactModule. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        ReactModule annotation = nativeModuleInterface.getAnnotation(ReactModule.class);
        if (annotation == null) {
            throw new IllegalArgumentException("Could not find @ReactModule annotation in " + nativeModuleInterface.getName());
        }
        return nativeModuleInterface.cast(mNativeModules.get(annotation.name()));
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, mJavaScript));
    }

    /** NativeModules[moduleName][methodName](...args) in JavaScript. */
    public void callNativeMethod(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                method.invoke(module, args);
                return;
            }
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
    }

    /** A view of a native component, as the UIManager makes it for a JavaScript element. */
    public View createView(ThemedReactContext themedContext, String className, int tag, ReadableMap props) {
        ViewManager manager = mViewManagers.get(className);
        if (manager == null) {
            throw new IllegalArgumentException("No view manager " + className);
        }
        View view = manager.createView(themedContext);
        view.setId(tag);
        manager.updateProperties(view, props);
        return view;
    }
}
