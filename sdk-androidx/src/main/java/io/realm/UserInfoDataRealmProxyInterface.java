/*
 * Accessor pairs for a Realm UserInfoData record, each field read with realmGet$ and written with
 * realmSet$. Every field, ports and durations included, is held as a String, so any numeric
 * parsing is left to callers.
 */
package io.realm;

public interface UserInfoDataRealmProxyInterface {
    public String realmGet$sipDomain();
    public void realmSet$sipDomain(String value);
    public String realmGet$sbcIP();
    public void realmSet$sbcIP(String value);
    public String realmGet$sbcPort();
    public void realmSet$sbcPort(String value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public String realmGet$bwPassword();
    public void realmSet$bwPassword(String value);
    public String realmGet$creditDuration();
    public void realmSet$creditDuration(String value);
    public String realmGet$creditStartupDuration();
    public void realmSet$creditStartupDuration(String value);
    /**
     * echoServerIP and echoServerPort form one address-and-port pair.
     */
    public String realmGet$echoServerIP();
    public void realmSet$echoServerIP(String value);
    public String realmGet$echoServerPort();
    public void realmSet$echoServerPort(String value);
    public String realmGet$sipAuthenUser();
    public void realmSet$sipAuthenUser(String value);
    public String realmGet$sipPassword();
    public void realmSet$sipPassword(String value);
    /**
     * There are three tunnel endpoints: tunnelIP/tunnelPort, tunnelIP1/tunnelPort1 and
     * tunnelIP2/tunnelPort2, each an address with its own port string.
     */
    public String realmGet$tunnelIP();
    public void realmSet$tunnelIP(String value);
    public String realmGet$tunnelPort();
    public void realmSet$tunnelPort(String value);
    public String realmGet$tunnelIP1();
    public void realmSet$tunnelIP1(String value);
    public String realmGet$tunnelPort1();
    public void realmSet$tunnelPort1(String value);
    public String realmGet$tunnelIP2();
    public void realmSet$tunnelIP2(String value);
    public String realmGet$tunnelPort2();
    public void realmSet$tunnelPort2(String value);
}
