/*
 * Credit check of a call at the credit server (Constants.API_SERVER_URL + "checkcredit"): call
 * type "O" outgoing or "I" incoming, check type "0" before the call or "1" for each period while
 * it runs, which the server charges. Each sendPost answers the callback once, on a fresh thread.
 */
package com.obmemex.sdk86easy.API.UserCredit;

import com.obmemex.sdk86easy.API.ServerRequest;
import com.obmemex.sdk86easy.Constants;

public class CheckUserCreditRequest extends ServerRequest<CheckUserCreditResponse> {
    private final CheckUserCreditCallback callback;

    public CheckUserCreditRequest(String userHkNum, String calledNumber, String callerNumber, String callType,
                                  String checkType, String callSessionId, CheckUserCreditCallback callback) {
        super(Constants.API_SERVER_URL + "checkcredit", "hkNumber", userHkNum, "calledNumber", calledNumber,
                "callerNumber", callerNumber, "callType", callType, "checkType", checkType, "callSessionId", callSessionId);
        this.callback = callback;
    }

    public void sendPost() {
        send(new CheckUserCreditResponse());
    }

    /**
     * The request as sent to the server.
     */
    public String getEncryptedString() {
        return form;
    }

    @Override
    protected void onResponse(CheckUserCreditResponse response) {
        callback.onReceiveCreditStatus(response);
    }
}
