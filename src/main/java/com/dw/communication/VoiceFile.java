package com.dw.communication;

/**
 * One file of a voice pack: its name inside the pack directory, where to download it, and the
 * size and SHA-256 digest the downloaded copy must match.
 */
public final class VoiceFile {
    public final long size;
    public final String name;
    public final String url;
    /** Lowercase hex. */
    public final String sha256;

    public VoiceFile(long size, String name, String url, String sha256) {
        this.size = size;
        this.name = name;
        this.url = url;
        this.sha256 = sha256;
    }
}
