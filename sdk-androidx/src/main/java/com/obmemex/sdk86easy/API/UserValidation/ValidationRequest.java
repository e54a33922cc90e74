/*
 * Validates the host app's session for the default, csl and 1010 variants at Constants.validateUrl.
 * Adding the listener sends the request; the listener is always answered, on a fresh thread.
 */
package com.obmemex.sdk86easy.API.UserValidation;

import com.obmemex.sdk86easy.API.ServerRequest;
import com.obmemex.sdk86easy.Constants;

public class ValidationRequest extends ServerRequest<ValidationResponse> {
    private ValidationUserCallback listener;

    public ValidationRequest(String sessionId, String channel, String hkNumber) {
        super(Constants.validateUrl, "sessionId", sessionId, "channel", channel, "hkNumber", hkNumber);
    }

    public void addValidateUserListener(ValidationUserCallback listener) {
        this.listener = listener;
        send(new ValidationResponse());
    }

    @Override
    protected void onResponse(ValidationResponse response) {
        listener.onValidatedUser(response);
    }
}
