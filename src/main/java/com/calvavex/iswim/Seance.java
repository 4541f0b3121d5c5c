/*
 * Holds one swim session's fields and, through initSeance, fetches that session's full detail as
 * XML over HTTP and parses it with UpdateSeanceHandler. The request carries the stored Ctx.cookie
 * as its Cookie header. The parsed result does not fill this object; it replaces Ctx.seance, so
 * callers read the detailed session from Ctx.seance afterwards.
 */
package com.calvavex.iswim;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Seance {
	
	public String id_seance,date,commentaires,piscine;
	public int affluence;
	public String dist;
	public List<Longueur> longueurs=new ArrayList<Longueur>();
	public Nage[] nages;
	
	/**
	 * Returns true only when both the request and the parse complete. An IOException also shows
	 * the network error, while any other failure (URL, parser setup, malformed XML) returns false
	 * with no message.
	 */
	public boolean initSeance(Activity ctx) {
		
		// 	XML Reader
        UpdateSeanceHandler updateSeanceHandler = new UpdateSeanceHandler();
		try {
			String u="http://www.poolsite.example/seances/ajouter_seance.cgi?xml&lang="+Ctx.lang+"&edit_seance="+this.id_seance;
			URL url = new URL(u);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setRequestProperty("Cookie", Ctx.cookie);
			InputStream is=uc.getInputStream();
			InputSource input = new InputSource(is);
			input.setEncoding("UTF-8");
			SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        xr.setContentHandler(updateSeanceHandler);
	        xr.parse(input);
	        is.close();
	        
	        // The handler builds a new Seance, so this instance keeps only its list-level fields
	        // and Ctx.seance now points at a different object.
	        Ctx.seance=updateSeanceHandler.seance;
		} catch (IOException e) {
			Error.networkError(ctx);
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
