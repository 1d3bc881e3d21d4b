// Stand-in for WebRTC (org.webrtc), whose native peer-connection library cannot be had here.
package org.webrtc;

public class MediaConstraints {
}
