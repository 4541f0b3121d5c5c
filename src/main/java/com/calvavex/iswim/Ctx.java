/*
 * Holds the user's login, session cookie, language and current session as static fields shared by
 * all activities. initCtx loads login and cookie from private shared preferences and the language
 * from resources; saveCtx writes login and cookie back. The session in seance is never persisted.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.content.SharedPreferences;

public class Ctx {

	public static final String 	PREFS_NAME = "iSwim_Prefs";
	public static final String 	SETTING_PSEUDO = PREFS_NAME+"_pseudo";
	public static final String 	SETTING_COOKIE = PREFS_NAME+"_cookie";

	/* Les variables publiques associées au user
	 * et à sa version particulière de l'appli
	 * */
	public static String	login;
	public static String	cookie;
	public static String 	lang;
	public static Seance		seance;

	public static void initCtx(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
		// Missing keys give null, so until a first save both login and cookie are null.
		login = settings.getString(SETTING_PSEUDO, null);
		cookie = settings.getString(SETTING_COOKIE, null);
		lang = activity.getString(R.string.lang);
	}

	public static void saveCtx(Activity activity) {

	    // Creation d'un objet avec les settings modifié par l'utilisateur
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(SETTING_PSEUDO, login);
	    editor.putString(SETTING_COOKIE, cookie);
	    // Commit the edits!
	    editor.commit();

	}
}
