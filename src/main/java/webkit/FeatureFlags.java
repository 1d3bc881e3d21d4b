package webkit;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.chromium.support_lib_glue.SupportLibWebViewChromiumFactory;

/**
 * A WebView feature that only a WebView with the support-library glue offers: supported when the
 * installed WebView's glue lists it.
 */
public final class FeatureFlags {

    private static final Set<String> SUPPORTED =
            new HashSet<>(Arrays.asList(SupportLibWebViewChromiumFactory.INSTANCE.getSupportedFeatures()));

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
