/*
 * In mode 0, reloads a mini app's start page in its web view and resumes the view. Other modes
 * first call the offline store with the app id, then post a mode 0 run to the UI thread.
 */
package com.dw.communication;

import android.webkit.WebView;

public final class WebViewRunnable implements Runnable {
    public final int mode;
    public final MiniAppActivity activity;
    public final WebView webView;

    public WebViewRunnable(MiniAppActivity miniAppActivity, WebView webView, int n) {
        this.mode = n;
        this.activity = miniAppActivity;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Reload only if this view is still the activity's live web view
                if (!this.activity.destroyed && this.webView == this.activity.webView && this.webView != null) {
                    this.webView.loadUrl(this.activity.miniApp.startUrl());
                    this.webView.onResume();
                    this.webView.resumeTimers();
                }
                return;
            }
            default: {
                try {
                    this.activity.offlineStore.runWithTimeout(this.activity.miniApp.id);
                } catch (Exception e) {
                    // the page is reloaded whether or not the reset worked
                }
                this.activity.runOnUiThread(new WebViewRunnable(this.activity, this.webView, 0));
                return;
            }
        }
    }
}
