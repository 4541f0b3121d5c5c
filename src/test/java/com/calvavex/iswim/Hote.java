package com.calvavex.iswim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/* The host's part: starts the app as Android's launcher would, and each screen that it asks for. */
public class Hote {

	public static Activity lancer() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calvavex.iswim");
		return demarrer(intent);
	}

	/* the screen that the activity asked for last */
	public static Activity suivre(Activity activity) throws Exception {
		return demarrer(shadowOf(activity).getNextStartedActivity());
	}

	static Activity demarrer(Intent intent) throws Exception {
		Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(classe, intent).setup().get();
	}
}
