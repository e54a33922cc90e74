/*
 * Thin call-control layer over the core held by the InitLinphone singleton: each method fetches
 * InitLinphone.instance().getLinphoneCore() and issues one core operation such as invite, accept,
 * terminate, pause, resume, DTMF or an audio toggle. It extends InitLinphone, but its no-argument
 * constructor chains to the empty superclass constructor, so it neither creates a core nor
 * replaces the singleton. An InitLinphone built with a Context must exist first, because the field
 * initializer calls instance(), and most methods also need that core to be initialized.
 */
package com.obmemex.sdk86easy.Linphone;

import android.util.Log;

import com.obmemex.sdk86easy.API.PrintLog;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class LinphoneCallFunction extends InitLinphone {

	private LinphoneCall lcCall;

	/**
	 * Captured once at construction and hides the inherited field; only endCall(LinphoneCall)
	 * refreshes it, and only when it is null.
	 */
	public LinphoneCore mLinphoneCore = InitLinphone.instance()
			.getLinphoneCore();

	public LinphoneCallFunction(){
		
	}
	/**
	 * normalizeSipUri uses the default proxy to turn callee, such as a bare number, into a full
	 * SIP address, so a default proxy must already be configured.
	 */
	public void voipCall(String callee) {
		try {
			LinphoneAddress calleeAddress = InitLinphone.instance()
					.getLinphoneCore().getDefaultProxyConfig()
					.normalizeSipUri(callee);
			InitLinphone.instance().getLinphoneCore().invite(calleeAddress);
		} catch (LinphoneCoreException e) {
			Log.e("86Easy", "Linphone invite error: " + e);
			e.printStackTrace();
		}

	}
	
	public void endCall(LinphoneCall call){
		if(mLinphoneCore != null){
			mLinphoneCore.terminateCall(call);
		}else if (InitLinphone.instance().getLinphoneCore() != null){
			mLinphoneCore = InitLinphone.instance().getLinphoneCore();
			mLinphoneCore.terminateCall(call);
		}
	}

	/**
	 * With fewer than two calls, ends the conference if one is active, otherwise the single call;
	 * with two or more, ends them all; with zero calls and no conference nothing happens.
	 */
	public void endCall() {
		
		if(InitLinphone.instance().getLinphoneCore().getCalls().length < 2){
			if (InitLinphone.instance().getLinphoneCore().isInConference()) {
				InitLinphone.instance().getLinphoneCore().terminateConference();
			} else if (InitLinphone.instance().getLinphoneCore().getCalls().length != 0) {
				LinphoneCall call = InitLinphone.instance().getLinphoneCore().getCalls()[0];
				InitLinphone.instance().getLinphoneCore().terminateCall(call);
			}
		}else{
			InitLinphone.instance().getLinphoneCore().terminateAllCalls();
		}
	}

	/**
	 * Acts only when more than one call exists; a single call is left running.
	 */
	public void endAllCall(){
		if(InitLinphone.instance().getLinphoneCore().getCalls().length > 1)
			InitLinphone.instance().getLinphoneCore().terminateAllCalls();
	}
	
	public void acceptCall() {

		try {
			InitLinphone
					.instance()
					.getLinphoneCore()
					.acceptCall(
							InitLinphone.instance().getLinphoneCore()
									.getCurrentCall());
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}

	}

	public void pauseAllCalls() {
		InitLinphone.instance().getLinphoneCore().pauseAllCalls();
	}

	/**
	 * Looks only at the first call and resumes it only if it is Paused.
	 */
	public void resumeCall() {
		LinphoneCore mCore = InitLinphone.instance().getLinphoneCore();
		if (mCore.getCalls().length != 0) {
			LinphoneCall call = mCore.getCalls()[0];
			if (call != null) {
				if (call.getState().equals(LinphoneCall.State.Paused)) {
					mCore.resumeCall(call);
				}
			}
		}
	}

	public void rejectCall() {

		InitLinphone
				.instance()
				.getLinphoneCore()
				.terminateCall(
						InitLinphone.instance().getLinphoneCore()
								.getCurrentCall());

	}

	/**
	 * Ends the core call wrapped by the given SipCall rather than the current call.
	 */
	public void rejectCall(SipCall call) {

		InitLinphone.instance().getLinphoneCore().terminateCall(call.getSipcall());

	}

	public void sendDtmf(char number) {
		InitLinphone.instance().getLinphoneCore().sendDtmf(number);
	}

	public void playDtmf(char number, int duration_ms) {
		InitLinphone.instance().getLinphoneCore()
				.playDtmf(number, duration_ms);
	}

	public void stopDtmf() {
		InitLinphone.instance().getLinphoneCore().stopDtmf();
	}

	public void setNetworkReachable(boolean pReachable) {
		LinphoneCore lLinphoneCore = InitLinphone.instance().getLinphoneCore();
		if (lLinphoneCore != null)
			lLinphoneCore.setNetworkReachable(pReachable);
	}

	public void refreshRegisters() {
		InitLinphone.instance().getLinphoneCore().refreshRegisters();
	}

	/**
	 * Reads the current mute state and sets the opposite.
	 */
	public void toggleMuteMic() {
		LinphoneCore lLinphoneCore = InitLinphone.instance()
				.getLinphoneCore();
		PrintLog.print("LinphoneToggleMuteMic LinphoneCore: "+lLinphoneCore.toString());
		if (lLinphoneCore.isMicMuted()) {
			lLinphoneCore.muteMic(false);
			PrintLog.print("not muteMic");
		} else {
			lLinphoneCore.muteMic(true);
			PrintLog.print("muteMic");
		}
	}

	public void toggleSpeaker() {
		LinphoneCore lLinphoneCore = InitLinphone.instance()
				.getLinphoneCore();
		PrintLog.print("LinphoneToggleEnableSpeaker LinphoneCore: "+lLinphoneCore.toString());
		if (lLinphoneCore.isSpeakerEnabled()) {
			lLinphoneCore.enableSpeaker(false);
			PrintLog.print("not enable Speaker");
		} else {
			lLinphoneCore.enableSpeaker(true);
			PrintLog.print("enable Speaker");
		}
	}
}
