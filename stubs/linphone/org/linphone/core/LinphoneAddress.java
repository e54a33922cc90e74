/* Stand-in for Linphone 3.x's LinphoneAddress (liblinphone can't be had here): a SIP address "sip:user@domain". */
package org.linphone.core;

public class LinphoneAddress {
    private final String userName, domain;

    LinphoneAddress(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    /**
     * Parses "sip:user@domain" (the "sip:" prefix may be left out); null when there is no "@".
     */
    static LinphoneAddress parse(String uri) {
        String rest = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = rest.indexOf('@');
        return at <= 0 ? null : new LinphoneAddress(rest.substring(0, at), rest.substring(at + 1));
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * No display name travels with these addresses.
     */
    public String getDisplayName() {
        return null;
    }

    @Override
    public String toString() {
        return "sip:" + userName + "@" + domain;
    }
}
