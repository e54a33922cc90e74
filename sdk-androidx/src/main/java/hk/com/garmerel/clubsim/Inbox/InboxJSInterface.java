/*
 * Callback that receives a JSON string from page JavaScript and returns its reply string.
 */
package hk.com.garmerel.clubsim.Inbox;

public interface InboxJSInterface {
  public String customWebToAppDataWithJson(String jsonStr);
}
