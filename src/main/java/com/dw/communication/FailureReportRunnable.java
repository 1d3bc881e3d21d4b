/*
 * Applies an evidence upload failure on the UI side. Both phases clear the uploading flag and,
 * while the uploader is open, show the exception message as a status on the question view. Phase 0
 * stops there. Any other phase first revokes the current photo and, if the uploader has closed,
 * clears all attached state.
 */
package com.dw.communication;

public final class FailureReportRunnable implements Runnable {
    public final int phase;
    public final FormEvidenceAttacher owner;
    public final QuestionView view;
    public final Exception error;

    public FailureReportRunnable(FormEvidenceAttacher owner, QuestionView view, Exception error, int phase) {
        this.phase = phase;
        this.owner = owner;
        this.view = view;
        this.error = error;
    }

    @Override
    public final void run() {
        int phase = this.phase;
        Throwable failure = this.error;
        QuestionView questionView = this.view;
        FormEvidenceAttacher connection = this.owner;
        switch (phase) {
            case 0:
                connection.uploading = false;
                if (connection.uploader.isOpen()) {
                    questionView.setStatus(failure.getMessage(), false, false);
                    return;
                }
                return;
            default:
                connection.revokeCurrentPhoto();
                connection.uploading = false;
                if (connection.uploader.isOpen()) {
                    questionView.setStatus(failure.getMessage(), false, false);
                    return;
                } else {
                    connection.clearAll();
                    return;
                }
        }
    }
}
