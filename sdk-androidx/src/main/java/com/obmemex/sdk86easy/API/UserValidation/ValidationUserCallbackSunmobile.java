/*
 * Answer of the validation server for the "sun" variant.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public interface ValidationUserCallbackSunmobile {
    void onValidateSunmobileUser(ValidationResponseSunmobile response);
}
