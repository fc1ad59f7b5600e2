/*
 * Holds an hour id and a from string; toString returns only from.
 */
package com.talvitix.chevrolet.objects;

public class CareHour {
	
	public int id;
	public String from;
	
	@Override
	public String toString() {
		return from;
	}

}
