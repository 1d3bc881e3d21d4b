/*
 * Defers one call on a DialogPresenter as a Runnable. Action 0 loads the record for the stored
 * string, and any other action opens it as an occurrence.
 */
package com.dw.communication;

public final class DeferredActionRunnable2 implements Runnable {
    public final DialogPresenter owner;

    public final String argument;

    public final int action;

    public DeferredActionRunnable2(DialogPresenter owner, String callsign, int action) {
        this.action = action;
        this.owner = owner;
        this.argument = callsign;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                final DialogPresenter dialogue = owner;
                dialogue.loadRecord(argument);
                return;
            default:
                final DialogPresenter dialog = owner;
                // The flag is set before openOccurrence runs, so that call already sees
                // hasOccurrence as true.
                dialog.hasOccurrence = true;
                dialog.openOccurrence(argument);
                break;
        }
    }
}
