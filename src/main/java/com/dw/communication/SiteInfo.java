package com.dw.communication;

/**
 * An attendance site as an attestation token names it: id, label, and the circle (centre and
 * radius in metres) check-ins must fall in when the site has a location.
 */
public final class SiteInfo {
    public final String id;
    public final String name;
    public final boolean hasLocation;
    public final double latitude;
    public final double longitude;
    public final int radius;

    public SiteInfo(String id, String name, boolean hasLocation, double latitude, double longitude, int radius) {
        this.id = id;
        this.name = name;
        this.hasLocation = hasLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
}
