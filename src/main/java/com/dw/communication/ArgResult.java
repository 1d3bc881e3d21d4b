package com.dw.communication;

/** What parsing the encoder's command line found: how many input files it names. */
public final class ArgResult {
    public int fileCount;
}
