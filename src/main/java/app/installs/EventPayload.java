package app.installs;

import webview.WebViewAdapter;

/** The details of a logged event. */
public final class EventPayload {

    public final WebViewAdapter details;

    public EventPayload(WebViewAdapter details) {
        this.details = details;
    }
}
