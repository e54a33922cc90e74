/*
 * Stand-in for react-native-webview's RNCWebViewFileProvider: the web view's own FileProvider
 * (authority: package name + ".fileprovider"), a class of its own so that it can sit beside the
 * app's FileProvider in one manifest.
 */
package com.reactnativecommunity.webview;

import androidx.core.content.FileProvider;

public class RNCWebViewFileProvider extends FileProvider {
}
