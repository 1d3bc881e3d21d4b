package com.dw.communication;

/**
 * Which in-app update prompts were shown in the current cycle, so each is offered once: the update
 * prompt (kinds 2 and 3), the restart prompt (kind 4) and the resume prompt (kind 5). Prompts are
 * enabled from the start.
 */
public final class PromptHistory {
    public boolean enabled = true;
    public boolean updateShown;
    public boolean restartShown;
    public boolean resumeShown;
    /**
     * Set once an update check has been requested for the attached activity (UpdateCoordinator),
     * so later launches only re-check when nothing is pending or running.
     */
    public boolean cancelled;
    /** The update flow reached its final stage (10) in this cycle. */
    public boolean done;

    public final void markShown(int kind) {
        if (kind == 2 || kind == 3) updateShown = true;
        else if (kind == 4) restartShown = true;
        else if (kind == 5) resumeShown = true;
    }
}
