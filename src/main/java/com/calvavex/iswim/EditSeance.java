/*
 * Edits the current Ctx.seance on two screens built in turn inside the same TableLayout. The first
 * screen, from updateRecordList, lists Ctx.seance.longueurs with a button to record more and a
 * button to finish. Tapping a row asks for confirmation, then sends its id_longueur and replaces
 * Ctx.seance with the parsed reply. Recording opens a dialog of Ctx.seance.nages; picking one with
 * a numeric distance sends it, replaces Ctx.seance and restarts the activity to redraw. The finish
 * button swaps in getFeedback's rating and comment form, whose save button sends both values and
 * closes the activity once a confirmation is acknowledged.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EditSeance extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		DialogInterface.OnClickListener {
	/**
	 * Set each time the record dialog opens; onItemClick reads the distance typed there, so it
	 * stays null until that dialog has been shown.
	 */
	EditText dist = null;
	/**
	 * record and save hold the buttons of the latest screen; onClick tells them apart by identity,
	 * so each rebuild must reassign them.
	 */
	Button record = null;
	Button save = null;
	/**
	 * comment and rating are set by getFeedback and read only when save is clicked.
	 */
	private EditText comment;
	private RatingBar rating;

	public void updateRecordList()
	{
		TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutNouvelleSeance);

		// Clearing first lets the method be called again after a delete without stacking duplicate
		// buttons and lists.
		tl.removeAllViews();
		
		Button b = new Button(this);
		Button b2 = new Button(this);
		ScrollView sv = new ScrollView(this);
		
		record = b;
		
		// Keeps the activity for the anonymous listeners below, where this would mean the
		// listener.
		EditSeance seance = this;

		b.setOnClickListener(this);

		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seance.getFeedback();
			}
		});

		b.setText(R.string.addsessions_butonrecordsomelengths);
		b2.setText(R.string.addsessions_butondone);
		
		tl.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tl.addView(b2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		for (Longueur l : Ctx.seance.longueurs) {
			TextView tv = new TextView(this);

			// A row reads dist + "m " + a resource word + " " + type; e.g. dist "50" starts the
			// text with "50m ".
			tv.setText(l.dist + "m " + getString(R.string.addsessions_in) + " " + l.type);
			tv.setTextSize(20);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.argb(100, 255, 255, 255));

			/* ask for confirmation before deleting the lengths */
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(seance);

					alert.setTitle(R.string.addsessions_confirmdetetitle);
					alert.setMessage(R.string.addsessions_confirmdeterequest);

					alert.setPositiveButton(R.string.addsessions_confirmdetebuttonyes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The reply is the updated seance as XML; UpdateSeanceHandler parses
							// it and its seance replaces Ctx.seance.
							UpdateSeanceHandler updateSeanceHandler = new UpdateSeanceHandler();

							try {
								String u = "http://www.swimclub.example/seances/ajouter_seance.cgi?xml&lang=" + Ctx.lang + "&supprimer_longueurs=" + l.id_longueur;
								URL url = new URL(u);

								HttpURLConnection uc = (HttpURLConnection)url.openConnection();
								// Ctx.cookie, stored by LoginHandler at sign-in, goes with every
								// request.
								uc.setRequestProperty("Cookie", Ctx.cookie);

								InputStream is = uc.getInputStream();

								InputSource input = new InputSource(is);
								// The reply bytes are decoded as UTF-8.
								input.setEncoding("UTF-8");

								SAXParserFactory spf = SAXParserFactory.newInstance();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								xr.setContentHandler(updateSeanceHandler);
								xr.parse(input);
								is.close();

								Ctx.seance = updateSeanceHandler.seance;
							}
							catch (IOException e) {
								Error.networkError(seance);
							}
							catch (Exception e) {
								// On a parse failure Ctx.seance stays as it was and the list is
								// redrawn from it.
								seance.updateRecordList();
							}

							// Runs after success and after either catch, so the list always shows
							// whatever Ctx.seance holds at that point.
							seance.updateRecordList();
						}
					});

					alert.setNegativeButton(R.string.addsessions_confirmdetebuttonno, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();
				}
			});

			ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		sv.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tl.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ajout_seance);

		updateRecordList();
	}

	/**
	 * Replaces the first screen with a form prefilled from Ctx.seance.affluence and commentaires;
	 * rb, et and b go into fields so the save branch of onClick can read them.
	 */
	protected void getFeedback()
	{
		TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutNouvelleSeance);
		tl.removeAllViews();

		TextView tv1 = new TextView(this);
		TextView tv2 = new TextView(this);

		tv1.setText(R.string.addsessions_influx);
		tv1.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		tv1.setBackgroundColor(Color.argb(100, 255, 255, 255));
		tv1.setTextColor(Color.BLACK);

		tv2.setText(R.string.addsessions_comments);
		tv2.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		tv2.setBackgroundColor(Color.argb(100, 255, 255, 255));
		tv2.setTextColor(Color.BLACK);

		RatingBar rb = new RatingBar(this);
		rb.setRating(Ctx.seance.affluence);

		Button b = new Button(this);
		EditText et = new EditText(this);
		et.setSingleLine(false);
		et.setText(Ctx.seance.commentaires);
		et.setGravity(Gravity.TOP);

		b.setText(R.string.addsessions_savebutton);
		b.setOnClickListener(this);
		save = b;
		rating = rb;
		comment = et;

		tl.addView(tv1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tl.addView(rb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tl.addView(tv2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The multi-line comment box gets a fixed height of 200 pixels.
		tl.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 200));
		tl.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called when a row in the record dialog is picked; the tap is ignored with no message unless
	 * dist holds digits only.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Nage n = (Nage) parent.getItemAtPosition(position);

		// The pattern is anchored: "25" passes, while "", "25m" and "-25" fail.
		if (dist.getText().toString().matches("^([0-9]+)$")) {
			UpdateSeanceHandler updateSeanceHandler = new UpdateSeanceHandler();

			try {
				// The distance goes into the query as typed; the check above keeps it to digits.
				String u = "http://www.swimclub.example/seances/ajouter_seance.cgi?xml&lang=" + Ctx.lang + "&id_seance=" + Ctx.seance.id_seance + "&nb_metres=" + dist.getText() + "&id_nage=" + n.id + "&ajouter_longueurs";
				URL url = new URL(u);

				HttpURLConnection uc = (HttpURLConnection)url.openConnection();
				uc.setRequestProperty("Cookie", Ctx.cookie);

				InputStream is = uc.getInputStream();

				InputSource input = new InputSource(is);
				input.setEncoding("UTF-8");

				/* real parsing */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(updateSeanceHandler);
				xr.parse(input);
				is.close();

				Ctx.seance = updateSeanceHandler.seance;
			}
			catch (IOException e) {
				Error.networkError(this);
				return;
			}
			catch (Exception e) {
				// Failures other than IOException, such as parse errors, close the activity with
				// Ctx.seance unchanged.
				finish();
				return;
			}

			// A fresh EditSeance redraws the list from the new Ctx.seance; finish removes this
			// instance so only one stays open.
			Intent intent = new Intent(this, EditSeance.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Handles the record and save buttons; rows in the record dialog report to onItemClick
	 * instead.
	 */
	public void onClick(View v) {
		if (v == record) {
			Dialog dialog = new Dialog(this);

			dialog.setContentView(R.layout.ajout_longueurs);

			ListView lv = (ListView) dialog.findViewById(R.id.ListViewTechnique);
			// Nage.toString returns name, so the list shows each name.
			ArrayAdapter<Nage> adapter = new ArrayAdapter<Nage>(this, android.R.layout.simple_list_item_1, Ctx.seance.nages);

			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);

			dialog.setTitle(R.string.addsessions_butonrecordsomelengths);
			dialog.show();

			// Looked up after show; onItemClick reads the distance from this field.
			dist = (EditText) dialog.findViewById(R.id.EditTextDist);
		}
		else if (v == save) {

			// Rounds the rating to a whole number, e.g. 3.5 becomes 4.
			int influx = Math.round(rating.getRating());
			String comments = comment.getText().toString();

			try {
				// The comment text is URL-encoded; influx is an int and needs no encoding.
				String u = "http://www.swimclub.example/seances/ajouter_seance.cgi?enregistrer_commentaire&id_seance=" + Ctx.seance.id_seance + "&commentaires=" + URLEncoder.encode(comments) + "&affluence=" + influx;
				URL url = new URL(u);

				HttpURLConnection uc = (HttpURLConnection)url.openConnection();
				uc.setRequestProperty("Cookie", Ctx.cookie);

				// Only a 200 reply counts as saved; the body is never read.
				if (uc.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException();
			}
			catch (IOException e) {
				Error.networkError(this);
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			}
			
			AlertDialog.Builder b = new AlertDialog.Builder(this);

			b.setTitle(R.string.addsessions_confirmsavedtitle);
			b.setMessage(R.string.addsessions_confirmsavedmessage);

			// The button calls onClick(DialogInterface, int), which closes the activity.
			b.setPositiveButton(R.string.addsessions_confirmsavedbutton, this);

			b.show();
		}
	}

	/**
	 * The save confirmation is the only dialog that registers this class, so any of its buttons
	 * closes the activity.
	 */
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}
}
