/* Stand-in for Linphone 3.x's LinphoneCall (liblinphone can't be had here): one call of the core, with the states its far end still has to go through. */
package org.linphone.core;

import java.util.ArrayDeque;
import java.util.Deque;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote,
        CallUpdatedByRemote, CallIncomingEarlyMedia, CallUpdating, CallReleased, CallEarlyUpdatedByRemote,
        CallEarlyUpdating
    }

    private final CallDirection direction;
    private final LinphoneAddress remoteAddress;
    State state = State.Idle;
    /** States the core reports one per iterate, and the DTMF digits sent to the far end. */
    final Deque<State> next = new ArrayDeque<>();
    final StringBuilder dtmfSent = new StringBuilder();

    LinphoneCall(CallDirection direction, LinphoneAddress remoteAddress) {
        this.direction = direction;
        this.remoteAddress = remoteAddress;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public State getState() {
        return state;
    }

    boolean isOver() {
        return state == State.CallEnd || state == State.Error || state == State.CallReleased
                || next.contains(State.CallEnd) || next.contains(State.Error);
    }

    @Override
    public String toString() {
        return direction + " " + remoteAddress + " " + state + (dtmfSent.length() > 0 ? " dtmf=" + dtmfSent : "");
    }
}
