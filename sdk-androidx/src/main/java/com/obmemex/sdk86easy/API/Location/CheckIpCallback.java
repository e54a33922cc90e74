/*
 * Receives the geo-IP server's answer for the network the device is on.
 */
package com.obmemex.sdk86easy.API.Location;

public interface CheckIpCallback {
    void onReceiveCheckIpResponse(CheckIpResponse response);
}
