/*
 * Receives the image URI picked for a question. If that question's view is still attached to a
 * window, it marks the view changed, disables the upload button, clears the image label and starts
 * a named background thread running WorkerTask mode 3 with the uploader.
 */
package com.dw.communication;

import android.net.Uri;
import android.view.View;
import android.widget.Button;

import async.WorkerTask;

import java.util.function.Consumer;

public final class ImageUploadConsumer implements Consumer {
    public final QuestionExtrasView questionView;
    public final Button button;
    public final MainActivity activity;
    public final StringTranslateFunction uploader;

    public ImageUploadConsumer(QuestionExtrasView questionView, Button button, MainActivity activity, StringTranslateFunction uploader) {
        this.questionView = questionView;
        this.button = button;
        this.activity = activity;
        this.uploader = uploader;
    }

    @Override
    public final void accept(Object obj) {
        Uri uri = (Uri) obj;

        QuestionExtrasView questionView = this.questionView;
        // If the view is no longer attached, the URI is ignored and nothing else changes.
        if (questionView.isAttachedToWindow()) {
            questionView.hasChanges = true;
            Button button = this.button;
            button.setEnabled(false);
            questionView.imageLabel.setText("");
            new Thread(new WorkerTask(questionView, activity, uri, button, uploader, 3), "eagle-question-image").start();
        }
    }
}
