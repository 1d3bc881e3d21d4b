/*
 * Immutable record of one release: a version string, a download url, a checksum and the Region
 * channel it belongs to.
 */
package com.dw.communication;

public final class ReleaseInfo {
    public final String version;
    public final String url;
    public final String checksum;
    public final Region channel;

    public ReleaseInfo(String version, String url, String checksum, Region channel) {
        this.version = version;
        this.url = url;
        this.checksum = checksum;
        this.channel = channel;
    }
}
