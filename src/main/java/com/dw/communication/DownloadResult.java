/*
 * Holds an UpdateInfo target together with an active flag, with no behaviour of its own.
 */
package com.dw.communication;

public final class DownloadResult {
    public final UpdateInfo target;
    public final boolean active;

    public DownloadResult(UpdateInfo target, boolean active) {
        this.target = target;
        this.active = active;
    }
}
