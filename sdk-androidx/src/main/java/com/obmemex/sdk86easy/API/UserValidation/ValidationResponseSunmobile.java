/*
 * Validation server's answer for the "sun" variant; filled by name from its JSON.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public class ValidationResponseSunmobile {
    public String code, message;
}
