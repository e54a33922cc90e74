/*
 * The geo-IP server's answer: code "0" with the device's public address and its country ("" when
 * the server does not know it); filled by name from its JSON.
 */
package com.obmemex.sdk86easy.API.Location;

public class CheckIpResponse {
    public String code, description, ip, countryCode, countryName;

    @Override
    public String toString() {
        return "CheckIpResponse{code=" + code + ", ip=" + ip + ", countryCode=" + countryCode + ", countryName=" + countryName + "}";
    }
}
