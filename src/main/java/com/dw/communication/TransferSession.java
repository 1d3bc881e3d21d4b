/*
 * Copies a model's catalog files from one phone to another over a WebRTC data channel, then
 * installs the received model on the receiving side. The receiver (isSender false) builds the
 * connection, opens the channel and makes the offer, while the source answers offers delivered
 * through handleSignal; signalling goes out through sendSignal. Over the channel, handleMessage
 * runs a per-file exchange: the receiver asks for a file at a resume offset, the source replies
 * with a header, binary chunks and an end marker, and the receiver checks size and SHA-256 before
 * asking for the next file. After the last file, the receiver activates the model and sends
 * "done". The stopped flag and doneLatch are shared by every path, so whichever of success or fail
 * runs first decides the outcome that runReceiver or runSource reports before release tears
 * everything down.
 */
package com.dw.communication;

import android.content.Context;

import app.bridge.MultiHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

public final class TransferSession {
    public final Context context;
    public final MultiHandler statusReporter;
    public final Session session;
    public final TransferRequest2 peerInfo;
    public final String deviceId;
    public final boolean isSender;
    public final LanguagePackManager modelStore;
    public final ModelManager translationStore;
    public final BackupTask voiceStore;
    public final PeerModelInfo modelSpec;
    public final ProgressListener3 progressListener;
    /**
     * Counted down exactly once: by fail, by the source's "done" handler, or by requestNextFile
     * after activation. Both run methods block on it for up to four hours.
     */
    public final CountDownLatch doneLatch = new CountDownLatch(1);
    /**
     * Flipped from false to true only through compareAndSet, so only the first finisher or failure
     * runs its side effects. handleSignal, startTransfer, requestNextFile and the send loop check
     * it to stop early.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();
    /**
     * Both executors are shut down with shutdownNow in release, so a session cannot be started
     * again afterwards.
     */
    public final ExecutorService sendExecutor = Executors.newFixedThreadPool(3);
    /**
     * Holds ICE candidates that arrive before the remote description is set. Its own monitor
     * guards every read and write, in handleSignal and flushIceCandidates.
     */
    public final ArrayList<IceCandidate> pendingCandidates = new ArrayList<>();
    public volatile long lastActivity = System.currentTimeMillis();
    public volatile long timestamp;
    public final boolean backupMode;
    public volatile PeerConnection peerConnection;
    public volatile DataChannel dataChannel;
    public volatile boolean remoteDescriptionSet;
    public volatile boolean started;
    public volatile boolean completed;
    /**
     * An empty value means success. The run methods read it after the latch opens, and only fail
     * writes it.
     */
    public volatile String errorMessage = "";
    /**
     * Receiver-side state for the file in progress. outputFile stays open between the "file" and
     * "end" messages. completedBytes sums the full sizes of verified files, and fileIndex points
     * at the next entry of modelSpec.files.
     */
    public RandomAccessFile outputFile;
    public long completedBytes;
    public File currentFile;
    public ModelFileInfo currentModel;
    public long resumeOffset;
    public int fileIndex;

    public TransferSession(Context context, MultiHandler statusReporter, Session session,
            TransferRequest2 peerInfo, String deviceId, boolean isSender,
            LanguagePackManager modelStore, ModelManager translationStore, BackupTask voiceStore,
            PeerModelInfo modelSpec, ProgressListener3 progressListener,
            boolean backupMode) {
        // Only the application context is kept. createPeerConnection later passes it to the WebRTC
        // factory initialization.
        this.context = context.getApplicationContext();
        this.statusReporter = statusReporter;
        this.session = session;
        this.peerInfo = peerInfo;
        this.deviceId = deviceId;
        this.isSender = isSender;
        this.modelStore = modelStore;
        this.translationStore = translationStore;
        this.voiceStore = voiceStore;
        this.modelSpec = modelSpec;
        this.progressListener = progressListener;
        this.backupMode = backupMode;
    }

    /**
     * Receiver entry point. It returns at once if the model is already installed. Otherwise it
     * connects, opens an ordered channel, makes the offer and waits on doneLatch. Each exit
     * reports "completed" or "failed" through statusReporter.
     */
    public TextFlags runReceiver() {
        try {
            completed = ChatUtils.isResourceInstalled(modelStore, translationStore, voiceStore, modelSpec);
            if (completed) {
                statusReporter.updateTransferState(peerInfo.transferId, "completed", "", session);
                return new TextFlags(2, modelSpec.displayName + " is already available.", true,
                        true);
            }
            statusReporter.updateTransferState(peerInfo.transferId, "connecting", "", session);
            createPeerConnection();
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = true;
            // The channel is created before createOffer, so the offer's SDP carries the data
            // channel section the source needs to answer.
            attachDataChannel(peerConnection.createDataChannel(
                        "dw-model-v1", init));
            sendExecutor.execute(new TransferTask(this, 0));
            peerConnection.createOffer(
                    new ResultHandler(6, this, false),
                    new MediaConstraints());
            // await returns false on timeout. fail then records the timeout message, unless
            // another path already stopped the session.
            if (!doneLatch.await(4L, TimeUnit.HOURS)) {
                fail("The model transfer timed out. Tap retry to resume.");
            }
            // The message is still empty only when requestNextFile finished every file and
            // activated the model before anything failed.
            if (errorMessage.isEmpty()) {
                statusReporter.updateTransferState(peerInfo.transferId, "completed", "", session);
                return new TextFlags(2, "Model received securely from another DW phone.",
                        true, false);
            }
            statusReporter.updateTransferState(peerInfo.transferId, "failed", errorMessage, session);
            return TextFlags.of(errorMessage);
        } catch (Exception e) {
            // If the session was already stopped, fail does nothing and errorMessage keeps the
            // earlier reason, but this exception's message is still reported and returned.
            String message = PeerTransfers.messageOr(e,
                    "Internet peer transfer was interrupted; tap retry to resume.");
            fail(message);
            try {
                statusReporter.updateTransferState(peerInfo.transferId, "failed", message, session);
            } catch (Exception ignored) {
            }
            return TextFlags.of(message);
        } finally {
            // Always runs, so the channel, connection and executors are disposed on every outcome,
            // including the early "already available" return.
            release();
        }
    }

    /**
     * Source entry point. It creates the connection without a channel or offer; the receiver's
     * offer reaches it through handleSignal. On success it returns without a status update, and
     * only failures are reported.
     */
    public void runSource() {
        try {
            statusReporter.updateTransferState(peerInfo.transferId, "connecting", "", session);
            createPeerConnection();
            sendExecutor.execute(new TransferTask(this, 0));
            if (!doneLatch.await(4L, TimeUnit.HOURS)) {
                fail("The model transfer timed out. Tap retry to resume.");
            }
            if (errorMessage.isEmpty()) {
                return;
            }
            statusReporter.updateTransferState(peerInfo.transferId, "failed", errorMessage, session);
        } catch (Exception e) {
            String message = PeerTransfers.messageOr(e, "Internet peer transfer stopped at the source.");
            fail(message);
            try {
                statusReporter.updateTransferState(peerInfo.transferId, "failed", message, session);
            } catch (Exception ignored) {
            }
        } finally {
            release();
        }
    }

    /**
     * Ignored once the session is stopped. An offer is accepted only by the source and an answer
     * only by the receiver, each while no remote description is recorded. A message with an empty
     * "sdp" is dropped without failing.
     */
    public void handleSignal(SignalMessage signal) {
        if (stopped.get()) {
            return;
        }
        if ("offer".equals(signal.signalType) && isSender && !remoteDescriptionSet) {
            String sdp = signal.payload.optString("sdp");
            if (!sdp.isEmpty()) {
                peerConnection.setRemoteDescription(
                        new SecureStore(this,
                                new TransferTask(this, 3)),
                        new SessionDescription(
                                SessionDescription.Type.OFFER, sdp));
            }
            return;
        }
        if ("answer".equals(signal.signalType) && !isSender && !remoteDescriptionSet) {
            String sdp = signal.payload.optString("sdp");
            if (!sdp.isEmpty()) {
                peerConnection.setRemoteDescription(
                        new SecureStore(this,
                                new TransferTask(this, 4)),
                        new SessionDescription(
                                SessionDescription.Type.ANSWER, sdp));
            }
            return;
        }
        if ("ice".equals(signal.signalType)) {
            // Missing fields fall back to optString's empty string and optInt's 0.
            IceCandidate candidate = new IceCandidate(
                    signal.payload.optString("sdpMid"),
                    signal.payload.optInt("sdpMLineIndex"),
                    signal.payload.optString("candidate"));
            // Checking the flag and queueing under one lock keeps a candidate from slipping in
            // while flushIceCandidates drains the queue.
            synchronized (pendingCandidates) {
                if (remoteDescriptionSet) {
                    peerConnection.addIceCandidate(candidate);
                } else {
                    pendingCandidates.add(candidate);
                }
            }
            return;
        }
        if ("bye".equals(signal.signalType)) {
            // A "bye" from the peer ends the session with a resumable message. fail ignores it if
            // the session has already ended.
            fail("The other phone paused this transfer. Tap retry to resume.");
        }
    }

    /**
     * Dispatches one channel message by its "type" and this side's role. The source handles "get"
     * and "done", and the receiver handles "file" and "end". Unknown types and role mismatches are
     * ignored. Every failure inside a branch goes to fail and ends the whole session.
     */
    public static void handleMessage(TransferSession transfer, JSONObject message) {
        String type = message.optString("type");
        if (transfer.isSender && "get".equals(type)) {
            try {
                // A request is rejected unless kind, id and version match the model this session
                // serves, the file is in its catalog, and 0 ≤ offset ≤ sizeBytes. For a 1000-byte
                // file, offset 1000 passes and yields a header, no chunks, then "end".
                if (!transfer.modelSpec.kind.equals(message.optString("kind"))
                        || !transfer.modelSpec.modelId.equals(message.optString("id"))
                        || transfer.modelSpec.version != message.optInt("version")) {
                    throw new SecurityException("The peer requested a different model.");
                }
                String fileName = message.optString("file");
                ModelFileInfo file = PeerTransfers.findFileByName(transfer.modelSpec, fileName);
                if (file == null) {
                    throw new SecurityException("The requested model file is not in the catalog.");
                }
                long offset = message.optLong("offset", -1L);
                if (offset < 0L || offset > file.sizeBytes) {
                    throw new SecurityException("The resume point is invalid.");
                }
                File source = transfer.sourceFile(file);
                JSONObject offer = new JSONObject();
                offer.put("type", "file");
                offer.put("name", file.fileName);
                offer.put("size", file.sizeBytes);
                offer.put("sha256", file.sha256);
                offer.put("offset", offset);
                transfer.sendJson(offer);
                // Sends sizeBytes − offset bytes in 32768-byte chunks. A 100000-byte file from
                // offset 0 goes as three full chunks and one of 1696 bytes (100000 − 98304).
                try (RandomAccessFile input = new RandomAccessFile(source, "r")) {
                    input.seek(offset);
                    long remaining = file.sizeBytes - offset;
                    byte[] buffer = new byte[32768];
                    while (remaining > 0L && !transfer.stopped.get()) {
                        // The channel field is read again on every pass, because release or a
                        // second thread may clear it during a long send.
                        DataChannel channel = transfer.dataChannel;
                        // Wait while the channel's send buffer is above 2 MiB.
                        while (!transfer.stopped.get()
                                && channel != null
                                && channel.state() == DataChannel.State.OPEN
                                && channel.bufferedAmount() > 2097152L) {
                            PeerTransfers.sleepAtLeast(12L);
                        }
                        int read = input.read(buffer, 0,
                                (int) Math.min(buffer.length, remaining));
                        // A negative read means the file is shorter than the catalog size, which
                        // checkSourceFile was meant to exclude.
                        if (read < 0) {
                            throw new IllegalStateException("The source model ended early.");
                        }
                        // Each send receives its own array, so the read buffer, refilled on the
                        // next pass, is never the array handed to the channel.
                        byte[] copy = read == buffer.length
                                ? buffer.clone()
                                : Arrays.copyOf(buffer, read);
                        DataChannel messageChannel = transfer.dataChannel;
                        // File bytes go as binary frames (true), while sendJson sends text frames,
                        // which lets the receiver tell data from control messages. A closed
                        // channel or a refused send aborts the file.
                        if (messageChannel == null
                                || messageChannel.state() != DataChannel.State.OPEN
                                || !messageChannel.send(new DataChannel.Buffer(
                                ByteBuffer.wrap(copy), true))) {
                            throw new IllegalStateException("The peer connection stopped sending.");
                        }
                        remaining -= read;
                        transfer.lastActivity = System.currentTimeMillis();
                    }
                }
                JSONObject end = new JSONObject();
                end.put("type", "end");
                end.put("name", file.fileName);
                transfer.sendJson(end);
            } catch (Exception e) {
                transfer.fail(PeerTransfers.messageOr(e, "The source could not send this model file."));
            }
            return;
        }
        if (transfer.isSender && "done".equals(type)) {
            // compareAndSet keeps a failure that came first, so runSource sees the done signal
            // only if errorMessage is still empty.
            if (transfer.stopped.compareAndSet(false, true)) {
                transfer.doneLatch.countDown();
            }
            return;
        }
        // The header must match the catalog entry at fileIndex in name, size and hash. Its offset
        // must equal the one this side computes with resumeOffset, so both ends agree where
        // appended bytes start.
        if (!transfer.isSender && "file".equals(type)) {
            PeerModelInfo modelInfo = transfer.modelSpec;
            try {
                if (transfer.fileIndex >= modelInfo.files.size()) {
                    throw new SecurityException("The peer sent an unexpected file.");
                }
                ModelFileInfo expected = modelInfo.files.get(transfer.fileIndex);
                if (!expected.fileName.equals(message.optString("name"))
                        || expected.sizeBytes != message.optLong("size")
                        || !expected.sha256.equals(message.optString("sha256"))) {
                    throw new SecurityException("The peer file does not match the verified catalog.");
                }
                File target = transfer.downloadTarget(expected);
                // resumeOffset may delete an oversized or corrupt local file here, which moves the
                // expected offset to 0.
                long offset = resumeOffset(target, expected);
                if (offset != message.optLong("offset", -1L)) {
                    throw new SecurityException("The peer did not honor the resume point.");
                }
                File parent = target.getParentFile();
                // mkdirs can return false when the folder appeared at the same moment, so
                // isDirectory is checked before giving up.
                if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
                    throw new IllegalStateException("The model download folder could not be created.");
                }
                // The file is opened "rw" and positioned at the offset, which preserves bytes
                // already received. resumeOffset records where this file started.
                transfer.outputFile = new RandomAccessFile(target, "rw");
                transfer.outputFile.seek(offset);
                transfer.currentFile = target;
                transfer.currentModel = expected;
                transfer.resumeOffset = offset;
                transfer.reportProgress(transfer.completedBytes + offset);
            } catch (Exception e) {
                transfer.fail(PeerTransfers.messageOr(e, "The receiving file could not be opened."));
            }
            return;
        }
        // Closes the current file and verifies it. Only the name announced in the matching "file"
        // header is accepted.
        if (!transfer.isSender && "end".equals(type)) {
            try {
                if (transfer.currentModel == null
                        || transfer.currentFile == null
                        || !transfer.currentModel.fileName.equals(message.optString("name"))) {
                    throw new SecurityException("The peer ended an unexpected model file.");
                }
                if (transfer.outputFile != null) {
                    // The data is synced to disk before closing and hashing, so the checksum
                    // covers what is actually stored.
                    transfer.outputFile.getFD().sync();
                }
                RandomAccessFile output = transfer.outputFile;
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ignored) {
                    }
                    transfer.outputFile = null;
                }
                if (!(transfer.currentFile.length() == transfer.currentModel.sizeBytes
                        && transfer.currentModel.sha256.equals(PeerTransfers.sha256Hex(transfer.currentFile)))) {
                    // A length or hash mismatch deletes the file, so a retry starts that file
                    // again at offset 0.
                    transfer.currentFile.delete();
                    throw new SecurityException("The peer model failed checksum verification.");
                }
                // The full file size is added, not the bytes received this time, so resumed files
                // are counted once.
                transfer.completedBytes += transfer.currentModel.sizeBytes;
                transfer.fileIndex++;
                transfer.currentModel = null;
                transfer.currentFile = null;
                transfer.reportProgress(transfer.completedBytes);
                transfer.requestNextFile();
            } catch (Exception e) {
                transfer.fail(PeerTransfers.messageOr(e, "The received model failed verification."));
            }
        }
    }

    /**
     * The first non-null channel wins and later ones are ignored. The observer is registered
     * before the state check. If the channel is not yet open, startTransfer is left to a later
     * call.
     */
    public void attachDataChannel(DataChannel channel) {
        if (channel == null || dataChannel != null) {
            return;
        }
        dataChannel = channel;
        channel.registerObserver(new DataChannelObserver(this));
        if (channel.state() == DataChannel.State.OPEN) {
            startTransfer();
        }
    }

    /**
     * Runs its work at most once per session through the started flag. A failed status report does
     * not stop the transfer. Only the receiver also gets the receive task.
     */
    public void startTransfer() {
        if (started || stopped.get()) {
            return;
        }
        started = true;
        lastActivity = System.currentTimeMillis();
        try {
            statusReporter.updateTransferState(peerInfo.transferId, "transferring", "", session);
        } catch (Exception ignored) {
        }
        sendExecutor.execute(new TransferTask(this, 1));
        if (!isSender) {
            receiveExecutor.execute(new TransferTask(this, 2));
        }
    }

    /**
     * Closes any open output, then walks modelSpec.files from fileIndex. Files already complete on
     * disk are counted and skipped. The first missing or partial file gets a "get" at its resume
     * offset. Example: with three files and the first already verified, completedBytes grows by
     * its size, fileIndex becomes 1, and the request names the second file.
     */
    public void requestNextFile() {
        PeerModelInfo modelInfo = modelSpec;
        if (stopped.get()) {
            return;
        }
        try {
            RandomAccessFile output = outputFile;
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
                outputFile = null;
            }
            while (fileIndex < modelInfo.files.size()) {
                ModelFileInfo file = modelInfo.files.get(fileIndex);
                File target = downloadTarget(file);
                long offset = resumeOffset(target, file);

                if (offset == file.sizeBytes && file.sha256.equals(PeerTransfers.sha256Hex(target))) {
                    completedBytes += file.sizeBytes;
                    fileIndex++;
                    reportProgress(completedBytes);
                    continue;
                }
                JSONObject request = new JSONObject();
                request.put("type", "get");
                request.put("kind", modelInfo.kind);
                request.put("id", modelInfo.modelId);
                request.put("version", modelInfo.version);
                request.put("file", file.fileName);
                request.put("offset", offset);
                sendJson(request);
                return;
            }
            // Activation comes before "done", so an activation error goes to fail, and the source
            // never sees a successful finish.
            activateModel();
            JSONObject done = new JSONObject();
            done.put("type", "done");
            sendJson(done);
            // Marks success only if no failure stopped the session first, which leaves
            // errorMessage empty for runReceiver.
            if (stopped.compareAndSet(false, true)) {
                doneLatch.countDown();
            }
        } catch (Exception e) {
            fail(PeerTransfers.messageOr(e, "The received model could not be activated."));
        }
    }

    /**
     * Installs the fully received files according to modelSpec.kind: translation models, voice
     * packs, or otherwise a language pack. Runtime exceptions pass through unchanged, and checked
     * ones are wrapped in IllegalStateException.
     */
    public void activateModel() {
        if ("translation_model".equals(modelSpec.kind)) {
            ModelSpec invalidModel = ModelManager.findModel(modelSpec.modelId);
            if (invalidModel == null) {
                throw new IllegalStateException("The verified translation model could not be activated.");
            }
            // In backup mode the store must already be downloading this same model, and this
            // method only activates it without claiming or releasing the downloading flag.
            if (backupMode) {
                if (!translationStore.downloading.get()
                        || !invalidModel.id.equals(translationStore.activeModelId)) {
                    throw new IllegalStateException("The backup translation download is no longer active.");
                }
                try {
                    if (!translationStore.activateBackupModel(invalidModel)) {
                        throw new IllegalStateException("The verified translation model could not be activated.");
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(ModelManager.errorMessage(e), e);
                }
                return;
            }
            // Outside backup mode the downloading flag is claimed here, so activation fails
            // instead of overlapping another model's preparation. The finally block clears it and
            // activeModelId on every exit.
            if (!translationStore.downloading.compareAndSet(false, true)) {
                throw new IllegalStateException("Another translation model is being prepared.");
            }
            translationStore.activeModelId = invalidModel.id;
            // Progress fields are reset under the store's progressLock.
            synchronized (translationStore.progressLock) {
                translationStore.lastProgressModelId = invalidModel.id;
                translationStore.lastProgressPercent = -1;
                translationStore.lastProgressStatus = "";
            }
            translationStore.paused.set(false);
            try {
                if (!translationStore.activateBackupModel(invalidModel)) {
                    throw new IllegalStateException("The verified translation model could not be activated.");
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(ModelManager.errorMessage(e), e);
            } finally {
                translationStore.activeModelId = "";
                translationStore.downloading.set(false);
            }
            return;
        }
        if ("voice_pack".equals(modelSpec.kind)) {
            ModelPack voice = BackupTask.findVoice(
                    modelSpec.modelId);
            if (voice == null) {
                throw new IllegalStateException("The verified neural voice could not be activated.");
            }
            if (backupMode) {
                // The backup check reads cancelled, busy and activeId together under the store's
                // monitor.
                synchronized (voiceStore) {
                    if (voiceStore.cancelled
                            || !voiceStore.busy
                            || !voice.id.equals(voiceStore.activeId)) {
                        throw new IllegalStateException("The backup voice download is no longer active");
                    }
                }
                try {
                    if (!voiceStore.prepareVoice(voice)) {
                        throw new IllegalStateException("The verified neural voice could not be activated.");
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage() == null
                            ? "The backup voice could not be prepared" : e.getMessage(), e);
                }
                return;
            }
            if (voiceStore.cancelled) {
                throw new IllegalStateException("Voice model is unavailable");
            }
            // The voice download slot is taken before preparing. The finally block releases it and
            // posts a status even when preparation throws.
            if (!voiceStore.tryStartDownload(voice)) {
                throw new IllegalStateException("Another voice is being prepared");
            }
            try {
                if (!voiceStore.prepareVoice(voice)) {
                    throw new IllegalStateException("The verified neural voice could not be activated.");
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage() == null
                        ? "The nearby voice could not be prepared" : e.getMessage(), e);
            } finally {
                voiceStore.releaseDownload(voice);
                voiceStore.postStatus(voiceStore.buildStatus(voice));
            }
            return;
        }
        // Language packs are installed from their single partial file against primaryFileSha256.
        // result.enabled decides success, and result.secure becomes completed.
        File downloaded = modelStore.partialFile(
                modelSpec.version, modelSpec.modelId);
        TextFlags result = modelStore.install(
                downloaded, modelSpec.primaryFileSha256);
        if (!result.enabled) {
            throw new IllegalStateException(result.text);
        }
        completed = result.secure;
    }

    /**
     * Sends one UTF-8 JSON text frame. A missing or closed channel, or a refused send, throws, and
     * the caller's catch turns that into fail.
     */
    public void sendJson(JSONObject message) {
        byte[] bytes = message.toString()
                .getBytes(StandardCharsets.UTF_8);
        DataChannel channel = dataChannel;
        if (channel == null
                || channel.state() != DataChannel.State.OPEN
                || !channel.send(new DataChannel.Buffer(
                ByteBuffer.wrap(bytes), false))) {
            throw new IllegalStateException("The secure model channel is not open.");
        }
    }

    /**
     * Chooses the receiver's local file for a catalog entry. For translation and voice kinds it
     * picks between the plain file and its ".partial" sibling, whichever holds more bytes without
     * exceeding the expected size, and ties go to the plain file. Other kinds use the language
     * pack's partial file.
     */
    public File downloadTarget(ModelFileInfo file) {
        String kind = modelSpec.kind;
        String modelId = modelSpec.modelId;
        if ("translation_model".equals(kind)) {
            ModelManager store = translationStore;
            ModelSpec model = ModelManager.findModel(modelId);
            CallRequest required = ModelManager.findFile(model, file.fileName);
            if (required == null) {
                throw new SecurityException("The translation file is not trusted.");
            }
            if (model == null) {
                throw new IllegalArgumentException("Translation model file is invalid.");
            }
            File directory = new File(store.modelsDir,
                    model.id + ".download");
            if (!directory.exists() && !directory.mkdirs() && !directory.isDirectory()) {
                throw new IllegalStateException("The model download folder could not be created.");
            }
            long requiredSize = required.sizeBytes;
            String requiredHash = required.fileName;
            File primary = new File(directory, requiredHash);
            File partial = new File(directory, requiredHash + ".partial");
            // Example: with a required size of 500, a 600-byte primary counts as 0 and a 200-byte
            // partial counts as 200, so the partial file is returned.
            long primaryBytes = primary.isFile()
                    && primary.length() <= (long) requiredSize
                    ? primary.length()
                    : 0L;
            long partialBytes = partial.isFile()
                    && partial.length() <= (long) requiredSize
                    ? partial.length()
                    : 0L;
            return partialBytes > primaryBytes ? partial : primary;
        }
        if ("voice_pack".equals(modelSpec.kind)) {
            BackupTask store = voiceStore;
            ModelPack voice = BackupTask.findVoice(modelId);
            if (voice == null) {
                throw new SecurityException("The neural voice is not trusted.");
            }
            String expectedFile = file.fileName;
            VoiceFile voiceFile = voice.findFile(expectedFile);
            if (voiceFile == null) {
                throw new IllegalArgumentException("Voice model file is invalid");
            }
            File directory = store.getDownloadDir(voice);
            try {
                BackupTask.ensureDirectory(directory);
            } catch (IOException e) {
                throw new IllegalStateException("Could not create voice download folder", e);
            }
            long requiredSize = voiceFile.size;
            File primary = new File(directory, expectedFile);
            File partial = new File(directory, expectedFile + ".partial");
            long primaryBytes = primary.isFile()
                    && primary.length() <= (long) requiredSize
                    ? primary.length()
                    : 0L;
            long partialBytes = partial.isFile()
                   && partial.length() <= (long) requiredSize
                    ? partial.length()
                    : 0L;
            return partialBytes > primaryBytes ? partial : primary;
        }
        return modelStore.partialFile(modelSpec.version, modelId);
    }

    /**
     * Finds the installed file the source will read for a requested catalog entry. Each kind
     * resolves from its own store, and every result passes checkSourceFile. A null result, such as
     * an unknown voice file or no installed pack, makes that check throw.
     */
    public File sourceFile(ModelFileInfo file) {
        String kind = modelSpec.kind;
        String modelId = modelSpec.modelId;
        String expectedFile = file.fileName;
        if ("translation_model".equals(kind)) {
            ModelManager store = translationStore;
            ModelSpec model = ModelManager.findModel(modelId);
            CallRequest source = ModelManager.findFile(model, expectedFile);
            if (model == null || source == null) {
                throw new IllegalArgumentException("Translation model file is invalid.");
            }
            File resolved = new File(store.modelDir(model),
                    source.fileName);
            checkSourceFile(resolved, file);
            return resolved;
        }
        File resolved = null;
        if ("voice_pack".equals(modelSpec.kind)) {
            BackupTask store = voiceStore;
            ModelPack voice = BackupTask.findVoice(modelId);
            VoiceFile voiceFile = voice == null
                    ? null
                    : voice.findFile(expectedFile);
            if (voiceFile != null) {
                if (voice != null) {
                    String resolvedName = voiceFile.name;
                    if (voice.findFile(resolvedName) != null) {
                        resolved = new File(store.getVoiceDir(voice), resolvedName);
                        checkSourceFile(resolved, file);
                        return resolved;
                    }
                }
                throw new IllegalArgumentException("Voice model file is invalid");
            }
            checkSourceFile(resolved, file);
            return resolved;
        }
        LanguagePack installed = modelStore
                .findInstalled(modelSpec.version, modelSpec.modelId);
        if (installed != null) {
            resolved = installed.modelFile;
        }
        checkSourceFile(resolved, file);
        return resolved;
    }

    /**
     * Only "model.onnx" may be longer than its catalog size; every other file must match exactly.
     * The send loop reads only sizeBytes − offset bytes, so extra bytes are never sent. Example:
     * with sizeBytes 1000, a 1200-byte model.onnx passes, and the same file under another name
     * fails.
     */
    public static void checkSourceFile(File file, ModelFileInfo metadata) {
        String fileName = metadata.fileName;
        long fileLength = metadata.sizeBytes;
        boolean independentModel = "model.onnx".equals(fileName);
        boolean valid = independentModel
                ? (file != null
                && file.isFile()
                && file.length() >= fileLength)
                : (file != null
                && file.isFile()
                && file.length() == fileLength);
        if (!valid) {
            throw new IllegalStateException("The source phone no longer has this model file.");
        }
    }

    /**
     * Returns how many bytes of a local file can be kept. A missing file gives 0. A file longer
     * than expected is deleted and gives 0. A full-size file with a matching hash returns its
     * size, and one with a wrong hash, or one that cannot be hashed, is deleted and gives 0. A
     * shorter file returns its length; for example, 400 bytes of a 1000-byte file resumes at 400.
     */
    public static long resumeOffset(File file, ModelFileInfo metadata) {
        long length = file.isFile() ? file.length() : 0L;
        if (length < 0L || length > metadata.sizeBytes) {
            if (file.exists() && !file.delete()) {
                throw new IllegalStateException("An invalid partial model could not be replaced.");
            }
            length = 0L;
        }
        if (length == metadata.sizeBytes) {
            try {
                if (metadata.sha256.equals(PeerTransfers.sha256Hex(file))) {
                    return length;
                }
                if (!file.delete()) {
                    throw new IllegalStateException("An invalid model file could not restart.");
                }
            } catch (RuntimeException e) {
                // Runtime exceptions from hashing propagate without deleting; only checked ones
                // lead to the delete-and-restart path.
                throw e;
            } catch (Exception e) {
                if (!file.delete()) {
                    throw new IllegalStateException("An invalid model file could not restart.");
                }
            }
            return 0L;
        }
        return length;
    }

    /**
     * Clamps the value to the range 0 to modelSpec.sizeBytes before reporting. For example, 1200
     * becomes 1000 when the model size is 1000. With no listener, nothing happens.
     */
    public void reportProgress(long currentBytes) {
        if (progressListener != null) {
            progressListener.onProgress(
                    Math.min(modelSpec.sizeBytes,
                            Math.max(0L, currentBytes)),
                    modelSpec.sizeBytes);
        }
    }

    /**
     * Posts one signalling message, making up to four attempts while the session runs. It waits
     * 400, 800 and then 1200 ms between failures, and the fourth failure ends the session through
     * fail.
     */
    public static void sendSignal(TransferSession transfer, String signalType, JSONObject payload) {
        for (int attempt = 0; !transfer.stopped.get()
                && attempt < 4; attempt++) {
            try {
                transfer.statusReporter.postTransferSignal(transfer.session,
                        transfer.peerInfo.transferId, transfer.deviceId,
                        signalType, payload);
                return;
            } catch (Exception e) {
                if (attempt + 1 < 4) {
                    PeerTransfers.sleepAtLeast(400L * (attempt + 1));
                } else {
                    transfer.fail(PeerTransfers.messageOr(e,
                            "Could not exchange secure peer details."));
                }
            }
        }
    }

    public void createPeerConnection() {
        // Two public STUN servers supply address discovery, and no relay server is configured.
        List<PeerConnection.IceServer> iceServers = Arrays.asList(
                PeerConnection.IceServer.builder(
                                "stun:stun.cloudflare.com:3478")
                        .createIceServer(),
                PeerConnection.IceServer.builder(
                                "stun:global.stun.twilio.com:3478")
                        .createIceServer());
        PeerConnection.RTCConfiguration configuration =
                new PeerConnection.RTCConfiguration(iceServers);
        configuration.sdpSemantics =
                PeerConnection.SdpSemantics.UNIFIED_PLAN;
        configuration.continualGatheringPolicy =
                PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Candidates are gathered continually, and two are pre-gathered into a pool before they
        // are needed.
        configuration.iceCandidatePoolSize = 2;
        PeerConnectionFactory factory;
        // The factory is shared by all transfers and created once.
        synchronized (PeerTransfers.LOCK) {
            // initialize must run before the factory builder is used, and it runs only on the
            // first call to create the shared factory.
            if (PeerTransfers.factory == null) {
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                        .builder(context.getApplicationContext())
                        .createInitializationOptions());
                PeerTransfers.factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
            }
            factory = PeerTransfers.factory;
        }
        peerConnection = factory.createPeerConnection(
                configuration, new PeerObserver(this));
        if (peerConnection == null) {
            throw new IllegalStateException("This phone could not start the secure peer connection.");
        }
        // Audio playout and recording are turned off because the connection carries only the data
        // channel.
        peerConnection.setAudioPlayout(false);
        peerConnection.setAudioRecording(false);
    }

    /**
     * Adds queued candidates in arrival order, then empties the queue. It holds the lock
     * handleSignal uses, so no candidate is appended while the queue is drained.
     */
    public void flushIceCandidates() {
        synchronized (pendingCandidates) {
            for (IceCandidate candidate : pendingCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            pendingCandidates.clear();
        }
    }

    /**
     * Only the first call has any effect. Details are trimmed, and null or blank details become
     * the default resume message; for example, "  timed out " is stored as "timed out". The output
     * file is closed before the latch opens.
     */
    public void fail(String details) {
        if (!stopped.compareAndSet(false, true)) {
            return;
        }
        errorMessage = details != null && !details.trim().isEmpty()
                ? details.trim()
                : "The model transfer stopped; tap retry to resume.";
        RandomAccessFile output = outputFile;
        if (output != null) {
            try {
                output.close();
            } catch (Exception ignored) {
            }
            outputFile = null;
        }
        doneLatch.countDown();
    }

    /**
     * Each resource field is cleared before its object is closed, so other threads see null
     * instead of a disposed object. Close errors are ignored. shutdownNow interrupts tasks still
     * running on either executor.
     */
    public void release() {
        RandomAccessFile output = outputFile;
        if (output != null) {
            try {
                output.close();
            } catch (Exception ignored) {
            }
            outputFile = null;
        }
        DataChannel channel = this.dataChannel;
        this.dataChannel = null;
        if (channel != null) {
            try {
                channel.unregisterObserver();
                channel.close();
                channel.dispose();
            } catch (Exception ignored) {
            }
        }
        PeerConnection connection = this.peerConnection;
        this.peerConnection = null;
        if (connection != null) {
            try {
                connection.close();
                connection.dispose();
            } catch (Exception ignored) {
            }
        }
        receiveExecutor.shutdownNow();
        sendExecutor.shutdownNow();
    }
}
