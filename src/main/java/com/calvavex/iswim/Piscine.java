/*
 * Plain record filled by the SAX handlers; toString returns nom, so lists show it.
 */
package com.calvavex.iswim;

public class Piscine {
	public String id_piscine;
	public double lat;
	public double lon;
	public String nom;
	public String adresse;
	public String bassins;
	public String dist;
	public String horaires;
	public String photo;
	public String tel;
	
	public String toString() {
		return nom;
	}
}
