/*
 * One SIP account for InitLinphone: user name, authentication id, password, SIP domain and the
 * proxy (SBC) as "host:port".
 */
package com.obmemex.sdk86easy.Linphone;

public class LinphoneProxyConf {
    public String UserName, UserId, Password, Domain, Proxy;

    public LinphoneProxyConf(String userName, String password, String domain, String userId, String proxy) {
        this.UserName = userName;
        this.Password = password;
        this.Domain = domain;
        this.UserId = userId;
        this.Proxy = proxy;
    }
}
