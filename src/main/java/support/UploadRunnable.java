package support;

import com.dw.communication.DigestedPayload;
import com.dw.communication.FormEvidenceAttacher;
import com.dw.communication.QuestionView;

import java.util.List;

import org.json.JSONObject;

/**
 * Runs on the UI thread after one evidence file was uploaded (kind 2). The uploading flag is
 * cleared first. While the form is still open, the uploaded attachment joins the question's
 * attachments and the next pending file of the question is uploaded; once none is left the status
 * is cleared. A closed form clears the payload's key and all attacher state instead.
 */
public final class UploadRunnable implements Runnable {

    public final FormEvidenceAttacher attacher;
    public final DigestedPayload payload;
    public final List<DigestedPayload> pending;
    public final QuestionView question;
    public final JSONObject attachment;
    public final int kind;

    public UploadRunnable(FormEvidenceAttacher attacher, DigestedPayload payload, List<DigestedPayload> pending, QuestionView question, JSONObject attachment, int kind) {
        this.attacher = attacher;
        this.payload = payload;
        this.pending = pending;
        this.question = question;
        this.attachment = attachment;
        this.kind = kind;
    }

    @Override
    public void run() {
        attacher.uploading = false;
        if (!attacher.uploader.isOpen()) {
            payload.clearKey();
            attacher.clearAll();
            return;
        }
        pending.remove(payload);
        question.attachments.put(attachment);
        question.renderAttachments();
        if (pending.isEmpty()) {
            attacher.filesByTarget.remove(question);
            question.setStatus(null, false, false);
        } else {
            attacher.upload(question);
        }
    }
}
