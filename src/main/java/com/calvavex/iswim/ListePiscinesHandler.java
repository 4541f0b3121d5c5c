/*
 * SAX handler that adds one Piscine per "piscine" element, filling only id_piscine and nom from
 * the "id" and "nom" attributes and ignoring other elements.
 */
package com.calvavex.iswim;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ListePiscinesHandler extends DefaultHandler {
	public List<Piscine> piscines;

	public ListePiscinesHandler() {
		piscines = new ArrayList<Piscine>();
	}
	
	public void startElement(String uri, String localName, String name,
							Attributes atts) throws SAXException {
		if (localName.equals("piscine")) {
			Piscine piscine = new Piscine();
			// A missing attribute leaves the field null; the list keeps document order.
			piscine.id_piscine = atts.getValue("id");
			piscine.nom = atts.getValue("nom");
			
			piscines.add(piscine);
		}		
	}
}
