package com.obmemex.clubsim;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.obmemex.clubsim.listener.BadgeListener;

/** The LianLian page's "lianlianAndroid" bridge: the page tells the app when its unread count changed. */
public class JsBridge {
    private final BadgeListener badgeListener;

    public JsBridge(Context context, BadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    @JavascriptInterface
    public void needUpdateBadgeCount() {
        badgeListener.onBadgeUpdate();
    }
}
