// Stand-in for WebRTC's EglBase14Impl (org.webrtc): there is no EGL display here, so the
// connection step that the callers name has nothing to act on.
package org.webrtc;

public class EglBase14Impl {
    public static class EglConnection {
        public static void b() {
        }
    }
}
