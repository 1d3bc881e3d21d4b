/*
 * Runnable that forwards one action on a question view to its listener, always cast to
 * FormEvidenceAttacher. Kinds 0 and 1 attach evidence with the flag false or true, and kind 2
 * uploads. Any other kind drops the files queued for that question.
 */
package com.dw.communication;

import java.util.List;

public final class ListenerNotifier implements Runnable {
    public final int kind;
    public final QuestionView item;
    public final EmptyMarker listener;

    public ListenerNotifier(QuestionView item, EmptyMarker listener, int kind) {
        this.kind = kind;
        this.item = item;
        this.listener = listener;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                QuestionView item = this.item;
                ((FormEvidenceAttacher) listener).attach(item, false);
                break;
            }
            case 1: {
                QuestionView item = this.item;
                ((FormEvidenceAttacher) listener).attach(item, true);
                break;
            }
            case 2: {
                QuestionView item = this.item;
                ((FormEvidenceAttacher) listener).upload(item);
                break;
            }
            default: {
                QuestionView item = this.item;
                FormEvidenceAttacher attacher = (FormEvidenceAttacher) listener;
                // Queued files are dropped only while the uploader is open and no upload is
                // running; otherwise nothing changes, the status included.
                if (!attacher.uploader.isOpen() || attacher.uploading) break;
                // Because the entry is removed, a repeat run finds null, skips clearing keys and
                // only resets the status.
                List<DigestedPayload> files = (List<DigestedPayload>) attacher.filesByTarget.remove(item);
                if (files != null) for (DigestedPayload file : files) file.clearKey();
                item.setStatus("", false, false);
                break;
            }
        }
    }
}
