/*
 * Asks the geo-IP server (Constants.API_SERVER_URL + "checkip") which country the device's current
 * network is in; the server judges by the address the request comes from. One request may be sent
 * again and again; each sendPost answers the listener once, on a fresh thread.
 */
package com.obmemex.sdk86easy.API.Location;

import android.content.Context;

import com.obmemex.sdk86easy.API.ServerRequest;
import com.obmemex.sdk86easy.Constants;

public class CheckIpRequest extends ServerRequest<CheckIpResponse> {
    private CheckIpCallback listener;

    public CheckIpRequest(Context context) {
        super(Constants.API_SERVER_URL + "checkip");
    }

    public void addCheckIpListner(CheckIpCallback listener) {
        this.listener = listener;
    }

    public void sendPost() {
        send(new CheckIpResponse());
    }

    @Override
    protected void onResponse(CheckIpResponse response) {
        listener.onReceiveCheckIpResponse(response);
    }
}
