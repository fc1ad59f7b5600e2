/*
 * Car model type name and int id; toString returns the name.
 */
package com.talvitix.chevrolet.models;

public class tblCarModelTypes {
	public String name;
	public int id;
	
	@Override
	public String toString() {
		return name;
	}
}
