package oblanex.session;

import app.remote.Frame;

/** Runs a frame of work synchronously and gives its answer. */
public interface CancelListener2 {
    Object runSync(Frame frame);
}
