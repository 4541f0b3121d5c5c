/*
 * Drives the account screens through their views against a fresh ServeurClub on a local port for
 * each test: sign-in from Menu's sign-out button, sign-out, subscription rules and an unreachable
 * service. Each test starts from Hote.lancer(), follows the screen that a click starts with
 * Hote.suivre and brings a covered screen back with Hote.revenir. What the app keeps reaches the
 * assertions only through views, Ctx's static fields and shared preferences. The server must start
 * before the app sends requests, since ServeurClub.demarrer points the JVM's http proxy at it.
 */
package com.calvavex.iswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import club.ServeurClub;

@RunWith(RobolectricTestRunner.class)
public class CompteTest {
	private ServeurClub club;

	@Before
	public void demarrer() throws Exception {
		// A new server per test gives an empty account store, since accounts live in its memory
		// only.
		club = ServeurClub.demarrer();
	}

	@After
	public void arreter() {
		// Only the port is closed; the proxy properties stay set until the next demarrer
		// overwrites them.
		club.arreter();
	}

	static String texte(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signInChecksTheCredentialsAndRemembersOnlyWhenAsked() throws Exception {
		// The account is made at the service over HTTP, so only sign-in goes through the app.
		Hote.compte("marie", "nage");
		Activity menu = Hote.lancer();
		menu.findViewById(R.id.ButtonSignOut).performClick();
		Activity main = Hote.suivre(menu);

		// Wrong password: Main stays open and shows the error.
		Hote.signIn(main, "marie", "wrong", true);
		assertEquals("Incorrect login or password", texte(main, R.id.TextViewLoginError));
		assertFalse(main.isFinishing());

		// Right password without remember: Main finishes and the resumed Menu names the user, yet
		// a new launch starts signed out, so nothing was kept.
		Hote.signIn(main, "marie", "nage", false);
		assertTrue(main.isFinishing());
		Hote.revenir(menu);
		assertEquals("Sign out marie", texte(menu, R.id.ButtonSignOut));
		assertEquals("Sign in", texte(Hote.lancer(), R.id.ButtonSignOut));

		// With remember checked, the login survives a new launch.
		menu = Hote.lancer();
		menu.findViewById(R.id.ButtonSignOut).performClick();
		Hote.signIn(Hote.suivre(menu), "marie", "nage", true);
		assertEquals("Sign out marie", texte(Hote.lancer(), R.id.ButtonSignOut));
	}

	@Test
	public void signOutClearsTheLogin() throws Exception {
		Activity menu = Hote.connecte("marie", "nage");
		Button bouton = menu.findViewById(R.id.ButtonSignOut);
		assertEquals("Sign out marie", bouton.getText().toString());

		bouton.performClick();
		assertEquals("Sign in", bouton.getText().toString());
		assertNull(Ctx.login);
		assertNull(Ctx.cookie);
	}

	static Activity subscribe(Activity menu, String login, String pass1, String pass2, String city) throws Exception {
		menu.findViewById(R.id.ButtonMenuSubscribe).performClick();
		Activity subscribe = Hote.suivre(menu);
		Hote.saisir(subscribe, R.id.EditTextSubscribeUsername, login);
		Hote.saisir(subscribe, R.id.EditTextSubscribePassword1, pass1);
		Hote.saisir(subscribe, R.id.EditTextSubscribePassword2, pass2);
		Hote.saisir(subscribe, R.id.EditTextSubscribeEmail, "paul@example.org");
		Hote.saisir(subscribe, R.id.EditTextSubscribeCity, city);
		subscribe.findViewById(R.id.buttonSubscribe).performClick();
		return subscribe;
	}

	@Test
	public void subscribeRulesShowTheirErrors() throws Exception {
		Activity menu = Hote.lancer();
		// Each row holds login, both passwords, city, then the expected error; lengths 2 and 16
		// sit just outside the 3 to 15 bounds, and a one-letter city is refused.
		String[][] cas = {
			{ "pa", "secret", "secret", "Paris", "Login too short (3 characters at least)" },
			{ "paul456789012345", "secret", "secret", "Paris", "Login too long (15 characters at most)" },
			{ "paul", "se", "se", "Paris", "Password too short (3 characters at least)" },
			{ "paul", "secret7890123456", "secret7890123456", "Paris", "Password too long (15 characters at most)" },
			{ "paul", "secret", "secreT", "Paris", "The passwords differ" },
			{ "paul", "secret", "secret", "P", "Please give your city" },
		};
		for (String[] c : cas) {
			// Each case opens a new Subscribe screen from the same Menu.
			Activity subscribe = subscribe(menu, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], texte(subscribe, R.id.TextViewSubscribeError));
			assertFalse(subscribe.isFinishing());
		}
		// No refused case signed anyone in.
		assertNull(Ctx.login);

		// This login passes the app's own checks and is refused by the service, whose err text is
		// shown.
		Hote.compte("marie", "nage");
		Activity subscribe = subscribe(menu, "marie", "secret", "secret", "Paris");
		assertEquals("The login marie is already taken", texte(subscribe, R.id.TextViewSubscribeError));
		assertFalse(subscribe.isFinishing());
	}

	@Test
	public void subscribeSignsTheNewUserInAndSavesIt() throws Exception {
		Activity menu = Hote.lancer();
		// The password's '@' and space travel through the request's query string.
		Activity subscribe = subscribe(menu, "paul", "a@b c", "a@b c", "Paris");

		assertTrue(subscribe.isFinishing());
		Hote.revenir(menu);
		assertEquals("Sign out paul", texte(menu, R.id.ButtonSignOut));
		assertEquals("paul", RuntimeEnvironment.getApplication().getSharedPreferences(Ctx.PREFS_NAME, 0).getString(Ctx.SETTING_PSEUDO, null));
	}

	@Test
	public void unreachableServiceShowsNetworkErrorThenMenu() throws Exception {
		// With the server stopped, the proxy points at a closed port and the sign-in request
		// fails.
		club.arreter();
		Activity menu = Hote.lancer();
		menu.findViewById(R.id.ButtonSignOut).performClick();
		Activity main = Hote.suivre(menu);

		Hote.signIn(main, "marie", "nage", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network error", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the click posted, after which Main has started
		// Menu and finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Hote.suivre(main) instanceof Menu);
		assertTrue(main.isFinishing());
	}
}
