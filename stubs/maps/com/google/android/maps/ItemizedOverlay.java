/* Stand-in for the Google Maps add-on, a renderer that no registry serves:
 * a list of map items drawn with one marker. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	/**
	 * The marker is ignored here; the add-on draws it for each item.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();
}
