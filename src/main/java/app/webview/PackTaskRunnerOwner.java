package app.webview;

import oblanex.session.PackException;
import oblanex.session.PackTaskResult;

/** Receives the outcome of loading a set of packs. */
public interface PackTaskRunnerOwner {
    void succeed(PackTaskResult result);

    void fail(PackException failure);
}
