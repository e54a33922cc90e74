/*
 * Stand-in for Linphone 3.x's native core (liblinphone can't be had here, and no served package
 * does SIP). It keeps the settings, accounts and calls the SDK gives it and plays the registrar and
 * the far end: each iterate() moves every pending registration and call one step on and reports
 * the new states to the listener, on the thread that iterates, as a real core would.
 * Registrar: a REGISTER is answered once the network is reachable; RegistrationOk when an auth info
 * holds a password for the identity's user and domain, RegistrationFailed "Unauthorized" when none
 * does, and "io error" when the proxy is not a host:port. With the network unreachable it stays in
 * progress. Far end: an invite goes OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
 * StreamsRunning; a caller's INVITE (FarEnd.call) rings a registered account as IncomingReceived,
 * and accepting it goes Connected, StreamsRunning; a terminated call goes CallEnd, CallReleased;
 * destroy() drops its accounts and calls. Mute, speaker and DTMF are kept and shown by toString().
 */
package org.linphone.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LinphoneCoreImpl implements LinphoneCore {
    private final LinphoneCoreListener listener;
    private final List<PayloadType> codecs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxies = new ArrayList<>();
    private final List<TunnelConfig> tunnels = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private LinphoneProxyConfig defaultProxy;
    private TunnelMode tunnelMode = TunnelMode.disable;
    private boolean reachable = true, micMuted, speaker;
    private String userAgent, localTone = "";

    LinphoneCoreImpl(LinphoneCoreListener listener, String factoryConfig) throws LinphoneCoreException {
        this.listener = listener;
        readCodecs(factoryConfig);
    }

    /**
     * Reads the [audio_codec_N] sections (mime, rate, enable) of a linphonerc file.
     */
    private void readCodecs(String path) throws LinphoneCoreException {
        String mime = null;
        int rate = 8000;
        boolean enabled = true;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            boolean inCodec = false;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[")) {
                    if (mime != null) codecs.add(new PayloadType(mime, rate, enabled));
                    mime = null;
                    rate = 8000;
                    enabled = true;
                    inCodec = line.startsWith("[audio_codec_");
                } else if (inCodec && line.startsWith("mime=")) {
                    mime = line.substring(5);
                } else if (inCodec && line.startsWith("rate=")) {
                    rate = Integer.parseInt(line.substring(5));
                } else if (inCodec && line.startsWith("enable=")) {
                    enabled = !line.substring(7).equals("0");
                }
            }
            if (mime != null) codecs.add(new PayloadType(mime, rate, enabled));
        } catch (IOException | NumberFormatException e) {
            throw new LinphoneCoreException("Cannot read config " + path + ": " + e);
        }
    }

    /**
     * The context, keep-alive, STUN server and firewall policy change nothing in this core.
     */
    @Override
    public void setContext(Object context) {
    }

    @Override
    public void enableKeepAlive(boolean enable) {
    }

    @Override
    public void setUserAgent(String name, String version) {
        userAgent = name + "/" + version;
    }

    @Override
    public synchronized PayloadType[] getAudioCodecs() {
        return codecs.toArray(new PayloadType[0]);
    }

    @Override
    public synchronized PayloadType findPayloadType(String mime, int clockRate) {
        for (PayloadType pt : codecs) {
            if (pt.mime.equalsIgnoreCase(mime) && pt.rate == clockRate) return pt;
        }
        return null;
    }

    @Override
    public synchronized PayloadType findPayloadType(String mime) {
        for (PayloadType pt : codecs) {
            if (pt.mime.equalsIgnoreCase(mime)) return pt;
        }
        return null;
    }

    @Override
    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        pt.enabled = enable;
    }

    @Override
    public void setStunServer(String stunServer) {
    }

    @Override
    public void setFirewallPolicy(FirewallPolicy policy) {
    }

    @Override
    public synchronized void clearAuthInfos() {
        authInfos.clear();
    }

    @Override
    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    @Override
    public synchronized void clearProxyConfigs() {
        proxies.clear();
        defaultProxy = null;
    }

    /**
     * Ends the core: its accounts and calls go, so nothing registers or rings on it any more.
     */
    @Override
    public synchronized void destroy() {
        clearProxyConfigs();
        calls.clear();
    }

    @Override
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        LinphoneAddress address = LinphoneAddress.parse(identity);
        if (address == null) throw new LinphoneCoreException("Invalid identity " + identity);
        return new LinphoneProxyConfig(address, proxy, route, enableRegister);
    }

    @Override
    public synchronized void addProxyConfig(LinphoneProxyConfig proxyConfig) throws LinphoneCoreException {
        proxies.add(proxyConfig);
        proxyConfig.registerPending = proxyConfig.registerEnabled;
    }

    @Override
    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig) {
        defaultProxy = proxyConfig;
    }

    @Override
    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    @Override
    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig proxy : proxies) proxy.registerPending = proxy.registerEnabled;
    }

    /**
     * Coming back on line registers every account again.
     */
    @Override
    public synchronized void setNetworkReachable(boolean reachable) {
        if (reachable && !this.reachable) refreshRegisters();
        this.reachable = reachable;
    }

    @Override
    public synchronized void tunnelCleanServers() {
        tunnels.clear();
    }

    @Override
    public synchronized void tunnelAddServer(TunnelConfig config) {
        tunnels.add(config);
    }

    @Override
    public void tunnelSetMode(TunnelMode mode) {
        tunnelMode = mode;
    }

    @Override
    public TunnelMode tunnelGetMode() {
        return tunnelMode;
    }

    /**
     * Takes one step for every account and call, then tells the listener, outside the lock so the
     * listener may call back into the core.
     */
    @Override
    public void iterate() {
        List<Object[]> events = new ArrayList<>();
        synchronized (this) {
            for (LinphoneProxyConfig proxy : proxies) {
                if (proxy.registerPending) {
                    proxy.registerPending = false;
                    proxy.state = RegistrationState.RegistrationProgress;
                    events.add(new Object[]{proxy, proxy.state, "Registration in progress"});
                } else if (proxy.state == RegistrationState.RegistrationProgress && reachable) {
                    String refusal = registrar(proxy);
                    proxy.state = refusal == null ? RegistrationState.RegistrationOk : RegistrationState.RegistrationFailed;
                    events.add(new Object[]{proxy, proxy.state, refusal == null ? "Registration successful" : refusal});
                }
            }
            for (LinphoneCall call : new ArrayList<>(calls)) {
                if (call.next.isEmpty()) continue;
                call.state = call.next.poll();
                if (call.state == LinphoneCall.State.CallReleased) calls.remove(call);
                events.add(new Object[]{call, call.state, message(call.state)});
            }
        }
        for (Object[] event : events) {
            LinphoneCoreFactory.instance().log(event[1] + ": " + event[2]);
            if (event[0] instanceof LinphoneCall) {
                listener.callState(this, (LinphoneCall) event[0], (LinphoneCall.State) event[1], (String) event[2]);
            } else {
                listener.registrationState(this, (LinphoneProxyConfig) event[0], (RegistrationState) event[1], (String) event[2]);
            }
        }
    }

    /**
     * The registrar's answer to a REGISTER: null when accepted, else the reason.
     */
    private String registrar(LinphoneProxyConfig proxy) {
        String host = proxy.proxy == null ? "" : proxy.proxy.replaceFirst("^sips?:", "");
        int colon = host.lastIndexOf(':');
        if (colon <= 0 || !host.substring(colon + 1).matches("\\d+")) return "io error";
        for (LinphoneAuthInfo info : authInfos) {
            if (proxy.identity.getUserName().equals(info.username) && info.password != null && !info.password.isEmpty()
                    && (info.domain == null || info.domain.equals(proxy.identity.getDomain()))) {
                return null;
            }
        }
        return "Unauthorized";
    }

    private static String message(LinphoneCall.State state) {
        switch (state) {
            case OutgoingInit: return "Starting outgoing call";
            case OutgoingProgress: return "Outgoing call in progress";
            case OutgoingRinging: return "Remote ringing";
            case IncomingReceived: return "Incoming call";
            case Connected: return "Connected";
            case StreamsRunning: return "Streams running";
            case Pausing: return "Pausing call";
            case Paused: return "Call paused";
            case Resuming: return "Resuming call";
            case CallEnd: return "Call terminated";
            case CallReleased: return "Call released";
            default: return state.toString();
        }
    }

    @Override
    public synchronized LinphoneCall invite(LinphoneAddress to) throws LinphoneCoreException {
        if (to == null) throw new LinphoneCoreException("No address to call");
        LinphoneCall call = new LinphoneCall(CallDirection.Outgoing, to);
        call.next.add(LinphoneCall.State.OutgoingInit);
        call.next.add(LinphoneCall.State.OutgoingProgress);
        call.next.add(LinphoneCall.State.OutgoingRinging);
        call.next.add(LinphoneCall.State.Connected);
        call.next.add(LinphoneCall.State.StreamsRunning);
        calls.add(call);
        return call;
    }

    /**
     * A call from the caller reaches the first registered account; false when none is registered.
     */
    synchronized boolean incoming(String caller) {
        for (LinphoneProxyConfig proxy : proxies) {
            if (proxy.state == RegistrationState.RegistrationOk) {
                LinphoneCall call = new LinphoneCall(CallDirection.Incoming, new LinphoneAddress(caller, proxy.identity.getDomain()));
                call.next.add(LinphoneCall.State.IncomingReceived);
                calls.add(call);
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        call.next.add(LinphoneCall.State.Connected);
        call.next.add(LinphoneCall.State.StreamsRunning);
    }

    @Override
    public synchronized void terminateCall(LinphoneCall call) {
        if (call != null && calls.contains(call) && !call.isOver()) {
            call.next.clear();
            call.next.add(LinphoneCall.State.CallEnd);
            call.next.add(LinphoneCall.State.CallReleased);
        }
    }

    @Override
    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : calls) terminateCall(call);
    }

    @Override
    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    @Override
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (!call.isOver()) return call;
        }
        return null;
    }

    @Override
    public boolean isIncall() {
        return getCurrentCall() != null;
    }

    @Override
    public boolean isInConference() {
        return false;
    }

    @Override
    public void terminateConference() {
    }

    @Override
    public synchronized void pauseAllCalls() {
        for (LinphoneCall call : calls) {
            if (call.getState() == LinphoneCall.State.StreamsRunning && call.next.isEmpty()) {
                call.next.add(LinphoneCall.State.Pausing);
                call.next.add(LinphoneCall.State.Paused);
            }
        }
    }

    @Override
    public synchronized void resumeCall(LinphoneCall call) {
        if (call != null && call.getState() == LinphoneCall.State.Paused && call.next.isEmpty()) {
            call.next.add(LinphoneCall.State.Resuming);
            call.next.add(LinphoneCall.State.StreamsRunning);
        }
    }

    /**
     * Sends the digit to the far end of the current call.
     */
    @Override
    public synchronized void sendDtmf(char number) {
        LinphoneCall call = getCurrentCall();
        if (call != null) call.dtmfSent.append(number);
    }

    /**
     * Plays the digit's tone on this device until stopDtmf.
     */
    @Override
    public synchronized void playDtmf(char number, int duration) {
        localTone = String.valueOf(number);
    }

    @Override
    public synchronized void stopDtmf() {
        localTone = "";
    }

    @Override
    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public synchronized void muteMic(boolean isMuted) {
        micMuted = isMuted;
    }

    @Override
    public synchronized boolean isSpeakerEnabled() {
        return speaker;
    }

    @Override
    public synchronized void enableSpeaker(boolean enable) {
        speaker = enable;
    }

    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder("LinphoneCore[").append(userAgent);
        for (LinphoneProxyConfig proxy : proxies) text.append(", ").append(proxy.identity).append(' ').append(proxy.state);
        text.append(", calls=").append(calls).append(", micMuted=").append(micMuted).append(", speaker=").append(speaker);
        if (!localTone.isEmpty()) text.append(", tone=").append(localTone);
        return text.append(", tunnel=").append(tunnelMode).append(tunnels).append(']').toString();
    }
}
