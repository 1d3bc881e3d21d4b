/*
 * Prepares on-device speech recognition for call subtitles in two steps. Phase 0 downloads the
 * voice model if it is missing, creates the recognizer, and posts phase 1 to the owner's handler;
 * errors are posted as PageTask messages instead. Phase 1 attaches the session's listener to
 * CallService. Both phases stop as soon as isSuperseded reports that this call id and session are
 * no longer current.
 */
package com.dw.communication;

import android.content.Context;
import android.os.Handler;

import com.k2fsa.sherpa.onnx.OfflineRecognizer;

public final class SubtitleModelLoaderTask implements Runnable {
    public final int phase;
    public final WorkExecutorHolder service;
    public final int callId;
    public final SignatureMark request;

    public SubtitleModelLoaderTask(WorkExecutorHolder service, int callId, SignatureMark request, int phase) {
        this.phase = phase;
        this.service = service;
        this.callId = callId;
        this.request = request;
    }

    @Override
    public final void run() {
        int phase = this.phase;
        WorkExecutorHolder owner = this.service;
        int callId = this.callId;
        SignatureMark session = this.request;
        switch (phase) {
            case 0:
                if (owner.isSuperseded(callId, session)) {
                    return;
                }
                Handler handler = (Handler) owner.handler;
                try {
                    if (!VoiceModelManager.isModelInstalled((Context) owner.context)) {
                        // The download notice is posted first, and then the download starts for
                        // this call id.
                        handler.post(new PageTask(owner, callId, session, "Downloading the on-device voice model (104 MB) for call subtitles. Your call continues.", 2));
                        owner.startDownload(callId);
                        // Supersession is checked again after the download, since the call may
                        // have moved on in the meantime.
                        if (owner.isSuperseded(callId, session)) {
                            return;
                        }
                    }
                    owner.recognizer = owner.createRecognizer();
                    // If the call was superseded during creation, the new recognizer is detached
                    // from the owner and released here, with release errors ignored, so no unused
                    // recognizer stays held.
                    if (owner.isSuperseded(callId, session)) {
                        WorkExecutorHolder releaseService = owner;
                        OfflineRecognizer releaseRecognizer = (OfflineRecognizer) releaseService.recognizer;
                        releaseService.recognizer = null;
                        if (releaseRecognizer != null) {
                            try {
                                releaseRecognizer.release();
                                return;
                            } catch (RuntimeException unused) {
                                return;
                            }
                        }
                        return;
                    }
                    handler.post(new SubtitleModelLoaderTask(owner, callId, session, 1));
                    return;
                } catch (UnsatisfiedLinkError | ExceptionInInitializerError e) {
                    handler.post(new PageTask(owner, callId, session, "On-device voice recognition couldn't load on this phone.", 1));
                    return;
                } catch (Exception e2) {
                    String message = e2.getMessage();
                    // A blank or missing message falls back to the generic model notice.
                    if (message == null || message.trim().isEmpty()) {
                        message = "Call subtitles need the on-device voice model (104 MB). Your call continues.";
                    }
                    handler.post(new PageTask(owner, callId, session, message, 1));
                    return;
                }
            default:
                if (owner.isSuperseded(callId, session)) {
                    return;
                }
                CallService service = (CallService) session.owner;
                // Beyond the supersession check, the call service must still be open, on the same
                // generation and holding the same listener; otherwise the update is skipped.
                if (service.closed || session.generation != service.sessionId || service.listener != session.listener) {
                    return;
                }
                service.updateListenerState(session.listener);
                return;
        }
    }
}
