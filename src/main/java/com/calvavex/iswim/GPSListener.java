/*
 * Hands every location fix that Android reports to the Arround screen given at construction,
 * through its displayPools.
 */
package com.calvavex.iswim;

import android.location.Location;
import android.location.LocationListener;

public class GPSListener implements LocationListener {
	private Arround arround;

	public GPSListener(Arround arround) {
		this.arround = arround;
	}

	public void onLocationChanged(Location location) {
		arround.displayPools(location);
	}
}
