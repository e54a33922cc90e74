/*
 * A React Native view event named onUserTopupAction, built from a view tag and a params map. Its
 * dispatch method delivers that map to JavaScript under the same view tag and event name.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class UserTopupActionEvent extends Event<UserTopupActionEvent> {

    private WritableMap mParams;

    public UserTopupActionEvent(int viewTag, WritableMap params){
        super(viewTag);
        mParams = params;
    }

    @Override
    public String getEventName() {
        return "onUserTopupAction";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        init(getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mParams);
    }
}
