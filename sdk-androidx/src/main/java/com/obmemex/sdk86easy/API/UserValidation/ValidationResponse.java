/*
 * Validation server's answer for the default, csl and 1010 variants; filled by name from its JSON.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public class ValidationResponse {
    public String code, result, description, data, errorCode;
}
