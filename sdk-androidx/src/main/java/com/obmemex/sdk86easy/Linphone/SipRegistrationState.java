/*
 * Translates Linphone registration states into the SDK's own sipRegState enum and stores the
 * latest state with a message. The enum's text form is what the logs and callers see.
 */
package com.obmemex.sdk86easy.Linphone;

import com.obmemex.sdk86easy.API.PrintLog;

import org.linphone.core.LinphoneCore;

public class SipRegistrationState {

    public String message;
    public sipRegState currentsipRegState;

    /**
     * Each constant logs its text when the enum is first loaded; toString also logs on every call,
     * so string concatenation with a state writes a log line.
     */
    public enum sipRegState {
        Cleared("Cleared"),
        Failed("Failed"),
        None("None"),
        OK("OK"),
        Progress("Progress");

        private String state;
        sipRegState(String state){
            this.state = state;
            PrintLog.print("SipReg Page","state result = "+this.state);
        }

        @Override
        public String toString() {
            PrintLog.print("SipReg Page","state toString result = "+state);
            return this.state;
        }

    }

    public sipRegState getcurrentsipRegState() {
        return currentsipRegState;
    }

    /**
     * A Linphone state that matches none of the five cases leaves the previous value unchanged.
     */
    public void setcurrentsipRegState(LinphoneCore.RegistrationState registrationState) {
        if (registrationState == LinphoneCore.RegistrationState.RegistrationCleared) {
            currentsipRegState = sipRegState.Cleared;
        } else if (registrationState == LinphoneCore.RegistrationState.RegistrationFailed) {
            currentsipRegState = sipRegState.Failed;
        } else if (registrationState == LinphoneCore.RegistrationState.RegistrationNone) {
            currentsipRegState = sipRegState.None;
        } else if (registrationState == LinphoneCore.RegistrationState.RegistrationOk) {
            currentsipRegState = sipRegState.OK;
        } else if (registrationState == LinphoneCore.RegistrationState.RegistrationProgress) {
            currentsipRegState = sipRegState.Progress;
        }
        PrintLog.print("SipRegState Page","currentSipRegState = "+currentsipRegState);
    }

    public SipRegistrationState() {

    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String errorMessage) {
        this.message = errorMessage;
    }
}
