/*
 * Lists swimming pools near the device's GPS position. onCreate registers a GPS listener and, when
 * a last known fix exists, calls displayPools right away. displayPools sends the latitude and
 * longitude to the server, parses the XML reply into Piscine objects and rebuilds the result list.
 * Each row shows a thumbnail, the name, an address that opens Carte centred on the pool, a phone
 * number that can start a call, then the distance and opening hours. onDestroy unregisters the
 * listener so it stops receiving fixes once the screen closes.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Arround extends Activity {
	/**
	 * Kept so onDestroy can pass the same listener instance to removeUpdates.
	 */
	private GPSListener gps;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arround);      
		LocationManager m = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
		gps = new GPSListener(this);  
		// GPSListener is given this activity; updates come only from the GPS provider, throttled
		// by the minimum time and distance passed here.
		m.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10001, 101, gps);
		Location location = m.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Without a cached fix nothing is drawn here, and the list stays as the layout defines it
		// until displayPools is called with a location.
		if (location != null)
			displayPools(location);
	}

	@Override
	public void onDestroy() {
		// Stops location updates, so the LocationManager no longer delivers fixes to a listener
		// that holds the closed activity.
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gps);
	}
	
	/**
	 * Rebuilds the whole list for the given position; it can be called again for a new fix, since
	 * it clears the previous rows first.
	 */
	public void displayPools(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		try {
			// Coordinates are appended with Java's default double formatting, for example
			// lat=48.5.
			URL url = new URL("http://www.calvavex.com/autour?lat="+lat+"&lon="+lon+"&xml");
			InputStream is = url.openStream();
			// XML handler
			PiscineHandler piscinesHandler = new PiscineHandler();
			// -------------------------- XML Parser -------------------------- 
			InputSource input = new InputSource(is);
			input.setEncoding("UTF-8");
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setContentHandler(piscinesHandler);
			xr.parse(input);
			is.close();
			// -------------------------- Maj de l'IHM --------------------------
			LinearLayout resultats = (LinearLayout) findViewById(R.id.ListePiscines);
	
			// Old rows are removed only after the reply has been parsed, so a failed request
			// leaves the previous list on screen.
			resultats.removeAllViews();

			// Recuperation des resultats
			Iterator<Piscine> iPiscine = piscinesHandler.piscines.iterator();
			// Rows are added in the order in which the handler collected the pools.
			while (iPiscine.hasNext()) {
				final Piscine piscine = iPiscine.next();
				// Row layout: ll0 stacks ll1 over the distance and hours, and ll1 puts the
				// thumbnail beside ll2, which stacks name, address and phone.
				LinearLayout ll0 = new LinearLayout(this);
				ll0.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout ll1 = new LinearLayout(this);
				ll1.setOrientation(LinearLayout.HORIZONTAL);
				// thumb
				ImageView thumb = new ImageView(this);
				thumb.setPadding(0, 5, 5, 0);
				// Each known pool id maps to a bundled thumbnail; the checks are independent ifs,
				// so every one is evaluated, and found records whether any matched.
				boolean found = false;
				if (piscine.id_piscine.equals("aquaboulevard")) 		{ thumb.setImageResource(R.drawable.thumb0); found=true; }
				if (piscine.id_piscine.equals("polytechnique")) 		{ thumb.setImageResource(R.drawable.thumb1); found=true; }
				if (piscine.id_piscine.equals("vitruve")) 			{ thumb.setImageResource(R.drawable.thumb2); found=true; }
				if (piscine.id_piscine.equals("neuilly")) 			{ thumb.setImageResource(R.drawable.thumb3); found=true; }
				if (piscine.id_piscine.equals("sainte_genevieve_des_bois")) { thumb.setImageResource(R.drawable.thumb4); found=true; }
				if (piscine.id_piscine.equals("belleville")) 			{ thumb.setImageResource(R.drawable.thumb5); found=true; }
				if (piscine.id_piscine.equals("massard")) 			{ thumb.setImageResource(R.drawable.thumb6); found=true; }
				if (piscine.id_piscine.equals("dunand")) 			{ thumb.setImageResource(R.drawable.thumb7); found=true; }
				if (piscine.id_piscine.equals("bernard_lafay")) 		{ thumb.setImageResource(R.drawable.thumb8); found=true; }
				if (piscine.id_piscine.equals("bertrand_dauvin")) 		{ thumb.setImageResource(R.drawable.thumb9); found=true; }
				if (piscine.id_piscine.equals("blomet")) 			{ thumb.setImageResource(R.drawable.thumb10); found=true; }
				if (piscine.id_piscine.equals("butte_cailles")) 		{ thumb.setImageResource(R.drawable.thumb11); found=true; }
				if (piscine.id_piscine.equals("centre_aquatique_du_lac")) 	{ thumb.setImageResource(R.drawable.thumb12); found=true; }
				if (piscine.id_piscine.equals("champerret")) 			{ thumb.setImageResource(R.drawable.thumb13); found=true; }
				if (piscine.id_piscine.equals("chateau_des_rentiers")) 	{ thumb.setImageResource(R.drawable.thumb14); found=true; }
				if (piscine.id_piscine.equals("chateau_landon")) 		{ thumb.setImageResource(R.drawable.thumb15); found=true; }
				if (piscine.id_piscine.equals("cour_des_lions")) 		{ thumb.setImageResource(R.drawable.thumb16); found=true; }
				if (piscine.id_piscine.equals("auteuil")) 			{ thumb.setImageResource(R.drawable.thumb17); found=true; }
				if (piscine.id_piscine.equals("insep")) 			{ thumb.setImageResource(R.drawable.thumb18); found=true; }
				if (piscine.id_piscine.equals("nogent_sur_marne")) 		{ thumb.setImageResource(R.drawable.thumb19); found=true; }
				if (piscine.id_piscine.equals("pontoise")) 			{ thumb.setImageResource(R.drawable.thumb20); found=true; }
				if (piscine.id_piscine.equals("amiraux")) 			{ thumb.setImageResource(R.drawable.thumb21); found=true; }
				if (piscine.id_piscine.equals("didot")) 			{ thumb.setImageResource(R.drawable.thumb22); found=true; }
				if (piscine.id_piscine.equals("kremlin_bicetre")) 		{ thumb.setImageResource(R.drawable.thumb23); found=true; }
				if (piscine.id_piscine.equals("plessis_robinson")) 		{ thumb.setImageResource(R.drawable.thumb24); found=true; }
				if (piscine.id_piscine.equals("dunois")) 			{ thumb.setImageResource(R.drawable.thumb25); found=true; }
				if (piscine.id_piscine.equals("emile_anthoine")) 		{ thumb.setImageResource(R.drawable.thumb26); found=true; }
				if (piscine.id_piscine.equals("garibaldi")) 			{ thumb.setImageResource(R.drawable.thumb27); found=true; }
				if (piscine.id_piscine.equals("drigny")) 			{ thumb.setImageResource(R.drawable.thumb28); found=true; }
				if (piscine.id_piscine.equals("hermant")) 			{ thumb.setImageResource(R.drawable.thumb29); found=true; }
				if (piscine.id_piscine.equals("rigal")) 			{ thumb.setImageResource(R.drawable.thumb30); found=true; }
				if (piscine.id_piscine.equals("vallerey")) 			{ thumb.setImageResource(R.drawable.thumb31); found=true; }
				if (piscine.id_piscine.equals("hebert")) 			{ thumb.setImageResource(R.drawable.thumb32); found=true; }
				if (piscine.id_piscine.equals("montherlant")) 			{ thumb.setImageResource(R.drawable.thumb33); found=true; }
				if (piscine.id_piscine.equals("jean_taris")) 			{ thumb.setImageResource(R.drawable.thumb34); found=true; }
				if (piscine.id_piscine.equals("chatou")) 			{ thumb.setImageResource(R.drawable.thumb35); found=true; }
				if (piscine.id_piscine.equals("seine")) 			{ thumb.setImageResource(R.drawable.thumb36); found=true; }
				if (piscine.id_piscine.equals("keller")) 			{ thumb.setImageResource(R.drawable.thumb37); found=true; }
				if (piscine.id_piscine.equals("la_grenouillere")) 		{ thumb.setImageResource(R.drawable.thumb38); found=true; }
				if (piscine.id_piscine.equals("luminy")) 			{ thumb.setImageResource(R.drawable.thumb39); found=true; }
				if (piscine.id_piscine.equals("mathis")) 			{ thumb.setImageResource(R.drawable.thumb40); found=true; }
				if (piscine.id_piscine.equals("molitor")) 			{ thumb.setImageResource(R.drawable.thumb41); found=true; }
				if (piscine.id_piscine.equals("mourenx")) 			{ thumb.setImageResource(R.drawable.thumb42); found=true; }
				if (piscine.id_piscine.equals("oberkampf")) 			{ thumb.setImageResource(R.drawable.thumb43); found=true; }
				if (piscine.id_piscine.equals("antigone")) 			{ thumb.setImageResource(R.drawable.thumb44); found=true; }
				if (piscine.id_piscine.equals("pailleron")) 			{ thumb.setImageResource(R.drawable.thumb45); found=true; }
				if (piscine.id_piscine.equals("paris_plage")) 			{ thumb.setImageResource(R.drawable.thumb46); found=true; }
				if (piscine.id_piscine.equals("parmentier")) 			{ thumb.setImageResource(R.drawable.thumb47); found=true; }
				if (piscine.id_piscine.equals("valeyre")) 			{ thumb.setImageResource(R.drawable.thumb48); found=true; }
				if (piscine.id_piscine.equals("la_plaine")) 			{ thumb.setImageResource(R.drawable.thumb49); found=true; }
				if (piscine.id_piscine.equals("mourlon")) 			{ thumb.setImageResource(R.drawable.thumb50); found=true; }
				if (piscine.id_piscine.equals("reuilly")) 			{ thumb.setImageResource(R.drawable.thumb51); found=true; }
				if (piscine.id_piscine.equals("roger_le_gall")) 		{ thumb.setImageResource(R.drawable.thumb52); found=true; }
				if (piscine.id_piscine.equals("rouvet")) 			{ thumb.setImageResource(R.drawable.thumb53); found=true; }
				if (piscine.id_piscine.equals("st_germain")) 			{ thumb.setImageResource(R.drawable.thumb54); found=true; }
				if (piscine.id_piscine.equals("merri")) 			{ thumb.setImageResource(R.drawable.thumb55); found=true; }
				if (piscine.id_piscine.equals("halles")) 			{ thumb.setImageResource(R.drawable.thumb56); found=true; }
				if (piscine.id_piscine.equals("racing_club_de_France")) { thumb.setImageResource(R.drawable.thumb57); found=true; }
				if (piscine.id_piscine.equals("stade_nautique_caen")) 	{ thumb.setImageResource(R.drawable.thumb58); found=true; }
				if (piscine.id_piscine.equals("montreuil")) 			{ thumb.setImageResource(R.drawable.thumb59); found=true; }
				// Only pools with no bundled image and a non-empty photo path fetch a thumbnail
				// from the server; an empty path leaves the ImageView blank.
				if (!found && piscine.photo.length() > 0) {
					URL baseUrl = new URL("http://www.calvavex.com/");					     
					// The photo path is resolved against the site root with the suffix appended,
					// so img/p.jpg becomes img/p.jpg!thumb& under that root; a failed download
					// jumps to the outer catch, keeping only the rows already added.
					url = new URL(baseUrl, piscine.photo+"!thumb&");
					is = url.openStream();
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					thumb.setImageBitmap(bm);
				}
				ll1.addView(thumb, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				
				// infos
				LinearLayout ll2 = new LinearLayout(this);
				ll2.setOrientation(LinearLayout.VERTICAL);
				TextView nom = new TextView(this);
				TextView adresse = new TextView(this);
				TextView tel = new TextView(this);
				// Name, address and phone are shown as received; only the address and phone get
				// click handlers.
				nom.setText(piscine.nom);
				nom.setTextColor(getResources().getColor(R.color.black));
				nom.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				adresse.setText(piscine.adresse);
				adresse.setTextColor(Color.DKGRAY);
				// Captured as final so the anonymous click listeners can start activities from
				// this context.
				final Arround arround = this;
				adresse.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(arround, Carte.class);
						// Carte reads its centre from a static field, so the location must be set
						// before the activity is started.
						Carte.setLocation(piscine.lat,piscine.lon);
						startActivity(intent);
					}
				});
			    tel.setText(piscine.tel);
				tel.setTextColor(Color.DKGRAY);
				// Strips everything but digits and plus signs; only a 10-character result gets a
				// call handler.
				final String phoneNumber = piscine.tel.replaceAll("[^0-9+]","");
				if (phoneNumber.length()==10) {
					tel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg) {
							// Drops the leading character and prefixes the country code: 01 23 45
							// 67 89 becomes 0123456789 and dials +33123456789.
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+33"+phoneNumber.substring(1)));
							startActivity(callIntent); 		
						}
					});
				}
				ll2.addView(nom, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				ll2.addView(adresse, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				ll2.addView(tel, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				
				ll1.addView(ll2, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				
				ll0.addView(ll1, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				
				// distance
				TextView dist = new TextView(this);
				TextView horaires = new TextView(this);

				// Distance and hours are shown as the server sent them; nothing is computed
				// locally.
				dist.setText(piscine.dist);
				horaires.setText(piscine.horaires);
				dist.setTextColor(Color.DKGRAY);
				horaires.setTextColor(Color.DKGRAY);
				
				ll0.addView(dist, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				ll0.addView(horaires, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				// Alpha 100 out of 255 gives each row a semi-transparent white background.
				ll0.setBackgroundColor(Color.argb(100, 255, 255, 255));
				resultats.addView(ll0, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (IOException e) {
			// Any network failure, including a thumbnail download, ends the loop and is reported
			// through Error.networkError.
			Error.networkError(this);
		} catch (Exception e) {
			// Parsing and other errors are logged, then reported the same way as network errors.
			e.printStackTrace();
			Error.networkError(this);
		} 
	}

}
