/*
 * Lets page script call customWebToAppDataWithJson, which forwards the given string unchanged to
 * the host's RNR86EasyJSInterface.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class RNR86EasyJS {

    Context context;
    private RNR86EasyJSInterface rnr86EasyJSInterface;

    public RNR86EasyJS(Context context, RNR86EasyJSInterface rnr86EasyJS){
        this.rnr86EasyJSInterface  = rnr86EasyJS;
        this.context = context;
    }

    @JavascriptInterface
    public void customWebToAppDataWithJson(String content) {
        rnr86EasyJSInterface.customWebToAppDataWithJson(content);
    }
}
