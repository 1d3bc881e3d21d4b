/*
 * Runnable that starts the target DialogTask when kind is 0 and stops it for any other kind,
 * through DialogTask's static start and stop methods.
 */
package app.constraints;

public final class CommandRunnable implements Runnable {
    public final int kind;
    public final DialogTask target;

    public CommandRunnable(DialogTask sessionTracker, int index) {


        kind = index;
        target = sessionTracker;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DialogTask.start(target);
                break;
            default:
                DialogTask.stop(target);
                break;
        }
    }
}
