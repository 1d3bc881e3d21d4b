// Stand-in for the WebView support-library boundary interface StaticsBoundaryInterface (org.chromium.support_lib_boundary):
// the types through which androidx.webkit talks to the WebView provider, with the members the files call.
package org.chromium.support_lib_boundary;

public interface StaticsBoundaryInterface {
}
