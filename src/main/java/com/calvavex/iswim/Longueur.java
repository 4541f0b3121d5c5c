/*
 * Holds three strings; EditSeance shows dist and type and sends id_longueur.
 */
package com.calvavex.iswim;

public class Longueur {
	public String id_longueur;
	public String dist;
	public String type;
}
