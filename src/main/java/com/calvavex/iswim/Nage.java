/*
 * Holds an id and a name; toString returns name for list adapters.
 */
package com.calvavex.iswim;

public class Nage {
	public String id;
	public String name;

	public String toString() {
		return name;
	}
}
