/*
 * One week group: its week label and total distance as the semaine element's attributes give them,
 * plus its sessions in order.
 */
package com.calvavex.iswim;

import java.util.List;

public class SeancesSemaine {
	
	public String semaine;
	public String dist;
	List<Seance> seances;

}
