/*
 * Int id and name of a principal; toString returns only the name.
 */
package com.talvitix.chevrolet.models;

public class Principal
{
	public int Id;
	public String Name;

	@Override
	public String toString() {
		return Name;
	}
}
