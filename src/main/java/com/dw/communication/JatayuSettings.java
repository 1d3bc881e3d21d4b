package com.dw.communication;

/**
 * One on-device Jatayu AI model file: where it is downloaded from, the name it is stored under in
 * the models directory, and the exact length and SHA-256 a finished download must have.
 */
public final class JatayuSettings {
    public final String downloadUrl;
    public final String fileName;
    public final long sizeBytes;
    public final String sha256;

    public JatayuSettings(String downloadUrl, String fileName, long sizeBytes, String sha256) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
    }
}
