/*
 * Google Maps overlay built with a default marker; size returns 0 and createItem returns null, so
 * it holds no items.
 */
package com.calvavex.iswim;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

public class PiscineItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	public PiscineItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}
}
