/*
 * Sets up the Linphone core through InitLinphone and exposes call controls that forward to a
 * LinphoneCallFunction. A constructor must run before any method, since the call helper and
 * InitLinphone are created there. undoSipReg tears down registration through InitLinphone.
 */
package com.obmemex.sdk86easy.Linphone;

import android.content.Context;

import com.obmemex.sdk86easy.API.PrintLog;

import org.linphone.core.LinphoneCore;

public class SipCore {

    /**
     * An instance field, so it is null whenever a constructor starts and the setup body always
     * runs.
     */
    private SipCore sipCore;
    private Context context;
    private LinphoneCallFunction callFunction;
    public InitLinphone initLinphone;
    private LinphoneCore mLinphoneCore;

    /**
     * Package-private; the public constructor also passes the raw config resource id to InitLinphone.
     */
    SipCore(Context context) {
        if(sipCore == null) {
            this.initLinphone = new InitLinphone(context);
            this.context = context;
            sipCore = this;
            // Reuses a core InitLinphone already holds; otherwise initializes one and then reads
            // it back.
            if(initLinphone.getLinphoneCore() == null) {
                initLinphoneCore();
                mLinphoneCore = initLinphone.getLinphoneCore();
            } else {
                mLinphoneCore = initLinphone.getLinphoneCore();
            }
            callFunction = new LinphoneCallFunction();
        }
    }

    public SipCore(Context context, int rawID){
        if(sipCore == null) {
            this.initLinphone = new InitLinphone(context,rawID);
            this.context = context;
            sipCore = this;

            if(initLinphone.getLinphoneCore() == null) {
                initLinphoneCore(rawID);
                mLinphoneCore = initLinphone.getLinphoneCore();
            } else {
                mLinphoneCore = initLinphone.getLinphoneCore();
            }

            callFunction = new LinphoneCallFunction();

        }
    }

    public void initLinphoneCore()
    {
        initLinphone.initLinphoneCore();
    }

    public void initLinphoneCore(int rawID) {
        initLinphone.initLinphoneCore(rawID);
    }

    public void initLinphoneCore(LinphoneProxyConf linphoneProxyConf) {
        initLinphone.initLinphoneCore(linphoneProxyConf);
    }

    public void initLinphoneCore(LinphoneProxyConf linphoneProxyConf, TunnelInfo tunnelInfo) {
        initLinphone.initLinphoneCore(linphoneProxyConf,tunnelInfo);
    }

    public void startSipCore()
    {
        initLinphone.startLinphoneCore();
    }

    /**
     * Also clears the self-reference, though this object keeps its InitLinphone and call helper.
     */
    public void undoSipReg() {
        PrintLog.print("Undo SIP reg begin");
        initLinphone.undoSipReg();
        this.sipCore = null;
        PrintLog.print("End of undo SIP reg");
    }

    public void voipCall(String callUri) {
        callFunction.voipCall(callUri);
    }

    public void endCall() {
        callFunction.endCall();
    }

    public void endAllCall() {
        callFunction.endAllCall();
    }

    public void acceptCall() {
        callFunction.acceptCall();
    }

    public void rejectCall() {
        callFunction.rejectCall();
    }

    public void rejectCall(SipCall call) {
        callFunction.rejectCall(call);
    }

    public void pauseAllCalls() {
        callFunction.pauseAllCalls();
    }

    public void resumeCall() {
        callFunction.resumeCall();
    }

    /**
     * Sends the digit in the call and also plays its tone locally for dtmf_duration.
     */
    public void useDTMF(char number, int dtmf_duration) {
        callFunction.sendDtmf(number);
        callFunction.playDtmf(number, dtmf_duration);
    }

    public void stopDtmf() {
        callFunction.stopDtmf();
    }

    public void setNetworkReachable(boolean isNetworkReachable) {
        callFunction.setNetworkReachable(isNetworkReachable);
    }

    public void refreshRegisters() {
        callFunction.refreshRegisters();
    }

    public void toggleMuteMic() {
        callFunction.toggleMuteMic();
    }

    public void toggleSpeaker() {
        callFunction.toggleSpeaker();
    }

    /**
     * Returns false when no core was obtained, so callers cannot tell a missing core from being
     * idle.
     */
    public boolean isInCall(){
        if(mLinphoneCore!=null) {
            return mLinphoneCore.isIncall();
        }
        return false;
    }

    public void setUserAgent(String userAgent, String versionNum) {

        if(mLinphoneCore!=null) {
            mLinphoneCore.setUserAgent(userAgent, versionNum);
        }

    }
}
