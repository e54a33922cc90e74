/*
 * The user-info server's answer: code "0" with the user's SIP account, or another code with a
 * description; filled by name from its JSON.
 */
package com.obmemex.sdk86easy.API.UserInfo;

public class UserInfoResponse {
    public String code, description;
    public String sipDomain, sbcIP, sbcPort, userName, bwPassword, creditDuration, creditStartupDuration, echoServerIP, echoServerPort, sipAuthenUser, sipPassword, tunnelIP, tunnelPort, tunnelIP1, tunnelPort1, tunnelIP2, tunnelPort2;
}
