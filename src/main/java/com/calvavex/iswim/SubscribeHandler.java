/*
 * Reads a subscription reply with SAX: each element's start sets success from whether its success
 * attribute is "1" and keeps its err text.
 */
package com.calvavex.iswim;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubscribeHandler extends DefaultHandler {
	public boolean success;
	public String err;

	/**
	 * success starts false, so a reply that holds no element reads as a failure.
	 */
	public SubscribeHandler() {
		success = false;
	}

	public void startElement(String uri, String localName, String name,
							Attributes atts) throws SAXException {
		success = atts.getValue("success").equals("1");
		err = atts.getValue("err");
	}
}
