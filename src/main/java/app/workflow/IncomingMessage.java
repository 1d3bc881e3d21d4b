package app.workflow;

import android.content.Intent;

/** A message delivered to this app, as the intent it came in. */
public final class IncomingMessage {

    public final Intent intent;

    public IncomingMessage(Intent intent) {
        this.intent = intent;
    }
}
