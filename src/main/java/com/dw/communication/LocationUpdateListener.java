/*
 * Hands a single location fix from the platform location manager to the activity, then unregisters
 * itself from that same manager so later fixes are not delivered to it.
 */
package com.dw.communication;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class LocationUpdateListener implements LocationListener {
	public final MainActivity activity;
    public final LocationManager locationManager;

	public LocationUpdateListener(MainActivity activity, LocationManager locationManager) {
		this.activity = activity;
        this.locationManager = locationManager;
	}

	public final void onLocationChanged(Location location) {
		MainActivity activity = this.activity;
		LocationManager locationManager = this.locationManager;
		boolean enabledPause = MainActivity.previewsPaused;
		activity.handleLocationUpdate(location);
		// Only a single fix is needed
		locationManager.removeUpdates(this);
	}

	/**
	 * Provider enable, disable and status callbacks do nothing; only a delivered fix triggers any
	 * work.
	 */
	public final void onProviderDisabled(String s) {
	}

	public final void onProviderEnabled(String s) {
	}

	public final void onStatusChanged(String s, int n, Bundle bundle) {
	}
}
