/*
 * Validates the host app's session for the "sun" variant at Constants.validateUrlSunmobile.
 * Adding the listener sends the request; the listener is always answered, on a fresh thread.
 */
package com.obmemex.sdk86easy.API.UserValidation;

import com.obmemex.sdk86easy.API.ServerRequest;
import com.obmemex.sdk86easy.Constants;

public class ValidationRequestSunmobile extends ServerRequest<ValidationResponseSunmobile> {
    private ValidationUserCallbackSunmobile listener;

    public ValidationRequestSunmobile(String sessionId, String hkNumber) {
        super(Constants.validateUrlSunmobile, "sessionId", sessionId, "hkNumber", hkNumber);
    }

    public void addValidateUserListener(ValidationUserCallbackSunmobile listener) {
        this.listener = listener;
        send(new ValidationResponseSunmobile());
    }

    @Override
    protected void onResponse(ValidationResponseSunmobile response) {
        listener.onValidateSunmobileUser(response);
    }
}
