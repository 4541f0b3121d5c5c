/* Stand-in for the Google Maps add-on, a renderer that no registry serves:
 * one item of an ItemizedOverlay. */
package com.google.android.maps;

/**
 * Unlike the add-on's item, this one carries no point, title or snippet.
 */
public class OverlayItem {
}
