/*
 * Answer of the validation server for the default, csl and 1010 variants.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public interface ValidationUserCallback {
    void onValidatedUser(ValidationResponse validationResponse);
}
