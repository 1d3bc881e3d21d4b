package com.dw.communication;

/**
 * The sections of the Work list, in the order of FormController's filter buttons.
 */
public enum WorkFilter {
    ASSIGNED,
    DELEGATED,
    TEAM,
    APPROVALS,
    FORMS,
    DRAFTS
}
