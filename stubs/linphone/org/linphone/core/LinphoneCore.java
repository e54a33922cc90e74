/* Stand-in for Linphone 3.x's LinphoneCore (liblinphone can't be had here): the members the SDK calls; LinphoneCoreImpl does the work. */
package org.linphone.core;

/**
 * Far fewer members than the library's interface; LinphoneCoreImpl implements them.
 */
public interface LinphoneCore {
    enum RegistrationState {RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed}

    /**
     * Only NoFirewall here; the library also offers STUN and ICE policies.
     */
    enum FirewallPolicy {NoFirewall}

    enum TunnelMode {disable, enable, auto}

    /**
     * This and the next four enums have no constants here, while the library defines values for
     * each.
     */
    enum AuthMethod {}

    enum RemoteProvisioningState {}

    enum EcCalibratorStatus {}

    enum GlobalState {}

    enum LogCollectionUploadState {}

    void setContext(Object context);

    void enableKeepAlive(boolean enable);

    void setUserAgent(String name, String version);

    PayloadType[] getAudioCodecs();

    PayloadType findPayloadType(String mime, int clockRate);

    PayloadType findPayloadType(String mime);

    void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException;

    void setStunServer(String stunServer);

    void setFirewallPolicy(FirewallPolicy policy);

    void clearAuthInfos();

    void addAuthInfo(LinphoneAuthInfo info);

    void clearProxyConfigs();

    void destroy();

    LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException;

    void addProxyConfig(LinphoneProxyConfig proxyConfig) throws LinphoneCoreException;

    void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig);

    LinphoneProxyConfig getDefaultProxyConfig();

    void refreshRegisters();

    void setNetworkReachable(boolean reachable);

    void tunnelCleanServers();

    void tunnelAddServer(TunnelConfig config);

    void tunnelSetMode(TunnelMode mode);

    TunnelMode tunnelGetMode();

    void iterate();

    LinphoneCall invite(LinphoneAddress to) throws LinphoneCoreException;

    void acceptCall(LinphoneCall call) throws LinphoneCoreException;

    void terminateCall(LinphoneCall call);

    void terminateAllCalls();

    LinphoneCall[] getCalls();

    LinphoneCall getCurrentCall();

    boolean isIncall();

    boolean isInConference();

    void terminateConference();

    void pauseAllCalls();

    void resumeCall(LinphoneCall call);

    void sendDtmf(char number);

    void playDtmf(char number, int duration);

    void stopDtmf();

    boolean isMicMuted();

    void muteMic(boolean isMuted);

    boolean isSpeakerEnabled();

    void enableSpeaker(boolean enable);
}
