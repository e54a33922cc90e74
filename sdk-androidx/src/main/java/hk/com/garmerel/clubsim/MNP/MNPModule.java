/*
 * Lets JavaScript open FlutterActivity for a result and hear back from it. openMNP puts token,
 * lang and the optional route and msisdn into the launch intent and starts it with request code
 * 100. The listener registered in the constructor picks up that result, and send forwards its name
 * and optional id to JavaScript as a goTargetPage event through the device event emitter.
 */
package hk.com.garmerel.clubsim.MNP;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

//MNP Module
public class MNPModule extends ReactContextBaseJavaModule {

    MNPModule(ReactApplicationContext context) {
        super(context);

        // Field initializers run after super and before the rest of this constructor, so
        // mActivityEventListener is already set when it is registered here.
        context.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "MNPModule";
    }

    private final int REQUEST_CODE = 100;

    @ReactMethod
    public void openMNP(String token, String lang, String route, String msisdn) {
        Intent intent = new Intent(getCurrentActivity(), FlutterActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("lang", lang);
        // Route and msisdn are attached only when they differ from the empty string, so the
        // started activity sees them as absent rather than empty.
        if (!route.equals(""))
            intent.putExtra("route", route);
        if (!msisdn.equals(""))
            intent.putExtra("msisdn", msisdn);
        // With no current activity the intent is built but never launched, and no goTargetPage
        // event can follow.
        if (getCurrentActivity() != null)
            getCurrentActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            // Results with another request code, or with no data intent, are dropped; resultCode
            // is not checked, so any result that carries data emits an event.
            if (requestCode == REQUEST_CODE && intent != null) {
                String name = intent.getStringExtra("name");
                // Without an id extra, send leaves the id key out of the event map entirely.
                if (intent.hasExtra("id")) {
                    String id = intent.getStringExtra("id");
                    send(name, id);
                } else
                    send(name, null);
            }
        }
    };

    private void send(String name, String id) {
        WritableMap params = Arguments.createMap();
        params.putString("name", name);
        if (id != null)
            params.putString("id", id);
        sendEvent(getReactApplicationContext(), "goTargetPage", params);
    }

    //Helper Function of the method above
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
