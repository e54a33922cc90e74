/*
 * Creates the inbox web view through the bridge with a userInfo prop, then takes the object
 * registered on it as the InboxAndroid JavaScript interface. It checks how that object answers
 * page messages: GetUserInfo returns the prop string unchanged, while pushLink and unparseable
 * text both return null.
 */
package hk.com.garmerel.clubsim.Inbox;

import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.garmerel.clubsim.RnTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxWebViewTest extends RnTestSupport {
    @Test
    public void thePageGetsTheUserInfoPropAndPushesLinksToJavaScript() {
        WebView web = (WebView) bridge.createView(themed, "InboxWebView", 12, JavaOnlyMap.of("userInfo", "{\"msisdn\":\"91234567\"}"));
        InboxJS page = (InboxJS) shadowOf(web).getJavascriptInterface("InboxAndroid");
        assertEquals("{\"msisdn\":\"91234567\"}", page.customWebToAppDataWithJson("{\"action\":\"GetUserInfo\"}"));
        assertNull(page.customWebToAppDataWithJson("{\"action\":\"pushLink\",\"data\":{\"url\":\"clubsim://offers/1\"}}"));
        assertNull(page.customWebToAppDataWithJson("not json"));
        // One call is recorded: the pushLink's data reaches JavaScript as a receiveEvent for view
        // tag 12, and the other two messages sent nothing.
        assertEquals("[receiveEvent [12, InboxWebViewPushLinkEvent, {url=clubsim://offers/1}]]", javaScript.toString());
    }
}
