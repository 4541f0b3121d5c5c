/* Stand-in for the Google Maps add-on, a renderer that no registry serves:
 * a plain Activity for the app's map screen. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
