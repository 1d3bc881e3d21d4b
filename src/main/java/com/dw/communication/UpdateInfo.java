package com.dw.communication;

/**
 * One release offered by the update manifest: its version, the APK address and the size and
 * SHA-256 digest the downloaded file must match.
 */
public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    /** Lowercase hex. */
    public final String sha256;
    public final long sizeBytes;

    public UpdateInfo(int versionCode, String versionName, String apkUrl, String sha256, long sizeBytes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
    }
}
