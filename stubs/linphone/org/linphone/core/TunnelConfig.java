/* Stand-in for Linphone 3.x's TunnelConfig (liblinphone can't be had here): one tunnel server the core keeps. */
package org.linphone.core;

public class TunnelConfig {
    String host;
    int port, remoteUdpMirrorPort, delay;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRemoteUdpMirrorPort(int port) {
        this.remoteUdpMirrorPort = port;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
