/*
 * Trust manager of the remote-log connection: it accepts the server's certificate as it comes,
 * since HttpXSPUtil.getHostnameVerifier's host list is what decides which servers are spoken to.
 */
package com.obmemex.sdk86easy.API.BroadsoftNotification;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class MyTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
