package com.dw.communication;

/**
 * What a work list shows: its mode ("audit" for the audit tab) and whether its extra option is
 * checked. The tab buttons write both before the list is refreshed.
 */
public final class ListFilter {
    public String mode = "";
    public boolean optionEnabled;
}
