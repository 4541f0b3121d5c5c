/* Stand-in for the Google Maps add-on, a renderer that no registry serves:
 * moves its MapView's centre and zoom. */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.centre = point;
		map.invalidate();
	}

	/**
	 * Zoom is stored unclamped here, unlike the add-on, which limits it to the supported levels.
	 */
	public void setZoom(int zoom) {
		map.zoom = zoom;
		map.invalidate();
	}
}
