/*
 * Tests the sessions screens: listing by year and week, adding a session through date and time
 * pickers and a pool chooser, recording and deleting lengths, saving feedback and the month chart.
 * Each test signs a fresh account in against a new ServeurClub and opens the Sessions screen,
 * which ouvrir later brings back to open a listed session. Dialogs are driven by taking the latest
 * one Robolectric saw, clicking its button and idling the main looper so that posted work runs
 * before the next step. Sessions and lengths live on the server, so the tests read them back only
 * through views.
 */
package com.calvavex.iswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import club.ServeurClub;

@RunWith(RobolectricTestRunner.class)
public class SeancesTest {
	private ServeurClub club;
	private Activity seances;

	@Before
	public void demarrer() throws Exception {
		club = ServeurClub.demarrer();
		// The Sessions screen's requests need the cookie this sign-in gets; the service answers
		// 403 without it.
		Activity menu = Hote.connecte("lea", "crawl");
		menu.findViewById(R.id.ButtonSessions).performClick();
		seances = Hote.suivre(menu);
	}

	@After
	public void arreter() {
		club.arreter();
	}

	static void cliquer(Dialog dialog, int bouton) {
		((AlertDialog) dialog).getButton(bouton).performClick();
		// Idling runs what the click posted, so the next dialog or screen exists before the caller
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Add session: the date (month from 0, as the picker gives it), 18:00 to 19:00 */
	Activity dates(int annee, int mois, int jour) throws Exception {
		// The pickers come one after another: date, then arrival time, then departure time, each
		// opening once the previous is confirmed.
		seances.findViewById(R.id.add_session).performClick();
		Activity ajout = Hote.suivre(seances);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(annee, mois, jour);
		cliquer(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 0);
		cliquer(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(19, 0);
		cliquer(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		return ajout;
	}

	/* then the pool tapped in the pool field's drop-down list */
	static void choisir(Activity ajout, String piscine) {
		// The pool field is found by position as the table's second child.
		AutoCompleteTextView choix = (AutoCompleteTextView) ((ViewGroup) ajout.findViewById(R.id.TableLayoutNouvelleSeance)).getChildAt(1);
		// A throwaway ListView over the field's own adapter serves as the drop-down's parent, so
		// position i means the same pool to the listener.
		ListView propositions = new ListView(ajout);
		propositions.setAdapter(choix.getAdapter());
		for (int i = 0; i < choix.getAdapter().getCount(); i++)
			if (choix.getAdapter().getItem(i).toString().equals(piscine))
				choix.getOnItemClickListener().onItemClick(propositions, null, i, i);
	}

	EditSeance ajouter(int annee, int mois, int jour, String piscine) throws Exception {
		Activity ajout = dates(annee, mois, jour);
		choisir(ajout, piscine);
		// Choosing a pool finishes the add screen, which has started EditSeance.
		assertTrue(ajout.isFinishing());
		return (EditSeance) Hote.suivre(ajout);
	}

	/* Record some lengths: the distance, then the stroke at that place in the list */
	static EditSeance enregistrer(EditSeance seance, String distance, int nage) throws Exception {
		// The table's first child opens the length dialog.
		tableau(seance).getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditTextDist)).setText(distance);
		ListView nages = dialog.findViewById(R.id.ListViewTechnique);
		nages.performItemClick(null, nage, nage);
		// Clicking a stroke submits; with a number the session screen finishes and a new
		// EditSeance opens, which is returned, while a non-number leaves the same screen open.
		return seance.isFinishing() ? (EditSeance) Hote.suivre(seance) : seance;
	}

	static ViewGroup tableau(Activity activity) {
		return activity.findViewById(R.id.TableLayoutNouvelleSeance);
	}

	static String textes(ViewGroup liste) {
		String textes = "";
		for (int i = 0; i < liste.getChildCount(); i++)
			textes += ((TextView) liste.getChildAt(i)).getText() + ";";
		return textes;
	}

	/* the lengths that EditSeance lists */
	static String longueurs(EditSeance seance) {
		// The lengths list is the first child of the table's third child.
		return textes((ViewGroup) ((ViewGroup) tableau(seance).getChildAt(2)).getChildAt(0));
	}

	String liste() {
		return textes(seances.findViewById(R.id.Seances));
	}

	/* back to the list, then the session at that place in it */
	EditSeance ouvrir(int ligne) throws Exception {
		Hote.revenir(seances);
		((ViewGroup) seances.findViewById(R.id.Seances)).getChildAt(ligne).performClick();
		return (EditSeance) Hote.suivre(seances);
	}

	@Test
	public void addedSessionsStandUnderTheirYearAndWeek() throws Exception {
		// Month 2 is March, as the picker counts from 0; Sunday 15 March 2026 falls in ISO week
		// 11.
		EditSeance seance = ajouter(2026, 2, 15, "Piscine Blomet");
		assertEquals("", longueurs(seance));
		enregistrer(seance, "100", 0);
		// 31 December 2025 is in ISO week 1 of 2026, yet is listed under Year 2025, as the service
		// groups by calendar year and by week-based week.
		ajouter(2025, 11, 31, "Piscine Molitor");

		Hote.revenir(seances);
		// Newest first, each week with its total metres; the December session has no lengths, so
		// 0m.
		assertEquals("Year 2026;Week 11: 100m;On 15/03/2026 at Piscine Blomet (100 m);"
				+ "Year 2025;Week 1: 0m;On 31/12/2025 at Piscine Molitor (0 m);", liste());
	}

	@Test
	public void poolPickedWhileTheServiceIsDownOpensNoSession() throws Exception {
		Activity ajout = dates(2026, 2, 15);
		// The service stops after the dates are picked, so only the pool choice meets the closed
		// port.
		club.arreter();
		choisir(ajout, "Piscine Blomet");
		assertEquals("Network error", titre());
		assertNull(shadowOf(ajout).getNextStartedActivity());
	}

	@Test
	public void lengthsAreRecordedOnlyWithANumberAndShownWhenTheSessionIsOpened() throws Exception {
		EditSeance seance = ajouter(2026, 2, 15, "Piscine Blomet");
		seance = enregistrer(seance, "100", 0);
		seance = enregistrer(seance, "50", 2);
		// The stroke comes from its place in the list: 0 gives Freestyle and 2 Backstroke.
		assertEquals("100m in Freestyle;50m in Backstroke;", longueurs(seance));

		// A distance that is no number records nothing and keeps the same screen.
		assertEquals(seance, enregistrer(seance, "fifty", 1));
		assertFalse(seance.isFinishing());

		// Reopening the session from the list fetches the same lengths back from the service.
		assertEquals("100m in Freestyle;50m in Backstroke;", longueurs(ouvrir(2)));
	}

	@Test
	public void deletingALengthAsksFirst() throws Exception {
		EditSeance seance = enregistrer(ajouter(2026, 2, 15, "Piscine Blomet"), "100", 0);
		ViewGroup liste = (ViewGroup) ((ViewGroup) tableau(seance).getChildAt(2)).getChildAt(0);

		liste.getChildAt(0).performClick();
		// Each tap asks first; the negative button keeps the length.
		cliquer(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("100m in Freestyle;", longueurs(seance));

		liste.getChildAt(0).performClick();
		cliquer(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", longueurs(seance));
		// Reopening shows none, so the deletion reached the service.
		assertEquals("", longueurs(ouvrir(2)));
	}

	@Test
	public void feedbackIsSavedAndShownAgain() throws Exception {
		EditSeance seance = ajouter(2026, 2, 15, "Piscine Blomet");
		// By position in the table: child 1 is the rating bar, 3 the comment field, 4 the save
		// button.
		tableau(seance).getChildAt(1).performClick();
		((RatingBar) tableau(seance).getChildAt(1)).setRating(4);
		((EditText) tableau(seance).getChildAt(3)).setText("Crowded & cold");
		tableau(seance).getChildAt(4).performClick();

		Dialog confirmation = ShadowDialog.getLatestDialog();
		assertEquals("Saved", titre());
		cliquer(confirmation, AlertDialog.BUTTON_POSITIVE);
		assertTrue(seance.isFinishing());

		seance = ouvrir(2);
		tableau(seance).getChildAt(1).performClick();
		assertEquals(4, ((RatingBar) tableau(seance).getChildAt(1)).getRating(), 0);
		assertEquals("Crowded & cold", ((EditText) tableau(seance).getChildAt(3)).getText().toString());
	}

	static String titre() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void feedbackThatTheServiceDidNotStoreIsNotShownAsSaved() throws Exception {
		EditSeance seance = ajouter(2026, 2, 15, "Piscine Blomet");
		tableau(seance).getChildAt(1).performClick();
		// With the service stopped, saving must show Network error, not Saved.
		club.arreter();
		tableau(seance).getChildAt(4).performClick();
		assertEquals("Network error", titre());

		/* a service started again knows the session's cookie no more, and refuses */
		club = ServeurClub.demarrer();
		tableau(seance).getChildAt(4).performClick();
		assertEquals("Network error", titre());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chartOfTheMonthScaledToTheScreenAcrossYears() throws Exception {
		// The chart opens on the current month, so the session is added today.
		Calendar aujourdhui = Calendar.getInstance();
		int jour = aujourdhui.get(Calendar.DAY_OF_MONTH);
		int jours = aujourdhui.getActualMaximum(Calendar.DAY_OF_MONTH);
		enregistrer(ajouter(aujourdhui.get(Calendar.YEAR), aujourdhui.get(Calendar.MONTH), jour, "Piscine Blomet"), "1000", 0);
		Hote.revenir(seances);
		seances.findViewById(R.id.Button_view_daily_graph).performClick();
		DailyGraph graphe = (DailyGraph) Hote.suivre(seances);

		Bitmap image = ((BitmapDrawable) ((ImageView) graphe.findViewById(R.id.ImageViewDailyGraph)).getDrawable()).getBitmap();
		Display ecran = graphe.getWindowManager().getDefaultDisplay();
		assertEquals(ecran.getWidth(), image.getWidth());
		assertEquals(ecran.getHeight(), image.getHeight());
		// Day 1 unless today is day 1, so it never coincides with the session's day.
		int autreJour = jour == 1 ? 2 : 1;
		// Pixels are sampled at the centre of a day's slot, x = width × (2 × day − 1) / (2 ×
		// days): with 30 days and day 10, width × 19 / 60; a 1000 m bar, the month's tallest,
		// reaches mid-height.
		assertEquals(Color.rgb(0, 90, 200), image.getPixel(image.getWidth() * (2 * jour - 1) / (2 * jours), image.getHeight() / 2));
		// Another day's centre must be transparent, so no background is drawn behind the bars.
		assertEquals(Color.TRANSPARENT, image.getPixel(image.getWidth() * (2 * autreJour - 1) / (2 * jours), image.getHeight() / 2));

		// year and month are set directly so the rollover doesn't depend on today; month here
		// counts from 1.
		graphe.year = 2026;
		graphe.month = 1;
		graphe.findViewById(R.id.ButtonPreviousMonthDailyGraph).performClick();
		// year × 100 + month packs both into one number: December 2025 is 202512.
		assertEquals(2025 * 100 + 12, graphe.year * 100 + graphe.month);
		graphe.findViewById(R.id.ButtonNextMonthDailyGraph).performClick();
		graphe.findViewById(R.id.ButtonNextMonthDailyGraph).performClick();
		assertEquals(2026 * 100 + 2, graphe.year * 100 + graphe.month);
		graphe.month = 12;
		graphe.findViewById(R.id.ButtonNextMonthDailyGraph).performClick();
		assertEquals(2027 * 100 + 1, graphe.year * 100 + graphe.month);
		assertFalse(graphe.isFinishing());
	}
}
