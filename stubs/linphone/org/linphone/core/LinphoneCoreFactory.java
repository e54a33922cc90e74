/* Stand-in for Linphone 3.x's LinphoneCoreFactory (liblinphone can't be had here): makes cores, credentials and tunnel servers. */
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();
    boolean debug;
    LinphoneLogHandler logHandler;

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
        debug = enable;
    }

    public void setLogHandler(LinphoneLogHandler handler) {
        logHandler = handler;
    }

    /**
     * The core's codecs come from the [audio_codec_N] sections of factoryConfig; callbacks reach
     * listener from iterate().
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig,
                                           Object userData, Object context) throws LinphoneCoreException {
        return new LinphoneCoreImpl(listener, factoryConfig);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, userId, password, ha1, realm, domain);
    }

    public TunnelConfig createTunnelConfig() {
        return new TunnelConfig();
    }

    void log(String message) {
        if (debug && logHandler != null) {
            logHandler.log("linphone", 1, "", message, null);
        }
    }
}
