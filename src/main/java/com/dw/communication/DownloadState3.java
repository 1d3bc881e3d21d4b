package com.dw.communication;

/**
 * Outcome of the semantic check of a pivot translation: whether it passed, whether the
 * back-translation ran degraded, and whether a check ran at all. A source without negation,
 * urgency or safety terms needs none, and the caller may turn the verifier models off; neither
 * case blocks the translation.
 */
public final class DownloadState3 {
    public static final DownloadState3 NOT_APPLICABLE = new DownloadState3(true, false, false);
    public static final DownloadState3 NOT_REQUESTED = new DownloadState3(true, false, false);

    public final boolean ok;
    public final boolean degraded;
    public final boolean verified;

    public DownloadState3(boolean ok, boolean degraded, boolean verified) {
        this.ok = ok;
        this.degraded = degraded;
        this.verified = verified;
    }
}
