/*
 * A click handler for buttons that manage the translation model and start calls; mode picks the
 * action and flag changes it. Modes 0 and 1 behave the same: with flag set they prompt to remove
 * the model, and otherwise they open one of two premium dialogs depending on whether the int4
 * model is installed. Mode 2 can also cancel a running preparation, or resume a partial download
 * from its saved source. Any other mode starts a call in the current chat: video when flag is
 * true, voice otherwise.
 */
package com.dw.communication;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.Locale;

public final class ModelActionClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final boolean flag;

    @Override
    public final void onClick(View view) {
        MainActivity statusIndex;
        switch (this.mode) {
            default:
                {
                    statusIndex = this.activity;
                    boolean flag = this.flag;
                    Conversation2 chat = statusIndex.currentChat;
                    if (chat != null) {
                        // The chat's id and title become the call target and label. With no
                        // current chat the click is ignored.
                        statusIndex.startCall(chat.id, flag ? "video" : "voice", chat.title, false);
                    }

                    return;
                }
            case 0:
                {
                    statusIndex = this.activity;
                    if (this.flag) {
                        boolean paused = MainActivity.previewsPaused;
                        statusIndex.promptRemoveModel();
                    } else if (!statusIndex.documentImporter.isInt4Installed()) {
                        statusIndex.showPremiumTranslationDialog();
                    } else {
                        statusIndex.showPremiumDialog();
                    }

                    return;
                }
            case 1:
                {
                    statusIndex = this.activity;
                    if (this.flag) {
                        boolean paused = MainActivity.previewsPaused;
                        statusIndex.promptRemoveModel();
                    } else if (!statusIndex.documentImporter.isInt4Installed()) {
                        statusIndex.showPremiumTranslationDialog();
                    } else {
                        statusIndex.showPremiumDialog();
                    }

                    return;
                }
            case 2:
                {
                    statusIndex = this.activity;
                    boolean flag = this.flag;
                    boolean paused = MainActivity.previewsPaused;
                    if (flag) {
                        statusIndex.promptRemoveModel();
                    } else if (statusIndex.documentImporter.preparing.get()) {
                        if (statusIndex.documentImporter.cancel()) {
                            statusIndex.actionButton2.setText(statusIndex.localize("Pausing"));
                            statusIndex.actionButton2.setEnabled(false);
                        }
                    } else if (statusIndex.documentImporter.isInt4Installed()) {
                        statusIndex.showTranslateDialog();
                    } else {
                        ModelSettings importer = statusIndex.documentImporter;
                        if (!importer.isInt4Installed()) {
                            int downloadProgress;
                            // Progress is 100 when the int8 model is installed. Otherwise it is
                            // computed by ModelSettings.percent from the partial file's length
                            // against a fixed total, and it is 0 when no partial file exists.
                            if (importer.isInt8Installed()) {
                                downloadProgress = 100;
                            } else {
                                File partial = new File(importer.int4ModelDir, "translategemma-4b-it-int4-multimodal.litertlm.partial");
                                downloadProgress = partial.isFile() ? ModelSettings.percent(partial.length(), 2757894128L) : 0;
                            }

                            // resume a partially downloaded model from its saved source
                            if (downloadProgress > 0) {
                                SharedPreferences prefs = statusIndex.documentImporter.prefs;
                                String scheme = "";
                                // Resuming needs a non-blank saved source_uri. With progress above
                                // 0 but no saved source, control falls through to the premium
                                // dialog.
                                if (!prefs.getString("source_uri", "").trim().isEmpty()) {
                                    ModelSettings resumer = statusIndex.documentImporter;
                                    TranslationProgressUpdater errorHandler = new TranslationProgressUpdater(statusIndex);
                                    String saved = resumer.prefs.getString("source_uri", "");
                                    Uri uri;
                                    // The saved value is read again and parsed; a blank or null
                                    // value leads to a failure report through the updater instead
                                    // of a dialog.
                                    if (saved != null && !saved.trim().isEmpty()) {
                                        uri = Uri.parse(saved);
                                    } else {
                                        uri = null;
                                    }

                                    if (uri == null) {
                                        resumer.notifyResult(errorHandler, false, "No saved premium model download was found.");
                                        return;
                                    }

                                    if (uri.getScheme() != null) {
                                        scheme = uri.getScheme().toLowerCase(Locale.US);
                                    }

                                    // http and https sources resume through startDownload. Any
                                    // other scheme, or no scheme at all (which leaves it empty),
                                    // goes through startImport with the URI. Lowercasing with
                                    // Locale.US means "HTTP" or "Https" are matched too.
                                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                                        resumer.startImport(uri, errorHandler);
                                        return;
                                    }

                                    resumer.startDownload(errorHandler);
                                    return;
                                }
                            }
                        }

                        // Reached when progress is 0, or when no source is saved.
                        statusIndex.showPremiumTranslationDialog();
                    }

                    return;
                }
        }
    }

    public ModelActionClickListener(MainActivity activity, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.flag = flag;
    }
}
