/* Stand-in for the Google Maps add-on, a renderer that no registry serves:
 * no tiles are drawn, only a plain ground (dark for satellite) and a marker at the centre. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MapView extends View {
	GeoPoint centre;
	int zoom;
	private boolean satellite;
	private final MapController controller = new MapController(this);

	/**
	 * The API key is ignored here; the add-on needs a valid key to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 70, 40) : Color.rgb(230, 225, 210));
		Paint marker = new Paint();
		marker.setColor(Color.RED);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, marker);
	}
}
