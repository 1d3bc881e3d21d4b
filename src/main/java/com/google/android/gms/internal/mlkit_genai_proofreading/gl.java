package com.google.android.gms.internal.mlkit_genai_proofreading;

import webkit.FeatureFlags;

/** Whether the installed WebView offers the named feature. */
public abstract class gl {
    private static final FeatureFlags[] FEATURES = {
            FeatureFlags.webMessageListener,
            FeatureFlags.DOCUMENT_START_SCRIPT,
            FeatureFlags.MESSAGE_PAYLOAD,
            FeatureFlags.ASYNC_STARTUP_LOCATIONS,
    };

    public static boolean a(String feature) {
        for (FeatureFlags flag : FEATURES) {
            if (flag.name.equals(feature)) {
                return flag.isSupportedByWebView();
            }
        }
        throw new RuntimeException("Unknown feature " + feature);
    }
}
