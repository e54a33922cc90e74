/*
 * Stand-in for react-native-webview's RNCWebViewModule: the web view's native module, listening
 * for activity results, and the downloads a web view starts (storage permission: not needed from
 * Android 10 on, else WRITE_EXTERNAL_STORAGE; the request goes to the DownloadManager).
 */
package com.reactnativecommunity.webview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = RNCWebViewModule.MODULE_NAME)
public class RNCWebViewModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    public static final String MODULE_NAME = "RNCWebView";
    private DownloadManager.Request downloadRequest;

    public RNCWebViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Ignores every result, unlike the library, which passes file chooser results to the web
     * view's upload callback.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only checks the permission, whereas the library also asks the user for it when it is
     * missing.
     */
    public boolean grantFileDownloaderPermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || getReactApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void setDownloadRequest(DownloadManager.Request request) {
        downloadRequest = request;
    }

    public void downloadFile() {
        DownloadManager dm = (DownloadManager) getReactApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(downloadRequest);
    }
}
