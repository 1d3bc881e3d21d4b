/*
 * Runs one of thirteen jobs picked by mode, casting the target and payload slots to the types that
 * mode expects. The jobs cover mini-app WebView events, view removal and printing, translation
 * timeouts and status callbacks, a resumable model download, and WebRTC signalling. Mode 10 builds
 * a session description and queues a mode-11 task on the transfer session's send executor; that
 * task sends it as an offer or an answer. Any mode above 11 sends an ICE candidate. Mode 5 streams
 * a large file in ranged requests, with retries, cancellation checks and progress reports.
 */
package com.dw.communication;

import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

public final class MultiActionTask implements Runnable {

    public final Object target;

    public final Object payload;

    public final int mode;

    /**
     * Nothing ties the mode to the slot types, so a mismatch throws ClassCastException in run.
     */
    public MultiActionTask(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {

        switch (mode) {

            case 0: {

                MiniAppActivity activity = (MiniAppActivity) target;
                JSONObject event = (JSONObject) payload;
                // The event JSON is quoted into a JavaScript string literal so that quotes or
                // newlines in it cannot break the script. The page hook is called only if the page
                // defines it.
                if (activity.webView != null && event != null) {
                    String encoded = JSONObject.quote(event.toString());
                    activity.webView.evaluateJavascript(
                        "window.EagleMiniAppNativeEvent&&window.EagleMiniAppNativeEvent(" + encoded + ");",
                        null
                    );
                }
                break;
            }

            case 1: {

                MiniAppActivity activity = (MiniAppActivity) target;
                View view = (View) payload;
                // A null root layout makes this a no-op.
                if (activity.rootLayout != null) {
                    activity.rootLayout.removeView(view);
                }
                break;
            }

            default: {

                PrintManager manager;
                switch (mode) {
                    case 2: {
                        MiniAppActivity activity = (MiniAppActivity) target;
                        String jobName = (String) payload;
                        // Printing is skipped once the page view is gone or the activity is
                        // destroyed. A missing print service shows a short toast instead.
                        if (activity.webView == null || activity.destroyed) {
                            return;
                        }
                        manager = (PrintManager) activity.getSystemService("print");
                        if (manager == null) {
                            Toast.makeText(
                                activity,
                                "Printing is unavailable on this device.",
                                0
                            ).show();
                            return;
                        }
                        // The job name is also passed to the WebView's print adapter, and the job
                        // uses default print attributes.
                        manager.print(jobName, activity.webView.createPrintDocumentAdapter(jobName),
                                new PrintAttributes.Builder().build());
                        break;
                    }
                    // Timeout path: fails the request with an empty second argument and a fixed
                    // timeout message.
                    case 3: {
                        ((TranslationManager) target).failRequest((TranslationRequest) payload, "", "On-device model timed out.");
                        break;
                    }
                    case 4: {
                        VoiceModelDownloader activity = (VoiceModelDownloader) target;
                        ResultCallback callback = (ResultCallback) payload;
                        // Hands the downloader's current state to the callback.
                        callback.onResult(activity.currentState());
                        break;
                    }
                    case 5: {
                        ModelSettings manager2 = (ModelSettings) target;
                        TranslationProgressUpdater listener = (TranslationProgressUpdater) payload;
                        try {
                            // Failing to create the folder throws, and the catch below passes that
                            // message to notifyResult.
                            if (!manager2.int4ModelDir.exists() && !manager2.int4ModelDir.mkdirs()) {
                                throw new IllegalStateException("The premium model folder could not be created.");
                            }
                            // Bytes go to a .partial file that is kept between runs; this is what
                            // lets a paused download resume from its saved length.
                            File createdTempFile = new File(manager2.int4ModelDir, "translategemma-4b-it-int4-multimodal.litertlm.partial");
                            // 2757894128 bytes is the full size of the model file
                            if (createdTempFile.isFile() && createdTempFile.length() > 2757894128L && !createdTempFile.delete()) {
                                throw new IllegalStateException("An invalid partial model could not be replaced.");
                            }
                            // Resume point: a partial file of 1,000,000 bytes starts downloaded at
                            // 1,000,000 and opens the stream in append mode. A missing or empty
                            // file starts at 0 and truncates.
                            long alreadyDownloaded = createdTempFile.isFile() ? createdTempFile.length() : 0L;
                            // The rest of the download plus 512 MB of headroom must be free
                            long spaceNeeded = Math.max(0L, 2757894128L - alreadyDownloaded) + 536870912L;
                            // Worked example: with nothing downloaded, 2,757,894,128 + 536,870,912
                            // = 3,294,765,040 bytes are needed. Divided by 1,073,741,824, that is
                            // shown as "3.1 GB".
                            if (manager2.getAvailableBytes2() < spaceNeeded) {
                                throw new IllegalStateException(
                                    "Free at least " + String.format(Locale.US, "%.1f GB", spaceNeeded / 1.073741824E9d) + " before downloading this model."
                                );
                            }
                            // A 256 KB buffer is reused for every read of the download.
                            byte[] buffer2 = new byte[262144];
                            long downloaded = alreadyDownloaded;
                            // Starting at -1 makes sure the first computed percentage is always
                            // reported.
                            int percentComplete = -1;
                            try (FileOutputStream output = new FileOutputStream(createdTempFile, alreadyDownloaded > 0L)) {
                                while (downloaded < 2757894128L) {
                                    // Cancellation is checked before each range and before each
                                    // read, so a pause takes effect within one buffer.
                                    manager2.throwIfCancelled();
                                    // Each request asks for a range of at most 8 MB
                                    long rangeEndInclusive = Math.min(2757894127L, downloaded + 8388607L);
                                    // The retry count is kept per range and resets when the next
                                    // range starts. Example: from 0 the first range is 0 to
                                    // 8,388,607, and the last range ends at 2,757,894,127.
                                    int retryCount = 0;
                                    // A retry asks again from the current downloaded offset, not
                                    // from the range start, so bytes already written are not
                                    // fetched twice.
                                    while (downloaded <= rangeEndInclusive) {
                                        HttpURLConnection connection = null;
                                        try {
                                            connection = ModelSettings.openDownloadConnection(downloaded, rangeEndInclusive);
                                            int responseCode = connection.getResponseCode();
                                            // Only a 206 partial response is accepted; a full-body
                                            // response would not begin at the resume offset.
                                            if (responseCode != 206) {
                                                throw new IllegalStateException("The model server did not accept a resumable range (HTTP " + responseCode + ").");
                                            }
                                            String contentRange = connection.getHeaderField("Content-Range");
                                            // The Content-Range header must begin at the requested
                                            // offset, compared case-insensitively, for example
                                            // "bytes 8388608-" for the second range. The end and
                                            // total in the header are not checked.
                                            String expectedPrefix = "bytes " + downloaded + "-";
                                            if (contentRange == null || !contentRange.toLowerCase(Locale.US).startsWith(expectedPrefix.toLowerCase(Locale.US))) {
                                                throw new IllegalStateException("The model server returned an unexpected byte range.");
                                            }
                                            // The open stream is stored on the manager while the
                                            // range is being read, and both finally blocks clear
                                            // it again.
                                            InputStream input = manager2.currentStream = connection.getInputStream();
                                            try {
                                                try (BufferedInputStream inputStream = new BufferedInputStream(input)) {
                                                    while (downloaded <= rangeEndInclusive) {
                                                        manager2.throwIfCancelled();
                                                        // Each read asks for at most the buffer size and
                                                        // never past the range end; with 10 bytes left in
                                                        // the range, it reads at most 10.
                                                        int read = inputStream.read(buffer2, 0, (int) Math.min(262144, rangeEndInclusive - downloaded + 1L));
                                                        // An end of stream before the range is complete
                                                        // becomes an exception, which takes the retry path
                                                        // below.
                                                        if (read < 0) {
                                                            throw new IllegalStateException("The model server ended a byte range early.");
                                                        }
                                                        if (read == 0) {
                                                            continue;
                                                        }
                                                        output.write(buffer2, 0, read);
                                                        downloaded += read;
                                                        // Progress is scaled by 94/100 and capped at 94: a
                                                        // percent of 50 reports 47.
                                                        int newPercent = Math.min(94, ModelSettings.percent(downloaded, 2757894128L) * 94 / 100);
                                                        // Progress is reported only when the scaled value
                                                        // changes, so the download reports each value from 0
                                                        // to 94 at most once.
                                                        if (newPercent != percentComplete) {
                                                            percentComplete = newPercent;
                                                            manager2.notifyProgress(listener, newPercent, "Downloading premium translation");
                                                        }
                                                    }
                                                }
                                            } finally {
                                                manager2.currentStream = null;
                                            }
                                        } catch (Exception requestException) {
                                            // Closing, cancellation or a CommunicationException2
                                            // is rethrown at once. Any other failure retries the
                                            // same range up to 6 times.
                                            if (manager2.closed || manager2.cancelled.get() || (requestException instanceof CommunicationException2)) {
                                                throw requestException;
                                            }
                                            retryCount++;
                                            if (retryCount > 6) {
                                                throw requestException;
                                            }
                                            manager2.notifyProgress(
                                                listener,
                                                Math.min(94, ModelSettings.percent(downloaded, 2757894128L) * 94 / 100),
                                                "Reconnecting premium model download"
                                            );
                                            // The wait is 750 ms times the retry number: 750 ms
                                            // after the first failure and 4,500 ms after the
                                            // sixth.
                                            Thread.sleep(Math.min(8000L, retryCount * 750L));
                                        } finally {
                                            manager2.currentStream = null;
                                            if (connection != null) {
                                                connection.disconnect();
                                            }
                                        }
                                    }
                                }
                                // Forces the written bytes to storage before the length check and
                                // before verification reads the file.
                                output.getFD().sync();
                                if (downloaded != 2757894128L) {
                                    throw new IllegalStateException("The official model download is incomplete.");
                                }
                            }
                            // Reached only when exactly the full size was written and
                            // try-with-resources has closed the file.
                            manager2.verifyAndActivateInt4(listener);
                        } catch (Exception failure) {
                            // A cancellation is reported as a pause, because the partial file is
                            // kept. Other failures report their trimmed message, or a generic one
                            // when the message is blank. Every failure reports false.
                            boolean cancelled = manager2.cancelled.get();
                            String resultMessage;
                            if (cancelled) {
                                resultMessage = "Download paused. Progress is saved.";
                            } else {
                                String failureMessage = failure.getMessage();
                                if (failureMessage != null && !failureMessage.trim().isEmpty()) {
                                    resultMessage = failureMessage.trim();
                                } else {
                                    resultMessage = "The premium model could not be downloaded.";
                                }
                            }

                            manager2.notifyResult(listener, false, resultMessage);
                        } finally {
                            // Whatever the outcome, the stream, the cancel flag and the preparing
                            // flag are reset, so the next call starts with cleared flags.
                            manager2.currentStream = null;
                            manager2.cancelled.set(false);
                            manager2.preparing.set(false);
                        }
                        return;
                    }
                    case 6: {
                        AtomicBoolean stopped = (AtomicBoolean) target;
                        TranslationResultListener stopListener = (TranslationResultListener) payload;
                        // compareAndSet sends the time-limit message at most once, and not at all
                        // if another path set the flag first.
                        if (stopped.compareAndSet(false, true)) {
                            stopListener.onTextReady("", "Live translation reached its 4.5 second limit.", false);
                        }
                        break;
                    }
                    case 7: {
                        AtomicBoolean preparing = (AtomicBoolean) target;
                        ClosableProgressListener resultListener = (ClosableProgressListener) payload;
                        // The flag is set even when the listener is null. The message goes out
                        // only if this task set the flag first and a listener exists.
                        if (preparing.compareAndSet(false, true) && resultListener != null) {
                            resultListener.onResult("Translation languages are still preparing in the background.", false);
                        }
                        break;
                    }
                    case 8: {
                        ((java.util.function.Consumer) target).accept((String[]) payload);
                        break;
                    }
                    // Hands the recorded samples to the provider with an empty second argument.
                    case 9: {
                        ((ComponentProvider) target).onRecordingFinished((short[]) payload, "");
                        break;
                    }
                    case 10: {
                        ResultHandler observer = (ResultHandler) target;
                        SessionDescription sessionDescription = (SessionDescription) payload;
                        // The description is built here but sent by a mode-11 task on the transfer
                        // session's send executor, not on this callback's thread.
                        JSONObject description = new JSONObject();
                        try {
                            description.put("sdp", sessionDescription.description);
                        } catch (Exception e) {
                            // The signal is still sent without the description
                        }
                        ((TransferSession) observer.owner).sendExecutor.execute(new MultiActionTask(observer, description, 11));
                        break;
                    }
                    case 11: {
                        ResultHandler observer = (ResultHandler) target;
                        JSONObject description = (JSONObject) payload;
                        // The observer's flag picks the signal type: true sends an answer and
                        // false an offer.
                        TransferSession.sendSignal((TransferSession) observer.owner, observer.flag ? "answer" : "offer", description);
                        break;
                    }
                    default: {
                        PeerObserver observer = (PeerObserver) target;
                        JSONObject candidate = (JSONObject) payload;
                        // Every mode above 11 ends here and sends the candidate as an "ice" signal
                        // on the observer's session.
                        TransferSession.sendSignal(observer.session, "ice", candidate);
                        break;
                    }
                }
            }
        }
    }
}
