/*
 * One year group of the session list: its label from the annee element's value attribute and its
 * week groups in document order.
 */
package com.calvavex.iswim;

import java.util.List;

public class SeancesAnnee {

	public String annee;
	public List<SeancesSemaine> seancesSemaine;
	
}
