package com.dw.communication;

/**
 * Where the direct (website) update flow stands: a check is pending, the download started or is
 * in progress, the update is ready to install, the prompt may be shown, or its dialog is open.
 */
public final class DirectUpdateState {
    public boolean pending;
    public boolean started;
    public boolean downloadInProgress;
    public boolean ready;
    public boolean promptAllowed;
    public boolean dialogOpen;
    /** Cleared when the update flow switches path or activity. */
    public boolean checkRequested;
    public boolean promptShown;
    public boolean promptDismissed;
    public boolean prompting;
}
