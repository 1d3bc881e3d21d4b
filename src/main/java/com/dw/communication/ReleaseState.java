package com.dw.communication;

/**
 * The direct release check of InAppUpdateController: whether a lookup is running, whether a prompt
 * was already shown in this cycle, and the newer release the lookup found, if any.
 */
public final class ReleaseState {
    public boolean checking;
    public boolean prompted;
    public ReleaseInfo release;
    /** The update flow reached its final stage (10) in this cycle. */
    public boolean done;
}
