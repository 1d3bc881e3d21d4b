package metrics;

import shared.Dispatcher;

/** The options part of a download event: the dispatcher holding the model's details. */
public final class DownloadOptions {

    public final Dispatcher dispatcher;

    public DownloadOptions(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
