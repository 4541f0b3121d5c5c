/*
 * SAX handler that builds a full Piscine for each "piscine" element, copying text attributes as
 * they are and parsing lat and long as doubles. The results collect in the public piscines list in
 * document order.
 */
package com.calvavex.iswim;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PiscineHandler extends DefaultHandler {
	public List<Piscine> piscines;

	public PiscineHandler() {
		piscines = new ArrayList<Piscine>();
	}
	
	public void startElement(String uri, String localName, String name,
							Attributes atts) throws SAXException {
		if (localName.equals("piscine")) {
			Piscine piscine = new Piscine();
			piscine.id_piscine = atts.getValue("id_piscine");
			piscine.nom = atts.getValue("nom");
			piscine.adresse = atts.getValue("adresse");
			// Attribute and field names differ here: "bassin" fills bassins, and below "long"
			// fills lon.
			piscine.bassins = atts.getValue("bassin");
			piscine.dist = atts.getValue("dist");
			piscine.horaires = atts.getValue("horaires");
			piscine.photo = atts.getValue("photo");
			piscine.tel = atts.getValue("tel");
			// parseDouble throws on a missing or non-numeric value, which stops the parse and
			// leaves only the pools read so far in the list.
			piscine.lat = Double.parseDouble(atts.getValue("lat"));
			piscine.lon = Double.parseDouble(atts.getValue("long"));
			piscines.add(piscine);
		}
	}
}
