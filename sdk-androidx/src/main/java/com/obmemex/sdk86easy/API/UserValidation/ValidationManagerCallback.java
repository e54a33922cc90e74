/*
 * Outcome of ValidationManager.validateUser.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public interface ValidationManagerCallback {
    /**
     * Carries only a pass/fail flag, not the whole ValidationResponse that ValidationUserCallback
     * receives.
     */
    void onValidatedUser(boolean isValidatePass);
}
