/*
 * Realm model of the signed-in user's SIP account, as the user-info server sent it: SBC, tunnel
 * and echo servers, SIP domain and credentials, the BroadSoft password and the credit durations,
 * all held as strings. The realmGet$/realmSet$ pairs read and write the public fields.
 */
package com.obmemex.sdk86easy.API.UserInfo;

import io.realm.RealmObject;
import io.realm.UserInfoDataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Stored as a Realm object, so an instance is either a plain object made with new or a
 * Realm-managed one whose proxy subclass overrides the realmGet$/realmSet$ accessors. Every value
 * is a String, ports included, so a port must be parsed before it can go to TunnelConf, which
 * takes ints.
 */
public class UserInfoData extends RealmObject implements UserInfoDataRealmProxyInterface {
    /**
     * A response filled by ServerRequest holds "" rather than null for any field the server left
     * out, so after setUserInfoData these hold empty strings, not null, for missing values;
     * tunnelIP1/tunnelPort1 and tunnelIP2/tunnelPort2 are kept as separate pairs beside
     * tunnelIP/tunnelPort.
     */
    public String sipDomain, sbcIP, sbcPort, userName, bwPassword, creditDuration, creditStartupDuration, echoServerIP, echoServerPort, sipAuthenUser, sipPassword, tunnelIP, tunnelPort, tunnelIP1, tunnelPort1, tunnelIP2, tunnelPort2;

    /**
     * The instanceof check is true only for a Realm proxy subclass; an object made here with new
     * is unmanaged and skips the context injection.
     */
    public UserInfoData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies the seventeen account fields from the response and leaves out its code and
     * description, so nothing here tells a failed answer from a good one. It writes through the
     * realmSet$ methods rather than the fields so that on a managed proxy the values reach the
     * stored record, which under Realm's rules needs an open write transaction.
     */
    public void setUserInfoData(UserInfoResponse response) {
        realmSet$sipDomain(response.sipDomain);
        realmSet$sbcIP(response.sbcIP);
        realmSet$sbcPort(response.sbcPort);
        realmSet$userName(response.userName);
        realmSet$bwPassword(response.bwPassword);
        realmSet$creditDuration(response.creditDuration);
        realmSet$creditStartupDuration(response.creditStartupDuration);
        realmSet$echoServerIP(response.echoServerIP);
        realmSet$echoServerPort(response.echoServerPort);
        realmSet$sipAuthenUser(response.sipAuthenUser);
        realmSet$sipPassword(response.sipPassword);
        realmSet$tunnelIP(response.tunnelIP);
        realmSet$tunnelPort(response.tunnelPort);
        realmSet$tunnelIP1(response.tunnelIP1);
        realmSet$tunnelPort1(response.tunnelPort1);
        realmSet$tunnelIP2(response.tunnelIP2);
        realmSet$tunnelPort2(response.tunnelPort2);
    }

    /**
     * On this class each accessor is a bare read or write of the same-named field; a proxy
     * overrides them, so code that may hold a managed object should call these rather than touch
     * the fields.
     */
    @Override
    public String realmGet$sipDomain() {
        return sipDomain;
    }

    @Override
    public void realmSet$sipDomain(String value) {
        this.sipDomain = value;
    }

    @Override
    public String realmGet$sbcIP() {
        return sbcIP;
    }

    @Override
    public void realmSet$sbcIP(String value) {
        this.sbcIP = value;
    }

    @Override
    public String realmGet$sbcPort() {
        return sbcPort;
    }

    @Override
    public void realmSet$sbcPort(String value) {
        this.sbcPort = value;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$userName(String value) {
        this.userName = value;
    }

    @Override
    public String realmGet$bwPassword() {
        return bwPassword;
    }

    /**
     * Stores the value as given, null included, with no check or trimming, as every setter here
     * does.
     */
    @Override
    public void realmSet$bwPassword(String value) {
        this.bwPassword = value;
    }

    @Override
    public String realmGet$creditDuration() {
        return creditDuration;
    }

    @Override
    public void realmSet$creditDuration(String value) {
        this.creditDuration = value;
    }

    @Override
    public String realmGet$creditStartupDuration() {
        return creditStartupDuration;
    }

    @Override
    public void realmSet$creditStartupDuration(String value) {
        this.creditStartupDuration = value;
    }

    @Override
    public String realmGet$echoServerIP() {
        return echoServerIP;
    }

    @Override
    public void realmSet$echoServerIP(String value) {
        this.echoServerIP = value;
    }

    @Override
    public String realmGet$echoServerPort() {
        return echoServerPort;
    }

    @Override
    public void realmSet$echoServerPort(String value) {
        this.echoServerPort = value;
    }

    @Override
    public String realmGet$sipAuthenUser() {
        return sipAuthenUser;
    }

    @Override
    public void realmSet$sipAuthenUser(String value) {
        this.sipAuthenUser = value;
    }

    @Override
    public String realmGet$sipPassword() {
        return sipPassword;
    }

    @Override
    public void realmSet$sipPassword(String value) {
        this.sipPassword = value;
    }

    @Override
    public String realmGet$tunnelIP() {
        return tunnelIP;
    }

    @Override
    public void realmSet$tunnelIP(String value) {
        this.tunnelIP = value;
    }

    @Override
    public String realmGet$tunnelPort() {
        return tunnelPort;
    }

    @Override
    public void realmSet$tunnelPort(String value) {
        this.tunnelPort = value;
    }

    @Override
    public String realmGet$tunnelIP1() {
        return tunnelIP1;
    }

    @Override
    public void realmSet$tunnelIP1(String value) {
        this.tunnelIP1 = value;
    }

    @Override
    public String realmGet$tunnelPort1() {
        return tunnelPort1;
    }

    @Override
    public void realmSet$tunnelPort1(String value) {
        this.tunnelPort1 = value;
    }

    @Override
    public String realmGet$tunnelIP2() {
        return tunnelIP2;
    }

    @Override
    public void realmSet$tunnelIP2(String value) {
        this.tunnelIP2 = value;
    }

    @Override
    public String realmGet$tunnelPort2() {
        return tunnelPort2;
    }

    @Override
    public void realmSet$tunnelPort2(String value) {
        this.tunnelPort2 = value;
    }
}
