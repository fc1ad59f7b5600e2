/*
 * One price entry with name, description, amount, type and active flag; prints as its name.
 */
package com.talvitix.chevrolet.models;

public class Price {
	public String Name;
	public String Description;
	public float Price;
	public int Type;
	public int id;
	public boolean active;
	
	@Override
	public String toString() {
		return Name;
	}
	
}
