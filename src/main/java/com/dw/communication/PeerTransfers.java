/*
 * Downloads a translation model, neural voice or language pack from a peer over the internet, and
 * checks offered packs against the built-in catalog. startPeerDownload needs a usable signed-in
 * session. It verifies the offered pack, asks the relay for a transfer under this device's id, and
 * hands control to a TransferSession receiver. Any exception becomes a failed TextFlags.
 * verifySourceInstalled checks that a pack is known to the catalog and still installed here.
 * sha256Hex hashes a file as lowercase hex, and sleepAtLeast sleeps while keeping interrupts
 * visible.
 */
package com.dw.communication;

import android.content.Context;

import app.bridge.MultiHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

import org.webrtc.PeerConnectionFactory;

public abstract class PeerTransfers {
    public static PeerConnectionFactory factory;
    public static final Object LOCK = new Object();

    public static TextFlags startPeerDownload(Context context,
                                           LanguagePackManager packManager,
                                           ModelManager modelManager,
                                           BackupTask voiceManager,
                                           PeerModelInfo source,
                                           ProgressListener3 listener,
                                           boolean moveSource) {
        // Without a usable session the call returns a failure result at once, and no transfer is
        // requested.
        Session session = new AccountStore(context).loadSession();
        MultiHandler requestRelay = new MultiHandler(context);
        if (!requestRelay.hasUsableSession(session)) {
            return new TextFlags(1, "Sign in to use internet peer download. Direct download is still available.", false, false);
        }
        try {
            // Verification runs before the relay request, so an untrusted pack fails with its
            // SecurityException message and is never requested.
            verifyTrustedPeerPack(modelManager, voiceManager, source);
            String installationId = LanguagePackPeerService.getDeviceId(context);
            TransferRequest2 transfer = requestRelay.requestModelTransfer(source, installationId, session);
            return new TransferSession(context, requestRelay, session, transfer, installationId,
                    false, packManager, modelManager, voiceManager, source, listener, moveSource).runReceiver();
        } catch (Exception error) {
            // Every failure, including the SecurityExceptions from verification, is reported in
            // the same shape as the sign-in case. The message is the exception's trimmed message,
            // or the fallback text when it has none.
            return new TextFlags(1, messageOr(error, "Internet peer transfer could not start."), false, false);
        }
    }

    public static void sleepAtLeast(long milliseconds) {
        try {
            // Clamps to at least 1 ms, so a zero or negative value still sleeps briefly.
            Thread.sleep(Math.max(1L, milliseconds));
        } catch (InterruptedException error) {
            // Restores the interrupt flag that the sleep cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void verifyTrustedPeerPack(
            ModelManager modelManager,
            BackupTask voiceManager,
            PeerModelInfo source) {
        String kind = source.kind;
        ArrayList files = source.files;
        long sizeBytes = source.sizeBytes;
        String version = source.modelId;
        String oid = source.peerKey;
        // An empty peer key is rejected for every kind, before any kind-specific checks.
        if (oid.isEmpty()) {
            throw new SecurityException("The internet model source is invalid.");
        }
        if ("translation_model".equals(kind)) {
            ModelSpec model = ModelManager.findModel(version);
            // Total size and file count must match the catalog entry exactly. For example, a
            // catalog model of 3 files and 120,000,000 bytes rejects an offer listing 2 files or
            // 119,999,999 bytes.
            if (model == null || model.totalBytes != sizeBytes || model.files.size() != files.size()) {
                throw new SecurityException("The peer translation model is not in the trusted DW catalog.");
            }
            // Each catalog file must appear in the offer by name with the same size and SHA-256
            // string. equals compares case-sensitively, so the hex case must match too.
            for (java.util.Iterator<CallRequest> expectedIterator = model.files.iterator(); expectedIterator.hasNext(); ) {
                CallRequest expected = expectedIterator.next();
                ModelFileInfo actual = findFileByName(source, expected.fileName);
                if (actual == null || actual.sizeBytes != expected.sizeBytes || !actual.sha256.equals(expected.sha256Hex)) {
                    throw new SecurityException("The peer translation model checksum is not trusted.");
                }
            }
        } else if ("voice_pack".equals(kind)) {
            ModelPack voice = BackupTask.findVoice(version);
            if (voice == null || voice.totalSize() != sizeBytes || voice.files().size() != files.size()) {
                throw new SecurityException("The peer neural voice is not in the trusted DW catalog.");
            }
            for (java.util.Iterator<VoiceFile> expectedIterator = voice.files().iterator(); expectedIterator.hasNext(); ) {
                VoiceFile expected = expectedIterator.next();
                ModelFileInfo actual = findFileByName(source, expected.name);
                if (actual == null || actual.sizeBytes != expected.size || !actual.sha256.equals(expected.sha256)) {
                    throw new SecurityException("The peer neural voice is not in the trusted DW catalog.");
                }
            }
        } else if (files.size() != 1 || !"pack.dwpack".equals(((ModelFileInfo) files.get(0)).fileName)) {
            throw new SecurityException("The peer language pack format is invalid.");
        }
    }

    public static void verifySourceInstalled(
            LanguagePackManager packManager,
            ModelManager modelManager,
            BackupTask voiceManager,
            PeerModelInfo source) {
        String kind = source.kind;
        ArrayList files = source.files;
        long sizeBytes = source.sizeBytes;
        String version = source.modelId;
        if ("translation_model".equals(kind)) {
            ModelSpec model = ModelManager.findModel(version);
            // Only the total size is compared against the catalog here.
            if (model == null || model.totalBytes != sizeBytes) {
                throw new SecurityException("Unknown source translation model.");
            }
        } else if ("voice_pack".equals(kind)) {
            ModelPack voice = BackupTask.findVoice(version);
            if (voice == null || voice.totalSize() != sizeBytes) {
                throw new SecurityException("Unknown source neural voice.");
            }
        } else if (files.size() != 1 || !"pack.dwpack".equals(((ModelFileInfo) files.get(0)).fileName)) {
            throw new SecurityException("Unknown source language pack.");
        }
        // Catalog mismatches throw SecurityException, while a known pack that is no longer
        // installed throws IllegalStateException.
        if ("translation_model".equals(kind)) {
            if (!modelManager.isInstalled(ModelManager.findModel(version))) {
                throw new IllegalStateException("The source translation model is no longer installed.");
            }
        }
        if ("voice_pack".equals(kind)) {
            if (!voiceManager.isInstalled(BackupTask.findVoice(version))) {
                throw new IllegalStateException("The source neural voice is no longer installed.");
            }
        }
        // Language packs are looked up by source.version together with modelId; a null result
        // means the pack is not installed.
        if ("language_pack".equals(kind)
                && packManager.findInstalled(source.version, version) == null) {
            throw new IllegalStateException("The source language pack is no longer installed.");
        }
    }

    public static ModelFileInfo findFileByName(
            PeerModelInfo source,
            String fileName) {
        // Returns the first file whose name matches exactly, or null when none does.
        ArrayList files = source.files;
        for (ModelFileInfo file : (ArrayList<ModelFileInfo>) files) {
            if (file.fileName.equals(fileName)) {
                return file;
            }
        }
        return null;
    }

    public static String messageOr(
            Exception error,
            String fallback) {
        String message = error.getMessage();
        // A null or blank message yields the fallback; otherwise the message is trimmed, so "
        // timeout " becomes "timeout".
        return message != null && !message.trim().isEmpty() ? message.trim() : fallback;
    }

    public static String sha256Hex(File file) {
        try {
            // Reads the file in 128 KiB chunks, so a large model file is never held in memory all
            // at once.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream inputStream =
                         new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[128 * 1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder builder = new StringBuilder(64);
            // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all.
            // b & 0xff stops negative bytes from being sign-extended.
            for (byte b : digest.digest()) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Throwable error) {
            // Any failure, such as an IOException or NoSuchAlgorithmException, is rethrown as-is
            // rather than wrapped.
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged
        // while the compiler treats the call as unchecked.
        throw (T) thrown;
    }
}
