/*
 * SAX handler that parses one session's detail XML into a fresh Seance. The seance element creates
 * it, each longueurs element adds a lap, each option element adds a swim type, and text inside
 * commentaires is appended to the comments. endDocument copies the collected swim types into the
 * Seance's array, so the result is complete only after the whole parse finishes.
 * insideCommentaires is the only state carried between callbacks.
 */
package com.calvavex.iswim;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateSeanceHandler extends DefaultHandler {
	
	public boolean insideCommentaires=false;
	public Seance seance;
	public List<Nage> nages;

	/**
	 * SAX may deliver one text node in several characters calls, so each chunk is appended rather
	 * than assigned. Only ch[start..start+length) is copied: start=4 and length=3 copies ch[4],
	 * ch[5] and ch[6].
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(insideCommentaires==true) {
			char str[]=new char[length];
			for(int i=start;i<start+length;i++) {
				str[i-start]=ch[i];
			}
			seance.commentaires+=new String(str);
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if(localName.equals("seance")) {
			seance = new Seance();
			// Starting from "" rather than null keeps the += in characters from producing a
			// leading "null".
			seance.commentaires="";
			nages = new ArrayList<Nage>();
			seance.id_seance=atts.getValue("id");
			// A missing or non-numeric affluence attribute falls back to 0 instead of stopping the
			// parse.
			try {
				seance.affluence = Integer.parseInt(atts.getValue("affluence"));
			} catch(Exception e) {
				seance.affluence=0;
			}
		} else if(localName.equals("commentaires")) {
			insideCommentaires=true;
		} else if(localName.equals("longueurs")) {
			Longueur l = new Longueur();
			l.id_longueur= atts.getValue("id");
			l.dist=atts.getValue("dist");
			l.type=atts.getValue("type");
			seance.longueurs.add(l);
		} else if(localName.equals("option")) {
			Nage nage = new Nage();
			nage.id=atts.getValue("id");
			nage.name=atts.getValue("name");
			nages.add(nage);
		}
	}
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if(localName.equals("commentaires")) {
			insideCommentaires=false;
		}
	}
	@Override
	public void endDocument() throws SAXException {
		// The array length equals the number of option elements seen, which is 0 when there were
		// none.
		seance.nages=new Nage[nages.size()];
		for(int i=0;i<nages.size();i++) {
			seance.nages[i]=nages.get(i);
		}
	}


}
