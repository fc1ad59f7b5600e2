/*
 * Name and phone number as text, with an int id and int type.
 */
package com.talvitix.chevrolet.models;

public class Phone {

	public String name;
	public String phone;
	public int Id;
	public int type;
}
