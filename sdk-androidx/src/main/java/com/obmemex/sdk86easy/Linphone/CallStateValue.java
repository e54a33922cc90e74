/*
 * Holds the latest call message and a call state translated from Linphone's LinphoneCall.State
 * into the local callState enum. setCurrentCallState walks a chain of identity comparisons, stores
 * the first matching constant and logs the result; the getters return whatever was last stored.
 * Both fields are public, so code can also assign them directly and skip the translation.
 */
package com.obmemex.sdk86easy.Linphone;

import com.obmemex.sdk86easy.API.PrintLog;

import org.linphone.core.LinphoneCall;

public class CallStateValue {

    /**
     * Set only through setCurrentCallMessage or by direct assignment; nothing here derives it from
     * the call state.
     */
    public String currentCallMessage;
    /**
     * Stays null until setCurrentCallState receives a state it recognizes.
     */
    public callState currentCallState;

    public String getCurrentCallMessage() {
        return currentCallMessage;
    }

    public void setCurrentCallMessage(String currentCallMessage) {
        this.currentCallMessage = currentCallMessage;
    }

    public callState getCurrentCallState() {
        return currentCallState;
    }

    /**
     * A state that matches no branch, null included, leaves the earlier value in place rather than
     * clearing it. Most names carry over unchanged, but the Call-prefixed Linphone states lose the
     * prefix: for example, CallUpdatedByRemote becomes UpdatedByRemote and CallReleased becomes
     * Released.
     */
    public void setCurrentCallState(LinphoneCall.State currentCallState) {
        if (currentCallState == LinphoneCall.State.Idle) {
            this.currentCallState = callState.Idle;
        } else if (currentCallState == LinphoneCall.State.IncomingReceived) {
            this.currentCallState = callState.IncomingReceived;
        } else if (currentCallState == LinphoneCall.State.OutgoingInit) {
            this.currentCallState = callState.OutgoingInit;
        } else if (currentCallState == LinphoneCall.State.OutgoingProgress) {
            this.currentCallState = callState.OutgoingProgress;
        } else if (currentCallState == LinphoneCall.State.OutgoingRinging) {
            this.currentCallState = callState.OutgoingRinging;
        } else if (currentCallState == LinphoneCall.State.OutgoingEarlyMedia) {
            this.currentCallState = callState.OutgoingEarlyMedia;
        } else if (currentCallState == LinphoneCall.State.Connected) {
            this.currentCallState = callState.Connected;
        } else if (currentCallState == LinphoneCall.State.StreamsRunning) {
            this.currentCallState = callState.StreamsRunning;
        } else if (currentCallState == LinphoneCall.State.Pausing) {
            this.currentCallState = callState.Pausing;
        } else if (currentCallState == LinphoneCall.State.Paused) {
            this.currentCallState = callState.Paused;
        } else if (currentCallState == LinphoneCall.State.Resuming) {
            this.currentCallState = callState.Resuming;
        } else if (currentCallState == LinphoneCall.State.Refered) {
            this.currentCallState = callState.Refered;
        } else if (currentCallState == LinphoneCall.State.Error) {
            this.currentCallState = callState.Error;
        } else if (currentCallState == LinphoneCall.State.CallEnd) {
            this.currentCallState = callState.CallEnd;
        } else if (currentCallState == LinphoneCall.State.PausedByRemote) {
            this.currentCallState = callState.PausedByRemote;
        } else if (currentCallState == LinphoneCall.State.CallUpdatedByRemote) {
            this.currentCallState = callState.UpdatedByRemote;
        } else if (currentCallState == LinphoneCall.State.CallIncomingEarlyMedia) {
            this.currentCallState = callState.IncomingEarlyMedia;
        } else if (currentCallState == LinphoneCall.State.CallUpdating) {
            this.currentCallState = callState.Updating;
        } else if (currentCallState == LinphoneCall.State.CallReleased) {
            this.currentCallState = callState.Released;
        } else if (currentCallState == LinphoneCall.State.CallEarlyUpdatedByRemote) {
            this.currentCallState = callState.EarlyUpdatedByRemote;
        } else if (currentCallState == LinphoneCall.State.CallEarlyUpdating) {
            this.currentCallState = callState.EarlyUpdating;
        }
        // Concatenating a non-null enum calls its toString, which writes a second log line of its
        // own. A null field prints as "null" without that call.
        PrintLog.print("CallStateValue Page", "currentCallState = " + this.currentCallState);
    }

    /**
     * Each constant carries a display string equal to its own name, and toString returns that
     * string instead of the default name lookup.
     */
    public enum callState {
        Idle("Idle"),
        IncomingReceived("IncomingReceived"),
        OutgoingInit("OutgoingInit"),
        OutgoingProgress("OutgoingProgress"),
        OutgoingRinging("OutgoingRinging"),
        OutgoingEarlyMedia("OutgoingEarlyMedia"),
        Connected("Connected"),
        StreamsRunning("StreamsRunning"),
        Pausing("Pausing"),
        Paused("Paused"),
        Resuming("Resuming"),
        Refered("Refered"),
        Error("Error"),
        CallEnd("CallEnd"),
        PausedByRemote("PausedByRemote"),
        UpdatedByRemote("UpdatedByRemote"),
        IncomingEarlyMedia("IncomingEarlyMedia"),
        Updating("Updating"),
        Released("Released"),
        EarlyUpdatedByRemote("EarlyUpdatedByRemote"),
        EarlyUpdating("EarlyUpdating");

        private String state;

        /**
         * Runs once per constant when the enum class is first initialized, so the first use of
         * callState writes 21 log lines.
         */
        callState(String state) {
            this.state = state;
            PrintLog.print("CallStateValue Page", "state result = " + state);
        }

        /**
         * Logs on every call, including each implicit call made by string concatenation.
         */
        @Override
        public String toString() {
            PrintLog.print("CallStateValue Page", "state toString result = " + this.state);
            return state;
        }
    }
}
