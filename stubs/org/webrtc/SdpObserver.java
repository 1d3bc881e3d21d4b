// Stand-in for WebRTC (org.webrtc), whose native peer-connection library cannot be had here.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription description);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
