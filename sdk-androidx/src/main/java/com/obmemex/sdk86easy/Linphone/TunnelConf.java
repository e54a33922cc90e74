/*
 * One tunnel server for InitLinphone: host, port and the UDP mirror port, tried after a delay of
 * one second.
 */
package com.obmemex.sdk86easy.Linphone;

public class TunnelConf {
    private final String hostAddress;
    private final int port, mirrorPort;
    private final int delay = 1000;

    public TunnelConf(String hostAddress, int port, int mirrorPort) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.mirrorPort = mirrorPort;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }

    public int getMirrorPort() {
        return mirrorPort;
    }

    public int getDelay() {
        return delay;
    }
}
