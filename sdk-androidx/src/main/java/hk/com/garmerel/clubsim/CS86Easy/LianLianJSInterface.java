/*
 * Host callbacks that LianLianJS forwards page calls to; the int and boolean results go back to
 * script.
 */
package hk.com.garmerel.clubsim.CS86Easy;

public interface  LianLianJSInterface {
    void needUpdateBadgeCount();
    void userTopupAction();
    void clickCalltab(String tabIndex);
    void callPhoneNumber(String phoneNumber);
    int getCallUnreadCount();
    boolean getVoiceSwitch();
    boolean webViewClickVoiceSwitch(boolean status);
}
