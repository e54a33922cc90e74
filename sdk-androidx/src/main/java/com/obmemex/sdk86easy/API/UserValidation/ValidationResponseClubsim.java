/*
 * Token check's answer for the "clubsim" variant; code is the HTTP status, the rest comes by name
 * from its JSON.
 */
package com.obmemex.sdk86easy.API.UserValidation;

public class ValidationResponseClubsim {
    public String code;
    public boolean isOk;
    public String description, clubid;
}
