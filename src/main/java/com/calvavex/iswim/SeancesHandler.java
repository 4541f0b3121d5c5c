/*
 * SAX handler that builds the year, week and session tree from the session list XML, relying on
 * element order. Each semaine is added to the most recent annee, and each seance to the most
 * recent semaine. Only start tags and their attributes are read; text content and end tags are
 * ignored.
 */
package com.calvavex.iswim;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SeancesHandler extends DefaultHandler {
	
	/**
	 * Starts empty, so callers get an empty list when the document has no annee element or parsing
	 * stops early.
	 */
	public List<SeancesAnnee> seances = new ArrayList<SeancesAnnee>();

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {

		  if (localName.equals("annee")) {
			  curr_annee = new SeancesAnnee();
			  curr_annee.annee = atts.getValue("value");
			  curr_annee.seancesSemaine=new ArrayList<SeancesSemaine>();
			  seances.add(curr_annee);
		  } else if(localName.equals("semaine")) {
			  curr_semaine = new SeancesSemaine();
			  curr_semaine.semaine = atts.getValue("semaine");
			  curr_semaine.dist = atts.getValue("dist");
			  curr_semaine.seances=new ArrayList<Seance>();
			  // The document must open an annee before its first semaine, and a semaine before its
			  // first seance; otherwise the current group is still null here.
			  curr_annee.seancesSemaine.add(curr_semaine);
		  } else if(localName.equals("seance")) {
			  Seance s = new Seance();
			  s.id_seance = atts.getValue("id_seance");
			  s.date = atts.getValue("date");
			  s.dist = atts.getValue("dist");
			  s.piscine = atts.getValue("piscine");
			  curr_semaine.seances.add(s);
		  }
	}
	
	/**
	 * Cursors for the latest year and week. End tags never reset them, so a group stays current
	 * until the next one starts.
	 */
	private SeancesAnnee curr_annee=null;
	private SeancesSemaine curr_semaine=null;
}
