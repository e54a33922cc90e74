/*
 * Wraps a Linphone call, or a plain number/name/direction triple, as the record the SDK saves and
 * acts on. Call actions are forwarded to a LinphoneCallFunction.
 */
package com.obmemex.sdk86easy.Linphone;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;

public class SipCall  {

    /**
     * The placeholder stored when the remote address has no user name or no display name.
     */
    public final String Unknown = "Unknown Number";
    public final String IncomingCall = "IncomingCall";
    public final String OutgoingCall = "OutgoingCall";

    public LinphoneCall sipcall;
    public LinphoneAddress remoteAddress;
    public String direction;
    public String UserName;
    public String DisplayName;

    private LinphoneCallFunction callFunction = new LinphoneCallFunction();

    /**
     * The direction comes from the call's CallDirection. When the call has no remote address,
     * UserName and DisplayName stay null.
     */
    public SipCall(LinphoneCall sipcall) {
        this.sipcall = sipcall;
        if (this.sipcall.getDirection().equals(CallDirection.Incoming)) {
            this.direction = IncomingCall;
        } else {
            this.direction = OutgoingCall;
        }
        this.remoteAddress = (this.sipcall.getRemoteAddress() != null) ? this.sipcall.getRemoteAddress() : null;
        if (this.remoteAddress != null) {
            this.UserName = (this.remoteAddress.getUserName() != null) ? this.remoteAddress.getUserName() : Unknown;
            this.DisplayName = (this.remoteAddress.getDisplayName() != null) ? this.remoteAddress.getDisplayName() : Unknown;
        }
    }
    /**
     * Used for calls without a LinphoneCall object, such as push-answered calls; sipcall and
     * remoteAddress stay null.
     */
    public SipCall(String username, String displayname, String direction) {
        this.direction = direction;
        this.UserName = username;
        this.DisplayName = displayname;
    }

    public LinphoneCall getSipcall() {
        return sipcall;
    }
    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }
    public String getDirection() {
        return direction;
    }
    public String getUserName() {
        return UserName;
    }
    public String getDisplayName() {
        return DisplayName;
    }
    public void acceptCall() {
        callFunction.acceptCall();
    }
    /**
     * Passes the wrapped LinphoneCall, which is null for objects built with the string
     * constructor.
     */
    public void endCall() {
        callFunction.endCall(sipcall);
    }
    public void rejectCall() {
        callFunction.rejectCall();
    }
}
