/*
 * Receives a finished text result and publishes it: when session2 is enabled and the active
 * session is signed in, a new thread runs PublishTask with the result, key bytes, channel and UI
 * views; otherwise the input is cleared, the send button is re-enabled, a toast is shown and
 * onDone runs.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class PublishCallbackHandler implements TextResultListener {
    public final MainActivity activity;
    public final EditText statusInput;
    public final Button sendButton;
    public final DialogDismisser onDone;
    public final byte[] keyBytes;
    public final String channel;

    public final LinearLayout container;

    public PublishCallbackHandler(MainActivity activity, EditText statusInput, Button sendButton, DialogDismisser onDone, byte[] keyBytes, String channel, LinearLayout container) {
        this.activity = activity;
        this.statusInput = statusInput;
        this.sendButton = sendButton;
        this.onDone = onDone;
        this.keyBytes = keyBytes;
        this.channel = channel;
        this.container = container;
    }

    @Override
    public final void onTextReady(String result, String method, boolean isTranslated) {
        Session session = activity.activeSession;
        boolean enabled = activity.session2.isEnabled();
        // Only result is used; method and isTranslated do not change which path runs.
        if (enabled && session != null && session.signedIn)
            new Thread(new PublishTask(activity, keyBytes, session, sendButton, channel, result, statusInput, container, onDone)).start();
        else {
            statusInput.setText("");
            sendButton.setEnabled(true);
            Toast.makeText(activity, "Status published locally.", Toast.LENGTH_SHORT).show();
            onDone.run();
        }
    }
}
