/* Stand-in for Linphone 3.x's LinphoneProxyConfig (liblinphone can't be had here): one account (identity, proxy, route) and its registration state in the core. */
package org.linphone.core;

public class LinphoneProxyConfig {
    final LinphoneAddress identity;
    final String proxy;
    String route;
    boolean registerEnabled;
    int expires = 3600;
    boolean dialEscapePlus;
    /** Last state reported to the listener, and whether a REGISTER is waiting to be sent. */
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    boolean registerPending;

    LinphoneProxyConfig(LinphoneAddress identity, String proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public void setDialEscapePlus(boolean enable) {
        dialEscapePlus = enable;
    }

    public void setRoute(String route) throws LinphoneCoreException {
        this.route = route;
    }

    /**
     * Turns a number or user name into an address in this account's domain; with escaping on, a
     * leading "+" is dialled as "00".
     */
    public LinphoneAddress normalizeSipUri(String number) {
        LinphoneAddress address = LinphoneAddress.parse(number);
        if (address != null) {
            return address;
        }
        String user = dialEscapePlus && number.startsWith("+") ? "00" + number.substring(1) : number;
        return new LinphoneAddress(user, identity.getDomain());
    }
}
