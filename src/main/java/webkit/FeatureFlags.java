package webkit;

import java.util.Collections;
import java.util.Set;

/**
 * A WebView feature that only a WebView with the support-library glue offers. This build carries
 * no loader for that glue, so the set of supported features is empty: every feature reads as
 * unsupported and callers take their "not supported by the current WebView" path.
 */
public final class FeatureFlags {

    private static final Set<String> SUPPORTED = Collections.emptySet();

    public static final FeatureFlags webMessageListener = new FeatureFlags("WEB_MESSAGE_LISTENER");
    public static final FeatureFlags DOCUMENT_START_SCRIPT = new FeatureFlags("DOCUMENT_START_SCRIPT");
    public static final FeatureFlags MESSAGE_PAYLOAD = new FeatureFlags("WEB_MESSAGE_PAYLOAD");
    public static final FeatureFlags ASYNC_STARTUP_LOCATIONS = new FeatureFlags("ASYNC_STARTUP_LOCATIONS");

    public final String name;

    private FeatureFlags(String name) {
        this.name = name;
    }

    public boolean isSupportedByWebView() {
        return SUPPORTED.contains(name);
    }
}
