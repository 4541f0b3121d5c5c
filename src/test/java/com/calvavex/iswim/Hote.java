/*
 * Keeps each started activity's Robolectric controller in a map so that later lifecycle calls can
 * reach it. lancer resolves the app's launch intent and empties the map; suivre builds the screen
 * whose intent an activity last sent; revenir and quitter drive an earlier screen's lifecycle
 * through its stored controller. An activity not started through here has no controller, so
 * revenir or quitter on it throws NullPointerException.
 */
package com.calvavex.iswim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/* The host's part: starts the app as Android's launcher would, each screen that it asks for,
 * and brings a screen back to the front when the one above it has finished. */
public class Hote {
	private static Map<Activity, ActivityController<? extends Activity>> controleurs = new HashMap<Activity, ActivityController<? extends Activity>>();

	public static Activity lancer() throws Exception {
		// Screens from an earlier launch can't be resumed after this.
		controleurs.clear();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calvavex.iswim");
		return demarrer(intent);
	}

	/* the screen that the activity asked for last */
	public static Activity suivre(Activity activity) throws Exception {
		// getNextStartedActivity consumes the intent, so each started screen can be followed once;
		// with none it returns null and demarrer throws.
		return demarrer(shadowOf(activity).getNextStartedActivity());
	}

	static Activity demarrer(Intent intent) throws Exception {
		Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the returned screen is
		// in the foreground.
		ActivityController<? extends Activity> controleur = Robolectric.buildActivity(classe, intent).setup();
		controleurs.put(controleur.get(), controleur);
		return controleur.get();
	}

	public static void revenir(Activity activity) {
		// Pausing then resuming makes the covered screen run onResume again, where the tests
		// expect it to show what the finished screen changed.
		controleurs.get(activity).pause().resume();
	}

	/* Back: the screen finishes and Android destroys it */
	public static void quitter(Activity activity) {
		activity.onBackPressed();
		// onBackPressed only asks the screen to finish; the controller then runs onPause, onStop
		// and onDestroy as Android would.
		controleurs.get(activity).pause().stop().destroy();
	}

	static void saisir(Activity activity, int id, String texte) {
		((EditText) activity.findViewById(id)).setText(texte);
	}

	/* fills Main's form and taps Sign in */
	static void signIn(Activity main, String pseudo, String mdp, boolean remember) {
		saisir(main, R.id.EditTextLogin, pseudo);
		saisir(main, R.id.EditTextPassword, mdp);
		((CheckBox) main.findViewById(R.id.chkRememberPassword)).setChecked(remember);
		main.findViewById(R.id.buttonSignIn).performClick();
	}

	/* an account at the club service, made as its web site would */
	static void compte(String pseudo, String mdp) throws Exception {
		// The example host reaches the local server through the JVM proxy that
		// ServeurClub.demarrer sets; the query isn't encoded, so pseudo and mdp must be URL-safe.
		new URL("http://www.swimclub.example/inscription.cgi?pseudo=" + pseudo + "&mdp=" + mdp + "&valider=true&xml").openStream().close();
	}

	/* signs in from the launcher's Menu, which it returns */
	static Activity connecte(String pseudo, String mdp) throws Exception {
		compte(pseudo, mdp);
		Activity menu = lancer();
		menu.findViewById(R.id.ButtonSignOut).performClick();
		signIn(suivre(menu), pseudo, mdp, false);
		revenir(menu);
		return menu;
	}
}
