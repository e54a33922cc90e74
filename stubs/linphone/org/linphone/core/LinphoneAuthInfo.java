/* Stand-in for Linphone 3.x's LinphoneAuthInfo (liblinphone can't be had here): the credentials the core answers a registrar's challenge with. */
package org.linphone.core;

public class LinphoneAuthInfo {
    final String username, userId, password, ha1, realm, domain;

    LinphoneAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }
}
