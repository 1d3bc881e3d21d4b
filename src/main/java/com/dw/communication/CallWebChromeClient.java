package com.dw.communication;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/**
 * The call page's chrome client. Microphone and camera requests are answered on the UI thread,
 * where DispatchRunnable2 grants only what the app itself holds.
 */
public final class CallWebChromeClient extends WebChromeClient {
    public final CallActivity context;

    public CallWebChromeClient(CallActivity context) {
        this.context = context;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        context.runOnUiThread(new DispatchRunnable2(this, request, 7));
    }
}
