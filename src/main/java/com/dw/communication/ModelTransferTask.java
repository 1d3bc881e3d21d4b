/*
 * Runs one data-channel event against the observer's transfer session. Type 0 appends a binary
 * chunk to the open model file and advances the resume offset. Every other type decodes the bytes
 * as UTF-8 JSON and hands them to TransferSession.handleMessage. Any error ends the session
 * through fail.
 */
package com.dw.communication;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Handles a received binary model chunk (type 0) or a JSON transfer message (other types). */
public final class ModelTransferTask implements Runnable {
    public final int type;
    public final DataChannelObserver owner;
    public final byte[] bytes;

    public ModelTransferTask(DataChannelObserver owner, byte[] bytes, int type) {
        this.type = type;
        this.owner = owner;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                TransferSession session = owner.owner;
                // Chunks that arrive after the session stopped are ignored.
                if (session.stopped.get()) return;
                try {
                    RandomAccessFile outputFile = session.outputFile;
                    // Rejects data when no file or model is open, on an empty chunk, or when the
                    // chunk would run past the declared size. For example, with sizeBytes 1000 and
                    // resumeOffset 900, a 200-byte chunk fails.
                    if (outputFile == null
                            || session.currentModel == null
                            || bytes.length < 1
                            || session.resumeOffset + bytes.length > session.currentModel.sizeBytes) {
                        throw new SecurityException("The peer sent unexpected model data.");
                    }
                    outputFile.write(bytes);
                    // resumeOffset tracks the bytes written for the current model, and progress
                    // adds it to the bytes of already completed models.
                    session.resumeOffset += bytes.length;
                    session.lastActivity = System.currentTimeMillis();
                    session.reportProgress(session.completedBytes + session.resumeOffset);
                } catch (Exception receiveError) {
                    // The SecurityException thrown above also lands here and fails the session.
                    session.fail(PeerTransfers.messageOr(receiveError, "The model transfer was interrupted; tap retry to resume."));
                }
                return;
            }
            default: {
                TransferSession session = owner.owner;
                try {
                    // Both malformed JSON and any exception from handleMessage produce the same
                    // failure message.
                    TransferSession.handleMessage(session, new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                } catch (Exception parseError) {
                    session.fail("The peer sent an invalid model-transfer message.");
                }
                return;
            }
        }
    }
}
