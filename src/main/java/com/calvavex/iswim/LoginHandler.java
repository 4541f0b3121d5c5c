/*
 * SAX handler that reads the success flag and, on success, stores the "display" and "cookie"
 * attributes in Ctx.login and Ctx.cookie.
 */
package com.calvavex.iswim;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler {
	public boolean success;

	public LoginHandler() {
		success = false;
	}
	
	public void startElement(String uri, String localName, String name,
							Attributes atts) throws SAXException {
		// Every element overwrites success; only the value "1" counts.
		success = atts.getValue("success").equals("1");

		if (success) {
			Ctx.login = atts.getValue("display");
			Ctx.cookie = atts.getValue("cookie");
		}
	}
}
