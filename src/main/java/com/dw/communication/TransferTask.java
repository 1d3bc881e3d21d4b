/*
 * Background jobs for a TransferSession, chosen by kind. Kind 0 polls for signals until the
 * connection starts, kind 1 watches for a stalled connection, kind 2 requests the next file, and
 * the last two steps run once the remote description is set. Both loops end when the session's
 * shared stopped flag is set, and problems are reported through the session's fail method.
 */
package com.dw.communication;

import java.util.ArrayList;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

public final class TransferTask implements Runnable {
    public final int kind;
    public final TransferSession connection;

    public TransferTask(TransferSession transferSession, int i) {
        this.kind = i;
        this.connection = transferSession;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Poll the signaling service until a peer connects or the wait times out.
                TransferSession transferSession = this.connection;
                long currentTimeMillis = System.currentTimeMillis();
                int failures = 0;
                while (!transferSession.stopped.get() && !transferSession.started) {
                    // The 90-second limit runs from the start of polling, not from the last
                    // signal.
                    if (System.currentTimeMillis() - currentTimeMillis > 90000L) {
                        transferSession.fail("No internet peer answered. DW can resume from a direct source instead.");
                        break;
                    }
                    try {
                        for (SignalMessage signalMessage : (ArrayList<SignalMessage>) transferSession.statusReporter.listTransferSignals(transferSession.peerInfo.transferId, transferSession.timestamp, transferSession.session)) {
                            // The cursor moves to the highest signal id seen and is passed to the
                            // next poll.
                            transferSession.timestamp = Math.max(transferSession.timestamp, signalMessage.signalId);
                            // Signals this device sent are skipped but still advance the cursor,
                            // so they are not handled as peer messages.
                            if (transferSession.deviceId.equals(signalMessage.senderDeviceId)) {
                                continue;
                            }
                            transferSession.handleSignal(signalMessage);
                        }
                        failures = 0;
                    } catch (Exception e) {
                        // Eight failures in a row end polling. Any successful poll resets the
                        // count to zero.
                        if (++failures >= 8) {
                            transferSession.fail(PeerTransfers.messageOr(e, "Could not reach the peer signaling service."));
                            return;
                        }
                    }
                    // The poll delay is 450 ms normally. After failures it becomes failures × 450
                    // ms capped at 3000, so 3 failures wait 1350 ms and 7 failures wait 3000 ms.
                    long j = 450L;
                    if (failures != 0) {
                        j = Math.min(3000L, failures * 450L);
                    }
                    PeerTransfers.sleepAtLeast(j);
                }
                return;
            }
            case 1: {
                // Watchdog: fail once the channel has been down for too long.
                TransferSession transferSession = this.connection;
                while (!transferSession.stopped.get()) {
                    PeerTransfers.sleepAtLeast(5000L);
                    DataChannel dataChannel = transferSession.dataChannel;
                    PeerConnection peerConnection = transferSession.peerConnection;
                    // The session fails only when the channel is not open or the connection is
                    // neither connected nor connecting, and nothing has happened for over 45
                    // seconds. With 5-second checks, that happens up to about 50 seconds after the
                    // last activity.
                    if ((dataChannel == null || dataChannel.state() != DataChannel.State.OPEN || peerConnection == null
                            || (peerConnection.connectionState() != PeerConnection.PeerConnectionState.CONNECTED
                            && peerConnection.connectionState() != PeerConnection.PeerConnectionState.CONNECTING))
                            && System.currentTimeMillis() - transferSession.lastActivity > 45000L) {
                        transferSession.fail("The peer connection was interrupted; tap retry to resume.");
                        break;
                    }
                }
                return;
            }
            case 2:
                this.connection.requestNextFile();
                return;
            case 3: {
                TransferSession transferSession = this.connection;
                // The flag is set before flushing held ICE candidates. An answer is then created,
                // and its result goes to ResultHandler kind 6.
                transferSession.remoteDescriptionSet = true;
                transferSession.flushIceCandidates();
                transferSession.peerConnection.createAnswer(new ResultHandler(6, transferSession, true), new MediaConstraints());
                return;
            }
            default: {
                TransferSession transferSession = this.connection;
                // Same as the previous step but without creating an answer.
                transferSession.remoteDescriptionSet = true;
                transferSession.flushIceCandidates();
                return;
            }
        }
    }
}
