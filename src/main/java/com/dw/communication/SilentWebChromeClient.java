/*
 * WebChromeClient that denies every page permission request and completes every file chooser with
 * null. Type 1 also swallows console messages.
 */
package com.dw.communication;

import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class SilentWebChromeClient extends WebChromeClient {
    public final int type;

    public SilentWebChromeClient(int i) {
        this.type = i;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.type) {
            case 1:
                // Returning true marks the message as handled, so the default console handling is
                // skipped. Other types defer to the superclass.
                return true;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        switch (this.type) {
            case 0:
                // Both branches deny, so no type grants the page any requested resource.
                permissionRequest.deny();
                return;
            default:
                permissionRequest.deny();
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        switch (this.type) {
            case 0:
                // Passing null completes the chooser with no files, and returning true tells the
                // WebView the callback has been used.
                valueCallback.onReceiveValue(null);
                return true;
            default:
                valueCallback.onReceiveValue(null);
                return true;
        }
    }
}
