/*
 * Host callback for the raw string that RNR86EasyJS forwards from script.
 */
package hk.com.garmerel.clubsim.CS86Easy;

public interface RNR86EasyJSInterface {
    void customWebToAppDataWithJson(String content);
}
