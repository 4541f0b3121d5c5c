/*
 * Wraps the JDK's built-in SAX factory, made namespace-aware at construction, and hands it every
 * parser and feature call. Other settings made on this wrapper, such as setNamespaceAware or
 * setValidating, stay on its own fields and never reach the parsers it returns.
 */
package com.calvavex.iswim;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/* The host's part: Android's SAX parser processes namespaces unless told not to, so the app's
 * handlers get each element's local name; the JVM's parser, which Robolectric leaves in place,
 * doesn't. pom.xml names this factory in javax.xml.parsers.SAXParserFactory for every run. */
public class SaxAndroid extends SAXParserFactory {
	/**
	 * newDefaultInstance skips the javax.xml.parsers.SAXParserFactory lookup, which would find
	 * this class again and recurse.
	 */
	private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

	public SaxAndroid() {
		jvm.setNamespaceAware(true);
	}

	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jvm.newSAXParser();
	}

	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jvm.setFeature(name, value);
	}

	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvm.getFeature(name);
	}
}
