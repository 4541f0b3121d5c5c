/*
 * Activity that lists the user's sessions. updateRender downloads the session list as XML, parses
 * it with SeancesHandler into years, weeks and sessions, and rebuilds the Seances layout as one
 * column of header and session rows. It runs from both onCreate and onResume, so the list
 * refreshes whenever the screen comes back to the front. Tapping a session row loads that
 * session's detail and opens EditSeance, and two buttons open the add and daily graph screens
 * through onClick.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Seances extends Activity implements View.OnClickListener {

	@Override
	public void onResume() {
		super.onResume();
		
		updateRender();
	}
	
	/**
	 * When the download or parse fails, the handler keeps whatever it had collected before the
	 * failure, which may be nothing, and the list is still rebuilt from it. A failure therefore
	 * shows an empty or partial list rather than the previous one.
	 */
	public void updateRender() {
		SeancesHandler seancesHandler = new SeancesHandler();
		try {
			URL url = new URL("http://www.poolsite.example/seances/mes_seances.cgi?xml");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setRequestProperty("Cookie", Ctx.cookie);
			InputStream is=uc.getInputStream();
			InputSource input = new InputSource(is);
			input.setEncoding("UTF-8");
			SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        xr.setContentHandler(seancesHandler);
	        xr.parse(input);
	        is.close();
	        
		} catch (IOException e) {
			Error.networkError(this);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		// Ending XML Reader

		LinearLayout seances=(LinearLayout)findViewById(R.id.Seances);
		// Clearing first is needed because updateRender runs again on every resume; without it
		// each return to the screen would append another copy of the list.
		seances.removeAllViews();
		if(seancesHandler.seances!=null) {
			// Nesting is shown only by order and colour, since every row goes into the same
			// LinearLayout: a bold centred year header, then for each week a grey row with its
			// total distance, then a white row per session. For example, a week "12" with dist
			// "3000" renders as the week label followed by "12: 3000m".
			for(final SeancesAnnee sa:seancesHandler.seances) {
				 TextView satv = new TextView(this);
				 satv.setText(getString(R.string.sessions_listyear)+" "+sa.annee);
				 satv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				 satv.setGravity(Gravity.CENTER);
				 satv.setBackgroundColor(Color.argb(100,0,0,0));
				 satv.setTextColor(Color.WHITE);
				 seances.addView(satv, 
							new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				 for(final SeancesSemaine ss:sa.seancesSemaine) {
					 TextView sstv = new TextView(this);
					 sstv.setText(getString(R.string.sessions_listweek)+" "+ss.semaine+": "+ss.dist+"m");
					 sstv.setBackgroundColor(Color.argb(100, 100, 100, 100));
					 sstv.setTextColor(Color.WHITE);
					 seances.addView(sstv, 
								new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					 for(final Seance s:ss.seances) {
						 TextView stv = new TextView(this);
						 stv.setBackgroundColor(Color.argb(100, 255, 255, 255));
						 stv.setTextColor(Color.BLACK);
						 stv.setText(getString(R.string.sessions_listdate)+" "+s.date+" "+
								 	getString(R.string.sessions_listat)+" "+s.piscine+" ("+s.dist+" m)");
						 stv.setOnClickListener(new View.OnClickListener() {
							    public void onClick(View v) {
									// Ctx.seance is set to the tapped list entry before the fetch,
									// and initSeance replaces it with the parsed detail on
									// success. On failure it stays the list entry and the editor
									// is not opened.
									Ctx.seance=s;
									if (!s.initSeance(Seances.this))
										return;
									Intent intent = new Intent(Seances.this, EditSeance.class); 
							    	 startActivity(intent);
							    }
							});
						 seances.addView(stv, 
									new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					 }
				 }
			}
		}
		
		
		// The buttons get their listener again on every render; setting it again only replaces the
		// same listener.
		Button add_session = (Button)findViewById(R.id.add_session);
		add_session.setOnClickListener(this);
		
		Button view_daily_graph = (Button)findViewById(R.id.Button_view_daily_graph);
		view_daily_graph.setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seances);	
		
		updateRender();
	}

	/**
	 * Both buttons share this listener, and session rows use their own anonymous listeners. Any
	 * other view id leaves intent null, so nothing starts.
	 */
	public void onClick(View v) {
		Intent intent=null;
		if(v.getId()==R.id.add_session) {
			intent = new Intent(this, Ajout_seance.class);
		} else if(v.getId()==R.id.Button_view_daily_graph) {
			intent = new Intent(this, DailyGraph.class);
		}
		if(intent!=null) {
			startActivity(intent);
		}
	}
}
