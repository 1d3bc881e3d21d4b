package com.dw.communication;

/**
 * Where the phone was at check-in: the fix, its accuracy, and, when the site has an area, the
 * distance from it and whether that is inside; mock marks a fix from a mock provider.
 */
public final class LocationSample {
    public final double latitude;
    public final double longitude;
    public final int accuracyMeters;
    public final int distanceMeters;
    public final boolean inside;
    public final boolean checked;
    public final boolean mock;

    public LocationSample(double latitude, double longitude, int accuracyMeters, int distanceMeters, boolean inside,
            boolean checked, boolean mock) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeters = accuracyMeters;
        this.distanceMeters = distanceMeters;
        this.inside = inside;
        this.checked = checked;
        this.mock = mock;
    }
}
