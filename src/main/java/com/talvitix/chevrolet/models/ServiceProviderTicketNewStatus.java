/*
 * Status id and name, both text; toString returns the name alone.
 */
package com.talvitix.chevrolet.models;

public class ServiceProviderTicketNewStatus {
	public String id;
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
}
