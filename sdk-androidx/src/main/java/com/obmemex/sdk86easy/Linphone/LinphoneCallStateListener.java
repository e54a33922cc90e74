/*
 * What InitLinphone passes on from the SIP core: registration changes and call state changes.
 */
package com.obmemex.sdk86easy.Linphone;

public interface LinphoneCallStateListener {
    void registrationState(SipRegistrationState.sipRegState sipRegState, String message);

    void callStateChange(SipCall sipCall, CallStateValue.callState callState, String message);
}
