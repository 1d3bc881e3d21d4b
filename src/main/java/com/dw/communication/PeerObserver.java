/*
 * Observes a WebRTC PeerConnection on behalf of a TransferSession. Failed ICE or connection
 * states, and a long-idle disconnect after the transfer has started, end the session with a
 * message. Each local ICE candidate is packed as JSON and handed to the session's send executor. A
 * data channel opened by the remote side is attached only when this session is the sender; the
 * remaining callbacks do nothing.
 */
package com.dw.communication;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public final class PeerObserver implements PeerConnection.Observer {
    public final TransferSession session;

    public PeerObserver(TransferSession session) {
        this.session = session;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        // Either this ICE callback or the connection-state callback can report FAILED, so
        // session.fail may be called from both for one failure.
        if (state == PeerConnection.IceConnectionState.FAILED) {
            session.fail("The direct peer route failed. A TURN relay or direct model source is required on this network.");
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        JSONObject value = new JSONObject();
        try {
            // A null sdpMid is sent as "", while sdpMLineIndex and the candidate line are copied
            // as they are.
            value.put("sdpMid", candidate.sdpMid == null ? "" : candidate.sdpMid);
            value.put("sdpMLineIndex", candidate.sdpMLineIndex);
            value.put("candidate", candidate.sdp);
        } catch (Exception ignored) {
        }
        // Sending runs on sendExecutor instead of the thread that delivered the callback; kind 12
        // selects MultiActionTask's candidate-sending action.
        session.sendExecutor.execute(new MultiActionTask(this, value, 12));
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // On the receiving side an incoming channel is ignored here.
        if (session.isSender) {
            session.attachDataChannel(dataChannel);
        }
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState state) {
        if (state == PeerConnection.PeerConnectionState.FAILED) {
            session.fail("The direct peer route failed. A TURN relay or direct model source is required on this network.");
        } else if (
                state == PeerConnection.PeerConnectionState.DISCONNECTED
                        && session.started
                        && System.currentTimeMillis() - session.lastActivity > 20_000L
        ) {
            session.fail("The peer connection was interrupted; tap retry to resume.");
        }
    }
}
