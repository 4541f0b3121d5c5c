/*
 * Checks, with no one signed in, that the launched screen is Menu, that it labels its four buttons
 * and shows its logo, and that its first button opens Main.
 */
package com.calvavex.iswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void signedOutMenuOffersSignInAndItsButtons() throws Exception {
		Activity menu = Hote.lancer();

		assertTrue(menu instanceof Menu);
		Button signOut = menu.findViewById(R.id.ButtonSignOut);
		assertEquals("Sign in", signOut.getText().toString());
		assertEquals("Find a pool", ((Button) menu.findViewById(R.id.ButtonFind)).getText().toString());
		assertEquals("Subscribe", ((Button) menu.findViewById(R.id.ButtonMenuSubscribe)).getText().toString());
		assertEquals("Sessions", ((Button) menu.findViewById(R.id.ButtonSessions)).getText().toString());
		// Only checks that some drawable is set, not which one.
		assertTrue(((ImageView) menu.findViewById(R.id.ImageView01)).getDrawable() != null);

		// Signed out, this button signs in, so it opens Main.
		signOut.performClick();
		assertTrue(Hote.suivre(menu) instanceof Main);
	}
}
