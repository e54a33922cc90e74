/*
 * Answer of the token check for the "clubsim" variant.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public interface ValidationUserCallbackClubsim {
    void onValidatedClubsimUser(ValidationResponseClubsim response);
}
