package x0;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** The support-library side of one WebView: a takes its message listeners and start scripts. */
public final class l_2 {

    public final WebViewProviderBoundaryInterface a;

    public l_2(WebViewProviderBoundaryInterface a) {
        this.a = a;
    }
}
