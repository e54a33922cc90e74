/*
 * Checks the host app's token for the "clubsim" variant at Constants.validateUrlClubsim.
 * Adding the listener sends the request; the listener is always answered, on a fresh thread.
 */
package com.obmemex.sdk86easy.API.UserValidation;

import com.obmemex.sdk86easy.API.ServerRequest;
import com.obmemex.sdk86easy.Constants;

public class ValidationRequestClubsim extends ServerRequest<ValidationResponseClubsim> {
    private ValidationUserCallbackClubsim listener;

    public ValidationRequestClubsim(String token) {
        super(Constants.validateUrlClubsim, "token", token);
    }

    public void addValidateUserListener(ValidationUserCallbackClubsim listener) {
        this.listener = listener;
        send(new ValidationResponseClubsim());
    }

    @Override
    protected void onResponse(ValidationResponseClubsim response) {
        listener.onValidatedClubsimUser(response);
    }
}
