/*
 * Runs one of two jobs for a voice model manager, chosen by the constructor used. Mode 0 runs the
 * DeferredUiTask2 held as the target of the manager's listener, when a listener is set. Mode 1
 * downloads two model files into the work directory, installs them and reports each stage through
 * the manager's status, progress and publishState.
 */
package com.dw.communication;

import java.io.File;

public final class StateUpdateTask implements Runnable {
    public final int mode;
    public final VoiceModelManager2 downloader;

    public StateUpdateTask(VoiceModelManager2 downloader) {
        this.mode = 1;
        this.downloader = downloader;
    }

    public StateUpdateTask(VoiceModelManager2 downloader, ProgressState signal) {
        this.mode = 0;
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    CallbackDispatcher callback = this.downloader.listener;
                    if (callback != null) {
                        DeferredUiTask2 task = (DeferredUiTask2) callback.target;
                        boolean paused = MainActivity.previewsPaused;
                        task.run();
                    }
                    return;
                }
            default:
                {
                    VoiceModelManager2 manager = this.downloader;
                    try {
                        VoiceModelManager2.ensureDirectory(manager.modelsDir);
                        VoiceModelManager2.ensureDirectory(manager.workDir);
                        File archive = new File(manager.workDir, "zipvoice.tar.bz2");
                        File vocoder = new File(manager.workDir, "vocos_24khz.onnx");
                        // The last argument of the second call equals the size passed for the
                        // first file, while the first call passes 0.
                        manager.downloadFile("https://github.com/k2-fsa/sherpa-onnx/releases/download/tts-models/sherpa-onnx-zipvoice-distill-int8-zh-en-emilia.tar.bz2",
                                archive, 109162785L, "77219c8b40f4ee8d73a7f902305ff6c1128ef9b54461c41b4ca6ed890b6c2803",
                                0L);
                        manager.downloadFile("https://github.com/k2-fsa/sherpa-onnx/releases/download/vocoder-models/vocos_24khz.onnx",
                                vocoder, 54157409L, "bcb3b970e384161c4d634f0bb9e999ff1c471b34c9bc0b1049a5014065ed3cc0",
                                109162785L);
                        // Cancellation is checked once both downloads have returned, before
                        // progress 98 is published and installation begins.
                        manager.checkCancelled();
                        manager.status = "Preparing voice on this phone";
                        manager.progress = 98;
                        manager.publishState();
                        manager.installModel(archive, vocoder);
                        // The downloads are removed only after installModel returns, so an
                        // interrupted install can start again from them.
                        VoiceModelManager2.deleteRecursive(manager.workDir);
                        manager.status = "Ready on this phone";
                    } catch (ProcessingException2 e) {
                        manager.status = "Paused - progress saved";
                    } catch (Exception e) {
                        // Failures while a cancel is requested or after close also read as a
                        // pause; otherwise the exception message is shown, or a fixed text when it
                        // has none.
                        if (!manager.cancelRequested.get() && !manager.closed) {
                            String message;
                            if (e.getMessage() == null) {
                                message = "Download could not finish";
                            } else {
                                message = e.getMessage();
                            }
                            // Messages are cut to 100 characters, so a 150-character message keeps
                            // only its first 100.
                            manager.status = message.length() > 100 ? message.substring(0, 100) : message;
                        } else {
                            manager.status = "Paused - progress saved";
                        }
                    } finally {
                        // Runs on every outcome, so the connection and downloading flag are
                        // always cleared and the final state is published.
                        manager.connection = null;
                        manager.downloading = false;
                        manager.publishState();
                    }
                    return;
                }
        }
    }
}
