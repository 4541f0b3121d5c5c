/*
 * Shows a satellite map centred on the point last passed to setLocation, at zoom level 17; callers
 * must set the static location before starting this activity, because onCreate reads it.
 */
package com.calvavex.iswim;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class Carte extends MapActivity {

	protected MapView mapView;
	protected MapController mc;
	protected static GeoPoint location;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// Initialisation de la mapView
		mapView = new MapView(this, getString(R.string.mapskey));
		mapView.setClickable(true);
		// Initialisation du MapController
		mc = mapView.getController();
		mc.setCenter(location);
		mc.setZoom(17);
		mapView.setSatellite(true);
		mapView.invalidate();
		setContentView(mapView);
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}

	public static void setLocation(double lat, double lon) {
		// GeoPoint takes microdegrees, so lat 48.5 becomes 48500000; the int cast truncates toward
		// zero.
		location = new GeoPoint((int) (lat * 1E6), (int) (lon*1E6));
		
	}

}
