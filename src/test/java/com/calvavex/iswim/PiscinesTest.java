/*
 * Tests the pool list that Menu's Find button opens, against the pools ServeurClub reads from its
 * XML. Each test gives Robolectric's LocationManager a last known GPS fix before the screen opens,
 * so the list is filled as it starts; later fixes come through simulateLocation and need the main
 * looper idled before the list changes. piscine() reaches into each row by child position, so the
 * assertions depend on the row layout: a top group of thumbnail and text group, then a distance
 * line, then an hours line.
 */
package com.calvavex.iswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import club.ServeurClub;

@RunWith(RobolectricTestRunner.class)
public class PiscinesTest {
	private ServeurClub club;
	private Activity arround;
	private LocationManager lm;

	@Before
	public void demarrer() throws Exception {
		club = ServeurClub.demarrer();
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Set before trouver() so the screen finds a fix as it starts.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(48.8500, 2.3530, 0));
		arround = trouver();
	}

	/* Find a pool, from the launcher's Menu */
	static Activity trouver() throws Exception {
		Activity menu = Hote.lancer();
		menu.findViewById(R.id.ButtonFind).performClick();
		return Hote.suivre(menu);
	}

	@After
	public void arreter() {
		club.arreter();
	}

	static Location position(double lat, double lon, long temps) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(temps);
		return location;
	}

	/* the i-th pool of the list: its thumbnail, then name, address and phone, then distance and hours */
	View piscine(int i, int ligne, int colonne) {
		ViewGroup piscine = (ViewGroup) ((ViewGroup) arround.findViewById(R.id.ListePiscines)).getChildAt(i);
		ViewGroup haut = (ViewGroup) piscine.getChildAt(0);
		// ligne 0 with colonne 0 gives the thumbnail and colonne 1 to 3 index the text group, so
		// piscine(0, 0, 2) is the first pool's address; ligne 1 and 2 are the row's distance and
		// hours.
		return ligne == 0 ? (colonne == 0 ? haut.getChildAt(0) : ((ViewGroup) haut.getChildAt(1)).getChildAt(colonne - 1)) : piscine.getChildAt(ligne);
	}

	String texte(int i, int ligne, int colonne) {
		return ((TextView) piscine(i, ligne, colonne)).getText().toString();
	}

	@Test
	public void poolsAroundTheFixNearestFirst() throws Exception {
		ViewGroup liste = arround.findViewById(R.id.ListePiscines);
		// All seven pools the service knows are listed, however far.
		assertEquals(7, liste.getChildCount());
		assertEquals("Piscine Pontoise", texte(0, 0, 1));
		assertEquals("19 rue de Pontoise, 75005 Paris", texte(0, 0, 2));
		assertEquals("01 55 42 77 88", texte(0, 0, 3));
		// 0.0 km: the fix lies within 50 m of the pool, as the service rounds to one decimal.
		assertEquals("0.0 km", texte(0, 1, 0));
		assertEquals("Mon-Fri 7:00-23:45, Sat-Sun 10:00-19:00", texte(0, 2, 0));
		// This thumbnail comes from a bundled resource, while Joséphine Baker's below is a
		// 48-pixel-wide bitmap, the size ServeurClub's vignette draws.
		assertEquals(R.drawable.thumb20, shadowOf(((ImageView) piscine(0, 0, 0)).getDrawable()).getCreatedFromResId());
		double avant = 0;
		for (int i = 0; i < liste.getChildCount(); i++) {
			// Distances are read back from their text to check that the list is nearest first.
			double km = Double.parseDouble(texte(i, 1, 0).replace(" km", ""));
			assertTrue(km >= avant);
			avant = km;
			if (texte(i, 0, 1).equals("Piscine Joséphine Baker"))
				assertEquals(48, ((BitmapDrawable) ((ImageView) piscine(i, 0, 0)).getDrawable()).getBitmap().getWidth());
		}

		// A fix 0.1° further west, about 7 km at this latitude, makes Molitor nearest; the count
		// staying 7 shows the list is rebuilt, not appended to.
		shadowOf(lm).simulateLocation(position(48.8450, 2.2530, 60000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Piscine Molitor", texte(0, 0, 1));
		assertEquals(7, liste.getChildCount());
	}

	@Test
	public void addressOpensTheMapCentredOnThePool() throws Exception {
		piscine(0, 0, 2).performClick();
		Carte carte = (Carte) Hote.suivre(arround);

		GeoPoint centre = carte.mapView.getMapCenter();
		// The map centres on the pool's own position, 48.8499, 2.3532, in microdegrees, not on the
		// fix.
		assertEquals((int) (48.8499 * 1E6), centre.getLatitudeE6());
		assertEquals((int) (2.3532 * 1E6), centre.getLongitudeE6());
	}

	@Test
	public void tenDigitPhoneCallsThePool() throws Exception {
		piscine(0, 0, 3).performClick();
		Intent appel = shadowOf(arround).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, appel.getAction());
		// The shown number 01 55 42 77 88 is dialled as +33 in place of its leading 0.
		assertEquals("tel:+33155427788", appel.getDataString());

		for (int i = 0; i < 7; i++)
			if (texte(i, 0, 3).equals("3975"))
				assertFalse(piscine(i, 0, 3).performClick());
		assertNull(shadowOf(arround).getNextStartedActivity());
	}

	@Test
	public void screenOpenedBeforeAnyFixShowsThePoolsOfTheFirst() throws Exception {
		// No last fix: the list opens empty and the first fix delivered fills it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		arround = trouver();
		assertEquals(0, ((ViewGroup) arround.findViewById(R.id.ListePiscines)).getChildCount());

		shadowOf(lm).simulateLocation(position(48.8500, 2.3530, 60000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Piscine Pontoise", texte(0, 0, 1));
	}

	@Test
	public void leavingThePoolsStopsTheGps() throws Exception {
		Hote.quitter(arround);
		// After Back and destroy, no GPS listener may remain registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
