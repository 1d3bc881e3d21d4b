/*
 * Holds what a constraints command needs: the start id, the lock passed in, and a
 * WorkConstraintsTracker built from the dispatcher's manager trackers at construction. All three
 * fields are final and are set once in the constructor.
 */
package app.constraints;

import android.content.Context;

import work.Logger;
import work.RequestLock;

import config.TrackerConfig;

import tracking.WorkConstraintsTracker;

public final class ConstraintsCommandHandler {
    public static final String TAG = Logger.createTag("ConstraintsCmdHandler");
    public final int startId;
    public final WorkConstraintsTracker constraintsTracker;
    public final RequestLock processor;

    public ConstraintsCommandHandler(Context context, RequestLock runOnUiThread, int reason, CommandDispatcher workflowClient) {
        processor = runOnUiThread;
        startId = reason;
        TrackerConfig tracker = workflowClient.manager.trackers;

        constraintsTracker = new WorkConstraintsTracker(tracker);
    }
}
