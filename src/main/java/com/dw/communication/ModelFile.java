package com.dw.communication;

/**
 * One file of the speech-recognition model: its local name, its exact length in bytes, its
 * lowercase SHA-256 hex and the URL it is fetched from.
 */
public final class ModelFile {
    public final String name;
    public final long bytes;
    public final String sha256;
    public final String url;

    public ModelFile(String name, long bytes, String sha256, String url) {
        this.name = name;
        this.bytes = bytes;
        this.sha256 = sha256;
        this.url = url;
    }
}
