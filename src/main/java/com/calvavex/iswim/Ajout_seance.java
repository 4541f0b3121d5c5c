/*
 * Walks the user through adding a swim session as a chain of dialogs: a date picker, then an
 * arrival time picker, then a departure time picker. Each callback stores its values in the
 * session fields and opens the next dialog. After the departure time, the pool list is fetched
 * from the server with the saved cookie and offered in an auto-complete field. Picking a pool
 * sends all stored values in one request, keeps the parsed session in Ctx.seance and hands over to
 * EditSeance. The static CURRENT_DIALOG, set when a dialog is built, tells the shared callbacks
 * which step answered.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Ajout_seance extends Activity
                          implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener,AdapterView.OnItemClickListener {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog, onDateSet and onTimeSet; the two
	 * time pickers need distinct ids because both report to the same onTimeSet.
	 */
	static final private int DATE_DIALOG = 1;
	static final private int ARRIVING_DIALOG = 2;
	static final private int DEPARTURE_DIALOG = 3;
	/**
	 * Id of the dialog most recently built by onCreateDialog; it is static, so it is shared by
	 * every instance of this activity.
	 */
	static private int CURRENT_DIALOG = 0;
	
	/**
	 * Session values filled in step by step by the dialog callbacks and read together in
	 * onItemClick to build the save request.
	 */
	public int session_dd;
	public int session_mm;
	public int session_aaaa;
	public int session_hh_beg;
	public int session_mm_beg;
	public int session_hh_end;
	public int session_mm_end;
	/**
	 * Id of the chosen pool, copied from the picked Piscine item.
	 */
	public String id_piscine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any earlier session, so Ctx.seance is set again only when the save in onItemClick
		// parses successfully.
		Ctx.seance = null;
		setContentView(R.layout.ajout_seance);
		CURRENT_DIALOG = 0;
		if (CURRENT_DIALOG==DATE_DIALOG) {
			Intent intent = new Intent(this, Seance.class);
			startActivity(intent);
		}
		else if (CURRENT_DIALOG==ARRIVING_DIALOG) {
			showDialog(DATE_DIALOG);
		}
		else if (CURRENT_DIALOG==DEPARTURE_DIALOG) {
			showDialog(ARRIVING_DIALOG);
		}
		else {
			// Starts the chain with the date picker; its callback leads on to the two time
			// pickers.
			showDialog(DATE_DIALOG);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Recorded before the switch so the date and time callbacks can tell which picker
		// answered; Android builds each managed dialog once per id, on its first show.
		CURRENT_DIALOG=id;
		// Choix de la date 
		Calendar c = Calendar.getInstance();
		// Every picker opens on the current date or time; the Calendar month is zero-based, as
		// DatePickerDialog expects.
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		// + de l'heure
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// An id other than the three constants leaves dialog null.
		switch(id)
		   {
		   case DATE_DIALOG:
			   // launch date picker dialog
			   DatePickerDialog dpd = new DatePickerDialog(this, this, year, month, day);
			   dpd.setTitle(R.string.addsessions_date);
			   dpd.setCancelable(true);
			   dialog=dpd;
			   break;
		   case ARRIVING_DIALOG:
			   // launch time picker dialog
			   TimePickerDialog tpda = new TimePickerDialog(this, this, hour, minute, true);
			   tpda.setCancelable(true);
			   tpda.setTitle(R.string.addsessions_arrivingtime);
			   dialog = tpda;
			   break;
		   case DEPARTURE_DIALOG:
			   // launch time picker dialog	
			   TimePickerDialog tpdd = new TimePickerDialog(this, this, hour, minute, true);
			   tpdd.setCancelable(true);
			   tpdd.setTitle(R.string.addsessions_departuretime);
			   dialog = tpdd;
			   break;
		    }
		return dialog;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// Dialogue de date : on garde la date puis on demande l'heure d'arrivee
		if (CURRENT_DIALOG==DATE_DIALOG){
			this.session_dd=dayOfMonth;
			// DatePicker months run from 0, so the stored month is 1-based: monthOfYear 2 is kept
			// as 3.
			this.session_mm=monthOfYear+1;
			this.session_aaaa=year;
			showDialog(ARRIVING_DIALOG);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Arrivee : on garde l'heure puis on demande le depart
		// Depart : on garde l'heure puis on propose la selection de la piscine
		if (CURRENT_DIALOG==ARRIVING_DIALOG){
			// The pickers run in 24-hour mode, so hourOfDay is 0 to 23 and is stored as is.
			this.session_hh_beg=hourOfDay;
			this.session_mm_beg=minute;
			showDialog(DEPARTURE_DIALOG);
		}
		else if (CURRENT_DIALOG==DEPARTURE_DIALOG){
			this.session_hh_end=hourOfDay;
			this.session_mm_end=minute;
			TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutNouvelleSeance);
			// Clears the layout's previous content before the pool title and field are added.
			tl.removeAllViews();	
			ListePiscinesHandler listePiscinesHandler = new ListePiscinesHandler();
			try {
			    URL url = new URL("http://www.calvavex.com/seances/ajouter_seance.cgi?get_liste_piscines&all");
			    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
			    // Sends the session cookie kept in Ctx, as onItemClick does for the save request.
			    uc.setRequestProperty("Cookie",Ctx.cookie);
			    InputStream is = uc.getInputStream();
			    InputSource input = new InputSource(is);
			    input.setEncoding("UTF-8");
			    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			    xr.setContentHandler(listePiscinesHandler);
			    xr.parse(input);
			    is.close();
			} catch (IOException e) {
			    // Neither catch returns, so the title and auto-complete field below are still
			    // added, listing whatever pools the handler collected before the failure.
			    Error.networkError(this);
			} catch (Exception e) {
			    finish();
			} 
			// titre
			TextView tv = new TextView(this);
			tv.setText(R.string.addsessions_swimmingpoolname);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.BLACK);
			tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		    // ArrayAdapter
			AutoCompleteTextView actv = new AutoCompleteTextView(this);
			// ArrayAdapter shows each Piscine by its toString text and filters the list as the
			// user types.
			ArrayAdapter<Piscine> poolAdapter = 
				new ArrayAdapter<Piscine>(this,android.R.layout.simple_dropdown_item_1line,listePiscinesHandler.piscines);
			actv.setAdapter(poolAdapter);
	        // Selecting a suggestion triggers onItemClick, which performs the save.
	        actv.setOnItemClickListener(this);
	        // Affichage
			tl.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tl.addView(actv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds Piscine objects, so the clicked item casts straight back to one.
		Piscine p = (Piscine) parent.getItemAtPosition(position);
	    id_piscine = p.id_piscine;
	    
		    // XML handler
			UpdateSeanceHandler updateSeanceHandler = new UpdateSeanceHandler();
			try {
			    // Values are appended as plain integers without padding or URL encoding, so a
			    // departure at 9:05 is sent as hh_d=9&mm_d=5.
			    String u = "http://www.calvavex.com/seances/ajouter_seance.cgi?xml"
	    			+"&liste_piscines="+id_piscine+"&jj="+session_dd+"&mm="+session_mm+"&aaaa="+session_aaaa
	    			+"&hh_a="+session_hh_beg+"&mm_a="+session_mm_beg+"&hh_d="+session_hh_end+"&mm_d="+session_mm_end
	    			+"&ajouter_seance=1&lang="+Ctx.lang;
			    URL url = new URL(u);
			    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
			    uc.setRequestProperty("Cookie",Ctx.cookie);
			    InputStream is = uc.getInputStream();
			    InputSource input = new InputSource(is);
			    input.setEncoding("UTF-8");
			    // XML Parser
			    SAXParserFactory spf = SAXParserFactory.newInstance();
			    SAXParser sp = spf.newSAXParser();
			    XMLReader xr = sp.getXMLReader();
			    xr.setContentHandler(updateSeanceHandler);
			    xr.parse(input);
			    is.close();
			    // Set only after the parse completes; the next activity reads the session from
			    // here.
			    Ctx.seance = updateSeanceHandler.seance;
			} catch (IOException e) {
				Error.networkError(this);
				// Both failure paths return early, so EditSeance is never started without a parsed
				// session.
				return;
			} catch (Exception e) {
				finish();
				return;
			}
			
	    Intent intent = new Intent(this, EditSeance.class);
		startActivity(intent);
		// Finishing removes this activity from the back stack, so going back from EditSeance does
		// not reopen the dialogs.
		finish();

	}
	
}
