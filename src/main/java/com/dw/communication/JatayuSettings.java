package com.dw.communication;

/**
 * One on-device Jatayu AI model file: where it is downloaded from, the name it is stored under in
 * the models directory, the exact length and SHA-256 a finished download must have, and the
 * memory a phone needs to run it.
 */
public final class JatayuSettings {
    public final String downloadUrl;
    public final String fileName;
    public final long sizeBytes;
    public final String sha256;
    public final String displayName;
    /** The memory a phone needs to run the model. */
    public final long minTotalRamMb;
    public final long minAvailableRamMb;

    public JatayuSettings(String displayName, String downloadUrl, String fileName, long sizeBytes, String sha256,
            long minTotalRamMb, long minAvailableRamMb) {
        this.displayName = displayName;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.minTotalRamMb = minTotalRamMb;
        this.minAvailableRamMb = minAvailableRamMb;
    }
}
